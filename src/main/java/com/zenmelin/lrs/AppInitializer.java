/*
 * Performs the app's one-time setup for AppController and holds the state AppController exposes.
 * That state is the static application context and controller, the server time offset, and the
 * listener the lifecycle tracker calls on foreground and background changes. Socket requests and
 * observers are routed to SocketManager. init must run before any of these are used, and its steps
 * run in a fixed order.
 */
package com.zenmelin.lrs;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.listener.ConfirmListener;
import com.zenmelin.lrs.Manager.OnlineConfig;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UpdateChecker;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.RxSetup;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.communication.netty.ScreenStatus;
import com.zenmelin.wolf.common.monitor.NetworkChangeListener;
import com.zenmelin.wolf.common.monitor.NetworkMonitor;
import com.zenmelin.wolf.common.util.ToastUtils;

public class AppInitializer {

    private static Context appContext;
    private static AppController appController;
    private long timeOffset;
    private ConfirmListener networkListener;

    public void init(AppController appController, Application application) {

        // Stored statically so AppController.getInstance and getAppContext work from anywhere once
        // init has run.
        AppInitializer.appController = appController;
        // Later steps depend on earlier ones. ToastUtils.init takes ResourceHelper.getFont, which
        // needs ResourceHelper.init to have stored the context and resources first.
        appContext = application.getApplicationContext();

        // Rx默认异常处理
        RxSetup.installErrorHandler(application);
        // 资源
        ResourceHelper.init(application, appContext.getPackageName());
        // 存储
        ProfileStorageUtil.init(appContext);
        // Toast
        ToastUtils.init(appContext, ResourceHelper.getFont());
        // 调试
        OnlineConfig.getInstance().setDebug(DebugFlags.DEBUG);
        // 日志落盘
        AppUtils.initFileLogging(appContext);
        // 屏幕
        ScreenStatus.init(appContext);
        // 音效
        MusicManager.getInstance().updateAudioFiles();
        // Activity生命周期管理
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        // 网络
        NetworkMonitor.getInstance().init(appContext);
        // On each connection this listener runs UpdateChecker.checkUpdate, but only when the
        // session has a token.
        NetworkMonitor.getInstance().addListener(new NetworkStateListener());
        // Until this line runs, the tracker finds a null callback and skips its
        // foreground/background calls.
        setNetworkCallback(new NettyListener());

    }

    public static void installMultiDex(Context base) {
        MultiDex.install(base);
    }

    /**
     * Receives AppController's configuration changes and ignores them.
     */
    public void onConfigChanged(Configuration newConfig) {

    }


    public static AppController getAppController() {
        return appController;
    }

    public void setTimeOffset(long offset) {
        timeOffset = offset;
    }

    /**
     * With an offset of 1500 and a local time of 1000000 ms, this returns 1001500.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    /**
     * This and the following socket methods pass straight to the SocketManager singleton.
     */
    public void addRequestListener(int requestId, HttpCallback callback) {
        SocketManager.getInstance().request(requestId, callback);
    }

    public void removeRequestListener(int requestId) {
        SocketManager.getInstance().cancelRequest(requestId);
    }

    public void removeResponseListener(HttpCallback callback) {
        SocketManager.getInstance().removeListener(callback);
    }

    public void stopHttp() {
        SocketManager.getInstance().release();
    }

    public void registerHttpActivity(LoginCallback activity) {
        SocketManager.getInstance().addObserver(activity);
    }

    public void unregisterHttpActivity(LoginCallback activity) {
        SocketManager.getInstance().removeObserver(activity);
    }

    public ConfirmListener getNetworkCallback() {
        return networkListener;
    }

    /**
     * Maps the tracker's onConfirm to NettyFacade.onAppForeground and its onCancel to
     * onAppBackground.
     */
    private static class NettyListener implements ConfirmListener {

        @Override
        public void onConfirm() {
            NettyFacade.onAppForeground();
        }

        @Override
        public void onCancel() {
            NettyFacade.onAppBackground();
        }
    }

    public void setNetworkCallback(ConfirmListener clientListener) {
        this.networkListener = clientListener;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static class NetworkStateListener extends NetworkChangeListener {
        @Override
        public void onNetworkChanged(NetworkChangeListener.NetworkState state) {
            // A null or disconnected state is ignored; TextUtils.isEmpty also treats a null token
            // as empty.
            if (state != null && state.connected) {
                if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
                    UpdateChecker.getInstance().checkUpdate();
                }
            }
        }
    }

}
