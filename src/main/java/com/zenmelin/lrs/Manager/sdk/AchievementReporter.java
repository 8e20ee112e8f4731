/*
 * Callbacks for game events that earn achievements: joining, wins keyed by count and mode or by
 * count alone, sergeant wins and successful follows.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

/**
 * 成就上报接口，由 AchievementManager 实现
 */
public interface AchievementReporter {

    void reportGameJoin(FragmentActivity activity);

    void reportWinActor(FragmentActivity activity, int count);

    void reportWin(FragmentActivity activity, int count, int mode);

    void reportWinSergeant(FragmentActivity activity);

    void onFollowSuccess(FragmentActivity activity);
}
