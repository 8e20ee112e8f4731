package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

/**
 * 成就上报接口，由 AchievementManager 实现
 */
public interface AchievementReporter {

    /**
     * Reports the base achievement.
     */
    void unlockBaseAchievement(FragmentActivity activity);

    /**
     * count selects which achievement to unlock.
     */
    void unlockByCount(FragmentActivity activity, int count);

    /**
     * count and mode together select the achievement.
     */
    void unlockByMode(FragmentActivity activity, int count, int mode);

    void unlockSpecialAchievement(FragmentActivity activity);

    void unlockBonusAchievement(FragmentActivity activity);
}
