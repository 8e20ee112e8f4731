/*
 * Drives the app's startup end to end under Robolectric against one shared StubServer, through the
 * helpers in IndexTesting. Each test first either clears SDK state with newProcess(true) or seeds
 * a saved guest account with savedAccount. launch then plays the launcher's intro and starts the
 * index screen, and awaitHome polls until the home fragment shows and the socket is authorized.
 * Because the server object is shared, tests change its fields (maintenance, versions, SDK config)
 * and tearDown puts them back. Every wait goes through IndexTesting.await, which idles the main
 * looper until its condition holds or 20 seconds pass.
 */
package com.zenmelin.lrs.Module.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.talsaren.android.GameUtil;
import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.basic.CrashActivity;
import com.zenmelin.lrs.Module.friend.InviteOnlineFriendActivityTest;
import com.zenmelin.lrs.Module.home.HomeFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.LoginInputView;
import com.zenmelin.lrs.Widget.dialog.UpdateDialog;
import com.zenmelin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The program's start, from the launcher through the index screen's checks and login. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * Set in setUp from IndexTesting.server(), which returns StubServer.shared(), so every test
     * sees the same instance and whatever an earlier test left on it.
     */
    private StubServer server;

    /**
     * Runs before each test, and server() points the app's and the SDK's addresses back at the
     * server, undoing failedSdkInitOpensThePhoneLogin's unreachable SDK URL for whichever test
     * runs next.
     */
    @Before
    public void setUp() throws Exception {
        server = IndexTesting.server();
    }

    /**
     * Restores the shared server fields that the maintenance, forced update and SDK update tests
     * change; without this a later test would meet a maintenance notice or an update dialog
     * instead of the home screen.
     */
    @After
    public void tearDown() {
        server.closeT = 0;
        server.maintenance = null;
        server.versionNo = "0.9.1";
        server.forceVer = "";
        // Only the key these tests add is removed, so other SDK configuration entries stay as the
        // server had them.
        server.sdkConfig.remove("version");
    }

    /** Closing the SDK's login centre leaves the splash's login button, which opens it again. */
    @Test
    public void closedLoginCentreOpensAgainFromTheLoginButton() throws Exception {
        IndexTesting.newProcess(true);
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.agree(activity);
        // The login centre opens by itself after the agreement, so the test waits for its close
        // control before tapping it.
        IndexTesting.await(() -> IndexTesting.shown("com_funapps_close") != null);
        SdkTesting.click(IndexTesting.shown("com_funapps_close"), "com_funapps_close");
        // With the centre closed, only the splash's login button can bring it back; if it did not,
        // guestLogin's wait for the guest control would time out.
        IndexTesting.tapLoginButton(activity);
        IndexTesting.guestLogin();
        IndexTesting.awaitHome(activity);
    }

    /** A saved account the SDK server refuses: the login button tries again, and once it is accepted goes home. */
    @Test
    public void refusedLoginIsTriedAgainFromTheLoginButton() throws Exception {
        IndexTesting.savedAccount();
        // Seeds the SDK's account database, through insertLemonAccountTwice, with a guest whose
        // mob_id is device-back-later; the server does not know this guest yet, so the login at
        // launch is refused and the splash falls back to its login button.
        TalsaRen.accountDbHelper.insertLemonAccountTwice("guest", "Guest9", "device-back-later", "sign", "9");
        IndexActivity activity = IndexTesting.launch();
        // Waiting for the button first makes sure the refused attempt is over before the server
        // learns the account.
        IndexTesting.awaitLoginButton(activity);
        Bundle guest = new Bundle();
        guest.putString("mob_id", "device-back-later");
        // Sends the guest login straight to the SDK server with the same mob_id, so the retry from
        // the button now finds an account the server accepts.
        GameUtil.sendRequest(TalsaRen.guestLoginUrl, "POST", guest, "");
        IndexTesting.tapLoginButton(activity);
        IndexTesting.awaitHome(activity);
    }

    /** Permissions refused for good: the user grants them in the system settings, and back there the start goes on home. */
    @Test
    public void permissionsGrantedInTheSettingsGoOnHome() throws Exception {
        IndexTesting.newProcess(true);
        IndexActivity activity = IndexTesting.launch();
        // The SDK's explainer comes first; tapping its imageview is what makes the screen request
        // permissions.
        IndexTesting.await(() -> IndexTesting.shown("imageview") != null);
        SdkTesting.click(IndexTesting.shown("imageview"), "imageview");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array has one entry per requested permission, all denied, so each index lines
        // up with requestedPermissions.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // After the denial the screen shows a dialog whose confirm button must open the system's
        // app details settings, checked by the started intent's action.
        IndexTesting.await(() -> IndexTesting.shown("btn_dialog_confim") != null);
        SdkTesting.click(IndexTesting.shown("btn_dialog_confim"), "btn_dialog_confim");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing, stopping, restarting and resuming stands for leaving to the settings and coming
        // back; grantAsked then grants the last requested permissions and reports them granted
        // before the agreement dialog is awaited.
        IndexTesting.controller.pause().stop();
        IndexTesting.controller.restart().resume();
        IndexTesting.grantAsked(activity);
        IndexTesting.await(() -> IndexTesting.shown("com_funapps_buttonyes") != null);
        SdkTesting.click(IndexTesting.shown("com_funapps_buttonyes"), "com_funapps_buttonyes");
        IndexTesting.guestLogin();
        IndexTesting.awaitHome(activity);
    }

    /** The SDK's configuration names a newer version: its update dialog, and init goes no further. */
    @Test
    public void sdkForcedUpdateStopsBeforeTheLogin() throws Exception {
        IndexTesting.savedAccount();
        // tearDown removes this version again so later tests are not stopped by the SDK's update
        // prompt.
        server.sdkConfig.put("version", "0.10.0");
        IndexActivity activity = IndexTesting.launch();
        // The SDK's prompt is an AlertDialog, so the wait checks the latest alert dialog rather
        // than a view id.
        IndexTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Half a second of real time and an idle let any work queued after the dialog run, so the
        // assertions see init stopped for good rather than not yet done.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SdkManager.getInstance().isInitialized());
        assertFalse(IndexTesting.page(activity) instanceof HomeFragment);
    }

    /** The SDK's server can't be reached: the login button opens the phone login; a wrong code, then the right one. */
    @Test
    public void failedSdkInitOpensThePhoneLogin() throws Exception {
        IndexTesting.savedAccount();
        // Points the SDK at a loopback address that is not expected to answer, so SDK init fails;
        // the next test's setUp points it back at the server.
        TalsaRen.setServerUrl("http://127.0.0.1:1");
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.tapLoginButton(activity);
        LoginInputView input = (LoginInputView) activity.findViewById(ResourceHelper.getViewId("loginInputView"));
        IndexTesting.await(() -> input.getVisibility() == View.VISIBLE);
        // type taps one on-screen key per digit of the phone number, eleven here.
        type(input, "13800138000");
        input.getPhoneNextView().performClick();
        // Both conditions together mean the server has issued a code for this number and the input
        // has moved on to its code step.
        IndexTesting.await(() -> server.smsCode("13800138000") != null && input.getCodeTipView() != null);
        String code = server.smsCode("13800138000");
        // Chooses a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(input, code.equals("0000") ? "1111" : "0000");
        // A refused code empties the input; waiting for that proves the refusal before the right
        // code is typed.
        IndexTesting.await(() -> input.getVerfiyCode().isEmpty());
        type(input, code);
        IndexTesting.awaitHome(activity);
    }

    /**
     * Taps the view named btn_key_ plus each character, so only characters that have such a key
     * can be typed; a missing key fails with a null view. The final idle runs whatever the taps
     * posted to the main looper.
     */
    private static void type(LoginInputView input, String digits) {
        for (char c : digits.toCharArray()) {
            input.findViewById(ResourceHelper.getViewId("btn_key_" + c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fresh install: intro, SDK agreement, guest login, server login, then home on the socket. */
    @Test
    public void freshInstallAgreesLogsInAsGuestAndOpensHome() throws Exception {
        IndexTesting.newProcess(true);
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.agree(activity);
        IndexTesting.guestLogin();
        HomeFragment home = IndexTesting.awaitHome(activity);

        // The user id comes from the session that the server login filled in on the way home.
        String userId = UserSession.getInstance().getUserId();
        // push must succeed for this user id, which ties the home screen's authorized socket to
        // the session's user.
        assertTrue(server.push(userId, 4111, com.zenmelin.wolf.common.protocol.Room.SViewerCount.getDefaultInstance()));
        // The nickname shown on the home screen must equal the server's record for that same user.
        assertEquals(server.user(userId).nickname,
                ((TextView) home.getView().findViewById(ResourceHelper.getViewId("nickname"))).getText().toString());
    }

    /** A saved SDK account: no agreement and no login centre on the way home. */
    @Test
    public void savedAccountGoesStraightHome() throws Exception {
        IndexTesting.savedAccount();
        // Keeps the latest dialog from before launch; afterwards either no new dialog appeared or
        // the latest one is closed, so neither the agreement nor the login centre stayed open.
        Dialog before = ShadowDialog.getLatestDialog();
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.awaitHome(activity);
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A maintenance window: its notice is shown and the start goes no further. */
    @Test
    public void maintenanceStopsAtItsNotice() throws Exception {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("title", "Maintenance");
        notice.put("content", "Back at noon");
        server.maintenance = notice;
        // closeT is set one minute before now; tearDown sets it back to 0 and clears the notice.
        server.closeT = System.currentTimeMillis() - 60000;
        IndexTesting.savedAccount();
        final IndexActivity activity = IndexTesting.launch();
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return IndexTesting.shown("desc") != null;
            }
        });
        // The notice dialog is found by its desc view, and desc must hold the notice's content.
        Dialog dialog = IndexTesting.shown("desc");
        assertEquals("Back at noon", ((TextView) dialog.findViewById(ResourceHelper.getViewId("desc"))).getText().toString());
        // One second of real time plus an idle gives the start every chance to go on; it must
        // still not reach home nor store a token.
        Thread.sleep(1000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(IndexTesting.page(activity) instanceof HomeFragment);
        assertNull(UserSession.getInstance().getToken());
    }

    /** The server's version is past the forced one: the forced update dialog, and no login. */
    @Test
    public void forcedUpdateShowsItsDialog() throws Exception {
        // versionNo "0.9.3" is above forceVer "0.9.2", the case this test expects the forced
        // update dialog for.
        server.versionNo = "0.9.3";
        server.forceVer = "0.9.2";
        IndexTesting.savedAccount();
        final IndexActivity activity = IndexTesting.launch();
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The update dialog must stop the start: no home page and no session token.
        assertFalse(IndexTesting.page(activity) instanceof HomeFragment);
        assertNull(UserSession.getInstance().getToken());
    }

    /** The account logs in on another connection: the server's 504 logs the app out under its placard. */
    @Test
    public void loginElsewhereShowsThePlacard() throws Exception {
        IndexTesting.savedAccount();
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.awaitHome(activity);
        // Logs a second socket in as the same user through the friend test's helper; the server's
        // 504 on the app's connection should follow.
        Socket elsewhere = InviteOnlineFriendActivityTest.online(server, server.user(UserSession.getInstance().getUserId()));
        IndexTesting.await(() -> IndexTesting.shown("desc") != null);
        // The logout dialog is found by its desc view and must carry the placard string as its
        // title.
        assertEquals(ResourceHelper.getString("placard"),
                ((TextView) IndexTesting.shown("desc").findViewById(ResourceHelper.getViewId("titleView"))).getText().toString());
        assertNull(UserSession.getInstance().getToken());
        // Closes the second connection so it does not stay logged in on the shared server for
        // later tests.
        elsewhere.close();
    }

    /** An uncaught exception opens the crash screen, which shows its stack trace. */
    @Test
    public void uncaughtExceptionOpensTheCrashScreen() throws Exception {
        // Throwing on a separate thread lets the app's uncaught exception handler see the
        // exception instead of the test runner; join ensures the handler has run before the
        // started intent is read.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken");
        });
        thread.start();
        thread.join();
        // The application is expected to have started the crash screen; the test builds that
        // screen from the very intent, so the trace it shows is the one passed along.
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        assertTrue(((TextView) screen.findViewById(ResourceHelper.getViewId("text"))).getText().toString()
                .startsWith("java.lang.IllegalStateException: broken"));
    }
}
