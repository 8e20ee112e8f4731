package com.quavoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quavoto.authorization.FacebookLoginDialog;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;
import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** Login with a saved account, Facebook and Google (the first guest login, and logout, are in SdkManagerTest). */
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

    /** A guest saved as "lemon" (its account needs no binding, its device id not kept) logs in again. */
    @Test
    public void savedLemonAccountLogsInAgain() throws Exception {
        JSONObject first = new JSONObject(SdkTesting.login(activity, true).data);
        TalsaRen.accountDbHelper.updateLemonAccountTwice("lemon", "name", "guest", first.getString("sign"), first.getString("user_id"));
        SdkTesting.Login again = SdkTesting.login(activity, false);
        assertEquals(Integer.valueOf(0), again.code);
        assertEquals(first.getString("user_id"), new JSONObject(again.data).getString("user_id"));
    }

    /** The server refuses a saved account it does not know: the error code reaches the callback. */
    @Test
    public void refusedLoginReportsTheServersCode() throws Exception {
        TalsaRen.accountDbHelper.insertLemonAccountTwice("guest", "Guest9", "unknown-device", "sign", "9");
        SdkTesting.Login login = SdkTesting.login(activity, false);
        assertEquals(Integer.valueOf(2), login.code);
        assertEquals("login failed", ShadowToast.getTextOfLatestToast());
    }

    /** On a channel without the login centre's dialog, a new start with a saved account logs in. */
    @Test
    public void savedAccountLogsInOnAnotherChannel() throws Exception {
        SdkTesting.login(activity, true);
        Field dialog = TalsaRenLemonLoginCenters.class.getDeclaredField("loginDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        TalsaRen.channelName = "tw";
        assertEquals(Integer.valueOf(0), SdkTesting.login(activity, false).code);
    }

    private SdkTesting.Login openLoginCentre() {
        SdkTesting.Login login = new SdkTesting.Login();
        TalsaRen.setLoginCallback(activity, login);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Taps Facebook in the login centre on screen; returns the web dialog it opens. */
    private static FacebookLoginDialog openFacebook() {
        SdkTesting.click(ShadowDialog.getLatestDialog(), "com_funapps_loginfb");
        FacebookLoginDialog facebook = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FacebookLoginDialog) facebook = (FacebookLoginDialog) d;
        }
        return facebook;
    }

    private static WebView webView(FacebookLoginDialog facebook) throws Exception {
        Field field = FacebookLoginDialog.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(facebook);
    }

    /**
     * Facebook: the web dialog opens the OAuth page; the test follows its redirect as the browser
     * would, and the SDK trades the code for a token and logs in with it.
     */
    @Test
    public void facebookWebLoginReachesCallerAndIsStored() throws Exception {
        SdkTesting.Login login = openLoginCentre();
        WebView web = webView(openFacebook());
        ShadowWebView browser = shadowOf(web);
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        browser.getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
        SdkTesting.await(() -> login.code != null);
        assertEquals(Integer.valueOf(0), login.code);
        assertEquals("facebook:" + new JSONObject(login.data).getString("user_id"), SdkTesting.currentAccount());
    }

    /** Facebook: the user denies access, so the redirect carries no code; the caller hears it. */
    @Test
    public void facebookDenialReachesCaller() throws Exception {
        SdkTesting.Login login = openLoginCentre();
        FacebookLoginDialog facebook = openFacebook();
        WebView web = webView(facebook);
        shadowOf(web).getWebViewClient().onPageStarted(web, AccountReporter.facebookRedirectUri + "?error=access_denied", null);
        assertEquals(Integer.valueOf(-1), login.code);
        assertFalse(facebook.isShowing());
    }

    /** Facebook with no app id, from the server or stored: the caller hears it fail. */
    @Test
    public void facebookWithoutConfigReachesCaller() throws Exception {
        SdkTesting.Login login = openLoginCentre();
        AccountReporter.facebookAppId = null;
        TalsaRen.accountDbHelper.getWritableDatabase().delete("TABLE_NAME_UNIONCONFIG", null, null);
        assertEquals(null, openFacebook());
        assertEquals(Integer.valueOf(-1), login.code);
    }

    /**
     * Google: the sign-in screen's answer (an account with an ID token, built by the library's own
     * JSON reader zaa, put where the screen puts it) logs in at the SDK server.
     */
    @Test
    public void googleSignInReachesCallerAndIsStored() throws Exception {
        SdkTesting.Login login = openLoginCentre();
        SdkTesting.click(ShadowDialog.getLatestDialog(), "com_funapps_logingp");
        Activity google = Robolectric.buildActivity(TalsaRenLemonBtnGoogle.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String claims = "{\"sub\":\"g-42\",\"aud\":\"" + AccountReporter.googleClientId + "\"}";
        String token = "e30." + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"tokenId\":\"" + token
                + "\",\"displayName\":\"G\",\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        SdkTesting.await(() -> login.code != null);
        assertEquals(Integer.valueOf(0), login.code);
        assertEquals("googleplus:" + new JSONObject(login.data).getString("user_id"), SdkTesting.currentAccount());
    }
}
