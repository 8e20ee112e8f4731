package com.quavoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login centre as SdkManager.login opens it (TalsaRen.setLoginCallback), and logout. */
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

    private static String currentAccount() {
        Cursor c = TalsaRen.accountDbHelper.queryLemonAccountTwice();
        String s = c.moveToFirst() ? c.getString(c.getColumnIndex("type")) + ":" + c.getString(c.getColumnIndex("user_id")) : null;
        c.close();
        return s;
    }

    /** No saved account: guest login, the data SdkManager parses (user_id, sign), the account stored. */
    @Test
    public void guestLoginReturnsTheUserAndStoresTheAccount() throws Exception {
        SdkTesting.Login login = SdkTesting.login(activity, true);
        assertEquals(Integer.valueOf(0), login.code);
        JSONObject data = new JSONObject(login.data);
        assertEquals(16 * 2, data.getString("sign").length());
        assertEquals("guest:" + data.getString("user_id"), currentAccount());
        assertEquals(data.getString("user_id"), TalsaRen.userId);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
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

    /** Logout clears the current account, so the next login opens the login centre again. */
    @Test
    public void logoutForgetsTheCurrentAccount() throws Exception {
        SdkTesting.login(activity, true);
        final int[] result = {-1};
        TalsaRenLogoutHelper.logout(activity, new TalsaRen.LogoutCallback() {
            public void onLogout(int code, String msg) {
                result[0] = code;
            }
        });
        assertEquals(0, result[0]);
        assertEquals(null, currentAccount());
        assertEquals(Integer.valueOf(0), SdkTesting.login(activity, true).code);
    }
}
