/*
 * All connection state lives in the NettyConnection singleton, so this handler holds only the
 * context and the listener given at construction. On each message, the clock offset and the
 * authorized flag are updated before the listener sees it, so the listener can already read them.
 */
package com.zenmelin.wolf.common.communication.netty;

import android.content.Context;

import com.google.protobuf.MessageLite;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.util.Logger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Last handler of the pipeline: hands the channel to NettyConnection and logs in once it is
 * active, sends a heartbeat when nothing was written for a while, marks the connection authorized
 * on a successful login answer (1103), follows the server clock, reconnects when the channel
 * closes, and passes everything on to the listener.
 */
public class BasicChannelHandler extends SimpleChannelInboundHandler<MessageLite> {

    private static final String TAG = BasicChannelHandler.class.getSimpleName();

    private Context context;

    private ConnectionListener listener;

    public BasicChannelHandler(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Logger.debugWithTag(TAG, "channel active");
        // setChannel comes before login, and onConnected comes after both, so the listener hears
        // of the connection only once login has been called.
        NettyConnection.getInstance().setChannel((SocketChannel) ctx.channel());
        NettyConnection.getInstance().login();
        listener.onConnected(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, MessageLite msg) {
        if (msg instanceof Resp.SResponse) {
            Resp.SResponse response = (Resp.SResponse) msg;
            if (response.hasSt()) {
                // The offset is server time minus local time: a server stamp of 10000 read at
                // local 9400 gives +600 ms.
                NettyConnection.getInstance().setTimeOffset(response.getSt() - System.currentTimeMillis());
            }
            // Only an answer to the login frame with code 0 sets the flag; any other code leaves
            // it as it is.
            if (response.getProtoNum() == 1103 && response.getCode() == 0) {
                NettyConnection.getInstance().setAuthorized(true);
            }
        }
        listener.onMessage(ctx, msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
            NettyConnection.getInstance().sendHeartbeat();
            // The writer-idle event is consumed here; other events, and other idle states, go on
            // down the pipeline.
            return;
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.debugWithTag(TAG, "channel inactive");
        // Flags are cleared before tryReconnect, so the reconnect starts from a reset state.
        NettyConnection.getInstance().resetFlags();
        NettyConnection.getInstance().tryReconnect();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Logger.debugWithTag(TAG, "channel exception: " + cause);
        listener.onException(ctx, cause);
        // Closing the channel fires channelInactive, which leads on to the reconnect.
        ctx.close();
    }
}
