/*
 * Serves as the Application class. On creation it installs a crash handler and hands all setup to
 * AppInitializer; after that, every public method forwards to that initializer or to its static
 * fields. getInstance and getAppContext return the values AppInitializer.init stored, so they are
 * null until onCreate has run.
 */
package com.zenmelin.lrs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Module.basic.CrashActivity;
import com.zenmelin.lrs.listener.ConfirmListener;

public class AppController extends Application {

    private AppInitializer initializer;

    @Override
    public void onCreate() {
        super.onCreate();
        // An uncaught exception opens the crash screen with its stack trace; the process ends, so
        // the screen comes up in a new one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // FLAG_ACTIVITY_NEW_TASK is needed because this is started from the Application
                // context, not an Activity.
                startActivity(new Intent(AppController.this, CrashActivity.class)
                        .putExtra("errorInfo", Log.getStackTraceString(e)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        initializer = new AppInitializer();
        initializer.init(this, this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // load during initialization.
        AppInitializer.installMultiDex(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards to AppInitializer.onConfigChanged, which does nothing with the configuration.
        initializer.onConfigChanged(newConfig);
    }

    public static AppController getInstance() {
        return AppInitializer.getAppController();
    }

    public void setTimeOffset(long offset) {
        initializer.setTimeOffset(offset);
    }

    /**
     * The local clock plus the offset last given to setTimeOffset.
     */
    public long getServerTime() {
        return initializer.getServerTime();
    }

    public void addRequestListener(int requestId, HttpCallback callback) {
        initializer.addRequestListener(requestId, callback);
    }

    public void removeRequestListener(int requestId) {
        initializer.removeRequestListener(requestId);
    }

    public void removeResponseListener(HttpCallback callback) {
        initializer.removeResponseListener(callback);
    }

    public void stopHttp() {
        initializer.stopHttp();
    }

    public void registerHttpActivity(LoginCallback activity) {
        initializer.registerHttpActivity(activity);
    }

    public void unregisterHttpActivity(LoginCallback activity) {
        initializer.unregisterHttpActivity(activity);
    }

    /**
     * Returns the foreground/background listener that ActivityLifecycleTracker calls; it is set
     * during init.
     */
    public ConfirmListener getNettyCallback() {
        return initializer.getNetworkCallback();
    }

    public static Context getAppContext() {
        return AppInitializer.getAppContext();
    }
}
