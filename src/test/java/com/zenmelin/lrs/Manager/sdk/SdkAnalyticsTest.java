package com.zenmelin.lrs.Manager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game reports through SdkManager.getChannel()/getTracker(): achievements reach Play
 * Games once a Google account is signed in (none before), milestone events reach AppsFlyer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAnalyticsTest {

    @Test
    public void achievementsNeedGoogleSignInAndEventsReachAppsFlyer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AchievementManager.getInstance().reportGameJoin(activity);
        assertEquals(0, ShadowLog.getLogsForTag("PlayGames").size());

        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(),
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        AchievementManager.getInstance().reportWin(activity, 9, 0);
        assertTrue(ShadowLog.getLogsForTag("PlayGames").get(0).msg.startsWith("unlock CgkIjKi2oKwQEAIQBw"));

        AnalyticsTracker.getInstance().start(activity);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("trackEvent App Launch"));
    }
}
