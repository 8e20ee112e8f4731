package com.zenmelin.wolf.common.communication.netty;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.c.x;

import io.a.i_2;

/**
 * Static entry points that forward to the NettyConnection singleton.
 */
public class NettyFacade {

    private Context context;

    static class InstanceHolder {
        static NettyFacade instance = new NettyFacade();
    }

    public static NettyFacade getInstance() {
        return InstanceHolder.instance;
    }

    public static void restart(final String token, final String secret, final String host, final int port) {
        getInstance().restartAfterReset(token, secret, host, port);
    }

    /**
     * Resets first, then restarts with the new credentials whether the reset succeeded or failed.
     * This uses the context saved by startConnection, which must have run before.
     */
    private void restartAfterReset(final String token, final String secret, final String host, final int port) {

        NettyConnection.getInstance().resetAsync()
                .b(io.a.i.a_2.b())
                .a(io.a.a.b.a_2.a())
                .a(new io.a.d.e<Boolean>() {
                    @Override
                    public void a(Boolean aBoolean) {
                        NettyConnection.getInstance().update(context, token, secret, host, port);
                    }

                }, new io.a.d.e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        NettyConnection.getInstance().update(context, token, secret, host, port);
                    }

                });
    }

    public static void start(@NonNull Context context, @NonNull ConnectionListener listener, @NonNull String token, @NonNull String secret, @NonNull String host, int port) {
        getInstance().startConnection(context, listener, token, secret, host, port);
    }

    private void startConnection(@NonNull Context context, @NonNull ConnectionListener listener, @NonNull String token, @NonNull String secret, @NonNull String host, int port) {
        context = context.getApplicationContext();
        // setListener runs after start, so a connect triggered inside start can still see the old
        // listener.
        NettyConnection.getInstance().resetFlags();
        this.context = context;
        NettyConnection.getInstance().start(context, token, secret, host, port);
        NettyConnection.getInstance().setListener(listener);
    }

    public static i_2<Boolean> send(x cmd) {
        return getInstance().sendMessage(cmd, false);
    }

    /**
     * isSync is ignored; this overload always takes the blocking write path.
     */
    public static i_2<Boolean> send(x cmd, boolean isSync) {
        return getInstance().sendMessage(cmd, true);
    }

    /**
     * When sync is false, the write is fire-and-forget and true is returned before anything is
     * sent.
     */
    public i_2<Boolean> sendMessage(x cmd, boolean sync) {
        if (sync) {
            return NettyConnection.getInstance().writeMessage(cmd);
        }
        NettyConnection.getInstance().sendMessage(cmd);
        return i_2.a(true);
    }

    public static void onAppForeground() {
        NettyConnection.getInstance().onAppForeground();
    }

    public static void onAppBackground() {
        NettyConnection.getInstance().onAppBackground();
    }

    public static boolean isAuthorized() {
        return getInstance().checkAuthorized();
    }

    private boolean checkAuthorized() {
        return NettyConnection.getInstance().isAuthorized();
    }

    public static boolean isConnecting() {
        return getInstance().checkConnecting();
    }

    private boolean checkConnecting() {
        return NettyConnection.getInstance().isConnecting();
    }

    public static void stop() {
        getInstance().stopInternal();
    }

    private void stopInternal() {
        NettyConnection.getInstance().stop();
    }

    public static void resume() {
        getInstance().resumeInternal();
    }

    public void resumeInternal() {
        NettyConnection.getInstance().resumeReconnect();
    }

    public static void reconnect() {
        getInstance().reconnectInternal();
    }

    public void reconnectInternal() {
        NettyConnection.getInstance().resumeReconnect();
    }

    public void resetConnection() {
        NettyConnection.getInstance().reset();
    }

    public static void reset() {
        getInstance().resetConnection();
    }
}
