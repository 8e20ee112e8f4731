/*
 * Turns game outcomes into achievement reports through one AchievementApi held by a lazily created
 * process-wide singleton. Every report sends a fixed achievement id with a null value, so
 * LemonAchievementApi takes its value-less path. reportWin chooses an achievement from a count of
 * 3, 9 or 12 together with a mode of 0 or 1, and reportWinActor chooses one from a count of 3 to
 * 8; inputs outside those sets report nothing. The other reporter methods each send one fixed id.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.support.v4.app.FragmentActivity;

public class AchievementManager implements AchievementReporter {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
     * to a partly built instance.
     */
    private static volatile AchievementManager instance;
    /**
     * Fixed at construction and not reassigned in this class, so changing the implementation here
     * changes where every report goes.
     */
    private AchievementApi api = new LemonAchievementApi();

    /**
     * Private so getInstance is the only way to obtain one.
     */
    private AchievementManager() {}

    public static AchievementManager getInstance() {
        // The unlocked check keeps the common path lock-free once created; the locked recheck
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AchievementManager.class) {
                if (instance == null) {
                    instance = new AchievementManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void reportGameJoin(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQBA", null);
    }

    public void unlockThreeMode0(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQBQ", null);
    }

    public void unlockThreeMode1(FragmentActivity activity) {

    }

    public void unlockNineMode0(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQBw", null);
    }

    public void unlockNineMode1(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQBg", null);
    }

    public void unlockTwelveMode0(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQCA", null);
    }

    public void unlockTwelveMode1(FragmentActivity activity) {

    }

    @Override
    public void reportWin(FragmentActivity activity, int count, int mode) {
        // Count selects the tier and mode the variant. Example: count 9 with mode 1 calls
        // unlockNineMode1, while count 9 with mode 2, or count 5 with any mode, matches no branch
        // and reports nothing.
        if (count == 3) {
            if (mode == 0) {
                unlockThreeMode0(activity);
            }
            else if (mode == 1) {
               unlockThreeMode1(activity);
            }
        }
        else if (count == 9) {
            if (mode == 0) {
                unlockNineMode0(activity);
            }
            else if (mode == 1) {
                unlockNineMode1(activity);
            }
        }
        else if (count == 12) {
            if (mode == 0) {
                unlockTwelveMode0(activity);
            }
            else if (mode == 1) {
                unlockTwelveMode1(activity);
            }
        }
    }

    @Override
    public void reportWinActor(FragmentActivity activity, int count) {
        // Example: count 6 reports through unlockCount6, while 2 or 9 reach the default and report
        // nothing.
        switch (count) {
            case 3:
                unlockCount3(activity);
                break;
            case 4:
                unlockCount4(activity);
                break;
            case 5:
                unlockCount5(activity);
                break;
            case 6:
                unlockCount6(activity);
                break;
            case 7:
                unlockCount7(activity);
                break;
            case 8:
                unlockCount8(activity);
                break;
            default:
                break;
        }
    }

    public void unlockCount3(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQCQ", null);
    }

    public void unlockCount7(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQCg", null);
    }

    public void unlockCount4(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQCw", null);
    }

    public void unlockCount6(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQDQ", null);
    }

    public void unlockCount8(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQDg", null);
    }

    public void unlockCount5(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQDA", null);
    }

    @Override
    public void reportWinSergeant(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQDw", null);
    }

    @Override
    public void onFollowSuccess(FragmentActivity activity) {
        api.reportAchievement(activity, "CgkIjKi2oKwQEAIQEA", null);
    }
}
