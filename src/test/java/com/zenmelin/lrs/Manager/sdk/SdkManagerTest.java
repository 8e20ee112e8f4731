package com.zenmelin.lrs.Manager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.quavoto.agreement.UserAgreement;
import com.talsaren.android.PermissionPrefs;
import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import io.reactivex.subscribers.TestSubscriber;

/** The SDK as the game drives it through SdkManager (initSdk and login from the index flow, logout). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkManagerTest {
    private final SdkManager sdk = SdkManager.getInstance();

    @Before
    public void setUp() throws Exception {
        FragmentActivity activity = SdkTesting.activity();
        SdkTesting.reset(activity);
        shadowOf(activity.getApplication()).grantPermissions(SdkTesting.PERMISSIONS);
        PermissionPrefs.setPermissionGranted(activity, true);
        UserAgreement.setUserAgreed(activity, true);
        await(sdk.initSdk(activity).test());
        assertTrue(sdk.isInitialized());
    }

    private static <T> T await(final TestSubscriber<T> result) throws Exception {
        SdkTesting.await(() -> result.valueCount() + result.errorCount() > 0);
        result.assertNoErrors();
        return result.values().get(0);
    }

    /** With no saved account the login centre opens; guest login. */
    private SdkUserInfo guestLogin() throws Exception {
        TestSubscriber<LoginResult> login = sdk.login().test();
        shadowOf(Looper.getMainLooper()).idle();
        SdkTesting.chooseGuest();
        return await(login).user;
    }

    /** Init, then the first login: the user the SDK stored reaches the game with its sign as token. */
    @Test
    public void initAndGuestLoginReachTheGame() throws Exception {
        SdkUserInfo user = guestLogin();
        assertEquals("guest:" + user.uid, SdkTesting.currentAccount());
        assertEquals(32, user.token.length());
    }

    /** A callback registered after the game's own still hears the login, which removes the game's callback. */
    @Test
    public void everyLoginCallbackHearsTheResult() throws Exception {
        final int[] heard = {0};
        LoginCallback later = (code, message, info) -> heard[0]++;
        TestSubscriber<LoginResult> login = sdk.login().test();
        sdk.addLoginCallback(later);
        shadowOf(Looper.getMainLooper()).idle();
        SdkTesting.chooseGuest();
        await(login);
        SdkTesting.await(() -> heard[0] > 0);
        sdk.removeLoginCallback(later);
        assertEquals(1, heard[0]);
    }

    /** Logout reaches the game and forgets the account, so the next login opens the login centre. */
    @Test
    public void logoutForgetsTheAccount() throws Exception {
        guestLogin();
        assertEquals(0, await(sdk.logout(SdkTesting.activity()).test()).code);
        assertNull(SdkTesting.currentAccount());
        guestLogin();
    }

    /** A login the SDK server refuses reaches the game as a LoginException with the server's message. */
    @Test
    public void refusedLoginReachesTheGameAsError() throws Exception {
        TalsaRen.accountDbHelper.insertLemonAccountTwice("guest", "Guest9", "unknown-device", "sign", "9");
        TestSubscriber<LoginResult> login = sdk.login().test();
        SdkTesting.await(() -> login.errorCount() > 0);
        assertSame(LoginException.class, login.errors().get(0).getClass());
        assertEquals("login failed", login.errors().get(0).getMessage());
    }

    /** The login's Facebook app event is taken by AppEventsLogger: the manifest's init provider started the Facebook SDK. */
    @Test
    public void loginEventReachesFacebookAppEvents() throws Exception {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            guestLogin();
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
        }
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(log -> log.msg.contains("Created app event '{\"_eventName\":\"login\"")));
    }
}
