package com.zenmelin.lrs.Manager.sdk;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.talsaren.android.TalsaRen;

/**
 * Sends the event name to TalsaRen.trackEvent, casting the activity to Context.
 */
public class LemonAnalytics implements SimpleAchievementApi {
    @Override
    public void reportAchievement(FragmentActivity activity, String eventName) {
        TalsaRen.trackEvent((Context) activity, eventName, null);
    }
}
