/*
 * Watches every activity's lifecycle once AppInitializer has registered it. ActivityStack, the
 * login-observer registrations and the ready-room state are kept in step with creation and
 * destruction. Started activities are counted so that AppController's network callback learns when
 * the app comes to the foreground or goes to the background.
 */
package com.zenmelin.lrs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Manager.ActivityStack;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.game.wolf.base.RoomReadyActivity;

/**
 * <p>Activity生命周期管理
 */

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts started minus stopped activities to tell foreground from background; clamped at 0.
     * Started and stopped come in pairs; resumed does not, since a translucent activity on top
     * pauses and resumes the one below without stopping it.
     */
    private int foregroundCount;
    private static ActivityLifecycleTracker instance;

    /**
     * Lazily creates one shared instance; AppInitializer registers this same object.
     */
    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registrations made here are undone in onActivityDestroyed behind the matching type
        // check.
        if (activity instanceof LoginCallback)
            AppController.getInstance().registerHttpActivity((LoginCallback) activity);
        if (activity instanceof RoomReadyActivity) {
            GameStateHolder.getInstance().markReady((RoomReadyActivity) activity);
        }
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SdkManager.getInstance().onActivityCreate(activity);
        // onConfirm fires on every resume while any activity is started, not only the first, so
        // the listener may be told more than once.
        if (foregroundCount >= 1 &&
                AppController.getInstance().getNettyCallback() != null) {
            AppController.getInstance().getNettyCallback().onConfirm();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundCount--;
        if (foregroundCount < 0) {
            foregroundCount = 0;
        }
        // Only the stop that brings the count to 0 fires onCancel. With A and B started the count
        // is 2; A stopping leaves 1 and nothing fires; B stopping gives 0 and onCancel.
        if (foregroundCount == 0 &&
                AppController.getInstance().getNettyCallback() != null) {
            AppController.getInstance().getNettyCallback().onCancel();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // HttpCallback listeners are only removed here; this class never adds them.
        if (activity instanceof HttpCallback)
            AppController.getInstance().removeResponseListener((HttpCallback) activity);
        if (activity instanceof LoginCallback)
            AppController.getInstance().unregisterHttpActivity((LoginCallback) activity);
        if (activity instanceof RoomReadyActivity) {
            GameStateHolder.getInstance().markNotReady((RoomReadyActivity) activity);
        }
        ActivityStack.getInstance().remove(activity);
    }
}
