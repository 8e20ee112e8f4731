/*
 * Forwards achievement reports to TalsaRen, using the two-argument call when value is null and the
 * three-argument overload otherwise.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

import com.talsaren.android.TalsaRen;

public class LemonAchievementApi implements AchievementApi {

    @Override
    public void reportAchievement(FragmentActivity activity, String achievementId, Integer value) {
        if (value == null) {
            TalsaRen.a(activity, achievementId);
        } else {
            TalsaRen.a(activity, achievementId, value);
        }
    }
}
