/*
 * Static entry points that forward to the NettyConnection singleton. start stores the application
 * context, clears connected and authorized, installs the listener before connecting, and opens the
 * connection. restart reuses that stored context: it resets asynchronously on an IO thread and
 * then calls update on the main thread. send either schedules a fire-and-forget write and reports
 * true at once, or returns the write's own Observable. The lifecycle calls (foreground,
 * background, stop, resume, reconnect and reset) pass straight through.
 */
package com.zenmelin.wolf.common.communication.netty;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.protobuf.MessageLite;

import io.reactivex.Observable;

public class NettyFacade {

    /**
     * Set only by startConnection; restart needs start to have run first, since update calls
     * getApplicationContext on this value.
     */
    private Context context;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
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
     * update runs in both the success and the error consumer, so the new credentials are applied
     * even when the reset fails.
     */
    private void restartAfterReset(final String token, final String secret, final String host, final int port) {

        NettyConnection.getInstance().resetAsync()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        NettyConnection.getInstance().update(context, token, secret, host, port);
                    }

                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        NettyConnection.getInstance().update(context, token, secret, host, port);
                    }

                });
    }

    public static void start(@NonNull Context context, @NonNull ConnectionListener listener, @NonNull String token, @NonNull String secret, @NonNull String host, int port) {
        getInstance().startConnection(context, listener, token, secret, host, port);
    }

    private void startConnection(@NonNull Context context, @NonNull ConnectionListener listener, @NonNull String token, @NonNull String secret, @NonNull String host, int port) {
        context = context.getApplicationContext();
        // setListener runs before start, so the channel that start connects gets this listener.
        NettyConnection.getInstance().resetFlags();
        this.context = context;
        NettyConnection.getInstance().setListener(listener);
        NettyConnection.getInstance().start(context, token, secret, host, port);
    }

    /**
     * The returned Observable emits true even if the scheduled write later fails.
     */
    public static Observable<Boolean> send(MessageLite cmd) {
        return getInstance().sendMessage(cmd, false);
    }

    public static Observable<Boolean> send(MessageLite cmd, boolean isSync) {
        return getInstance().sendMessage(cmd, true);
    }

    /**
     * In sync mode nothing is written until the caller subscribes to the returned Observable.
     * Otherwise the write is scheduled immediately.
     */
    public Observable<Boolean> sendMessage(MessageLite cmd, boolean sync) {
        if (sync) {
            return NettyConnection.getInstance().writeMessage(cmd);
        }
        NettyConnection.getInstance().sendMessage(cmd);
        return Observable.just(true);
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

    /**
     * Same effect as resume: both end in resumeReconnect.
     */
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
