/*
 * Declares sending one achievement by id, with an optional Integer value.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

public interface AchievementApi {

    void reportAchievement(FragmentActivity activity, String achievementId, Integer value);
}
