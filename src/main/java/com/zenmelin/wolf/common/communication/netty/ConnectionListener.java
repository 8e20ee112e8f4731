package com.zenmelin.wolf.common.communication.netty;

import com.google.protobuf.MessageLite;

import io.netty.channel.ChannelHandlerContext;

/**
 * Receives what happens on the socket: BasicChannelHandler passes it the connect, each decoded
 * message and each exception; NettyConnection passes it a status code and releases its handle when
 * the connection stops or resets.
 */
public interface ConnectionListener {

    /**
     * Called once the channel is active, after the login request has been sent.
     */
    void onConnected(ChannelHandlerContext ctx);

    /**
     * Called for every decoded message, after the time offset and authorization are updated.
     */
    void onMessage(ChannelHandlerContext ctx, MessageLite msg);

    /**
     * The channel is closed right after this returns.
     */
    void onException(ChannelHandlerContext ctx, Throwable cause);

    /**
     * 9527: the login could not run with the credentials given, and the connection was reset.
     */
    void onStatus(int status);

    /**
     * What the listener holds for the connection, released on stop and reset; null when it holds
     * nothing.
     */
    Handle getHandle();

    interface Handle {
        void release();
    }
}
