/*
 * Declares a two-argument achievement report, like AchievementApi but with no value.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

public interface SimpleAchievementApi {

    void reportAchievement(FragmentActivity activity, String achievementId);
}
