package com.zenmelin.lrs.Manager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game reports through SdkManager.getTracker()/getChannel(): milestone events reach
 * AppsFlyer; achievements wait for a Google sign-in (Play Games needs the account) and are dropped
 * without one instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAnalyticsTest {

    @Test
    public void milestonesReachAppsFlyerAndAchievementsNeedGoogleSignIn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnalyticsTracker.getInstance().start(activity);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("trackEvent App Launch"));

        AchievementManager.getInstance().reportWin(activity, 9, 0);
        assertEquals(0, ShadowLog.getLogsForTag("PlayGames").size());
    }
}
