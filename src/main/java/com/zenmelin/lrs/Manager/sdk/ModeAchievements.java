/*
 * Declares five callbacks for a game mode's achievements, each given the FragmentActivity to act
 * on.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

public interface ModeAchievements {

    void start(FragmentActivity activity);

    void unlockSecond(FragmentActivity activity);

    void unlockThird(FragmentActivity activity);

    void onCreate(FragmentActivity activity);

    void trackGameEnd(FragmentActivity activity);

}
