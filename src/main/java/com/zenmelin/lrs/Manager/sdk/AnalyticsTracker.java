/*
 * Implements ModeAchievements: start, the two unlock steps, onCreate and trackGameEnd each pass
 * the activity and their own event name to one SimpleAchievementApi. That reporter is a
 * LemonAnalytics, which calls TalsaRen.trackEvent with null as the third argument.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

/**
 * Lazily created singleton that maps each unlock step to a fixed event name and reports it through
 * the TalsaRen-backed reporter.
 */
public class AnalyticsTracker implements ModeAchievements {

    /**
     * Volatile, so under double-checked locking a thread that reads a non-null instance also sees
     * it fully constructed.
     */
    private static volatile AnalyticsTracker instance;

    private AnalyticsTracker() {

    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and entering the block.
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }


    /**
     * Created once per tracker, so the singleton sends every event through one reporter.
     */
    private SimpleAchievementApi reporter = new LemonAnalytics();

    @Override
    public void start(FragmentActivity activity) {
        reporter.reportAchievement(activity, "App Launch");
    }

    @Override
    public void unlockSecond(FragmentActivity activity) {
        reporter.reportAchievement(activity, "Sign Up Complete");
    }

    @Override
    public void unlockThird(FragmentActivity activity) {
        reporter.reportAchievement(activity, "Main Menu");
    }

    @Override
    public void onCreate(FragmentActivity activity) {
        reporter.reportAchievement(activity, "Stage Open");
    }

    @Override
    public void trackGameEnd(FragmentActivity activity) {
        reporter.reportAchievement(activity, "Stage Complete");

    }
}
