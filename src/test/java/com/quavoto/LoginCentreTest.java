package com.quavoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Login with a saved account (the first guest login, and logout, are in SdkManagerTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginCentreTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = SdkTesting.activity();
        SdkTesting.reset(activity);
        SdkTesting.initAgreed(activity);
    }

    /** A saved account logs in again without the login centre, as the same user with a new sign. */
    @Test
    public void savedAccountLogsInAgain() throws Exception {
        JSONObject first = new JSONObject(SdkTesting.login(activity, true).data);
        SdkTesting.Login again = SdkTesting.login(activity, false);
        assertEquals(Integer.valueOf(0), again.code);
        JSONObject second = new JSONObject(again.data);
        assertEquals(first.getString("user_id"), second.getString("user_id"));
        assertNotEquals(first.getString("sign"), second.getString("sign"));
    }

    /** The server refuses a saved account it does not know: the error code reaches the callback. */
    @Test
    public void refusedLoginReportsTheServersCode() throws Exception {
        TalsaRen.accountDbHelper.insertLemonAccountTwice("guest", "Guest9", "unknown-device", "sign", "9");
        SdkTesting.Login login = SdkTesting.login(activity, false);
        assertEquals(Integer.valueOf(2), login.code);
        assertEquals("login failed", ShadowToast.getTextOfLatestToast());
    }
}
