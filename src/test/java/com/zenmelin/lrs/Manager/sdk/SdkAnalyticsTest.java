package com.zenmelin.lrs.Manager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game reports through SdkManager.getTracker()/getChannel(): milestone events reach
 * AppsFlyer; achievements wait for a Google sign-in (Play Games needs the account), are dropped
 * without one instead of failing, and reach Play Games with one.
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

        // Signed in (zzp is where Google's sign-in screen keeps the account): the win unlocks its achievement.
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());
        try {
            AchievementManager.getInstance().reportWin(activity, 9, 0);
            assertTrue(ShadowLog.getLogsForTag("PlayGames").get(0).msg.startsWith("unlock CgkIjKi2oKwQEAIQBw"));
        } finally {
            zzp.zzd(activity).clear();
        }
    }
}
