package com.talsaren.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.account.db.AccountDbHelper;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.agreement.UserAgreement;
import com.quavoto.agreement.UserAgreementDialog;
import com.quavoto.notice.NoticeDialog;
import com.talsaren.android.dialogs.PermissionDialog;
import com.talsaren.android.dialogs.PersonCenterDialog;
import com.talsaren.android.utils.ResourceIds;
import com.zenmelin.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The SDK as SdkManager drives it, against the stand-in server. */
public final class SdkTesting {

    /** What SdkManager.initSdk asks for. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** Codes and data of the last LoginCallback result. */
    public static class Login implements TalsaRen.LoginCallback {
        /**
         * Both fields are volatile because the callback can come from another thread while await
         * polls them.
         */
        public volatile Integer code;
        public volatile String data;

        public void onLogin(String type, int code, String msg, String data) {
            // data is set before code. Await watches code, so once code is non-null, data is
            // already in place.
            this.data = data;
            this.code = code;
        }
    }

    /**
     * Drops what the SDK keeps in statics from an earlier test (preferences, database, dialogs),
     * gives this device its own id, points the SDK at the stand-in server and starts the manifest's
     * content providers.
     */
    public static StubServer reset(FragmentActivity activity) throws Exception {
        // These are the statics the SDK caches dialogs and storage in. Each one is nulled so that
        // the SDK builds it again. Any new cached static has to be added here, or it will leak
        // between tests.
        for (Object[] f : new Object[][]{{PermissionPrefs.class, "permissionPreferences"},
                {UserAgreement.class, "preferences"}, {AccountDbHelper.class, "instance"},
                {TalsaRenLemonLoginCenters.class, "loginDialog"}, {PermissionDialog.class, "permissionDialog"},
                {UserAgreementDialog.class, "koDialog"}, {UserAgreementDialog.class, "usDialog"}, {UserAgreementDialog.class, "detailDialog"},
                {TalsaRen.class, "refusedDialog"}, {TalsaRen.class, "endDialog"},
                {PersonCenterDialog.class, "personCenterDialog"}, {NoticeDialog.class, "dialog"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Each test gets a random ANDROID_ID, so the server sees a new device with no saved
        // account from earlier runs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString());
        StubServer server = StubServer.shared();
        // The server URL must be set before init, which talks to the server.
        TalsaRen.setServerUrl(server.httpRoot());
        // The host's part at process start that Robolectric leaves out: the manifest's content providers.
        for (ProviderInfo p : activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // create(p) hands over the manifest's ProviderInfo, so each provider starts with its
            // declared authority.
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        return server;
    }

    public static FragmentActivity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** TalsaRen.init as SdkManager.initSdk calls it, on a device where the user already agreed; waits for it. */
    public static void initAgreed(FragmentActivity activity) throws Exception {
        final Integer[] result = startInitAgreed(activity);
        await(() -> result[0] != null);
    }

    /** Starts TalsaRen.init as initAgreed does; its result code lands in the array. */
    public static Integer[] startInitAgreed(FragmentActivity activity) {
        // Granting permissions and marking both flags as true lets init skip the explainer, the
        // system request and the agreement dialog.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        PermissionPrefs.setPermissionGranted(activity, true);
        UserAgreement.setUserAgreed(activity, true);
        // A one-element array lets the lambda store the code; it stays null until init reports.
        final Integer[] result = {null};
        // "0.9.1" is the game version that VersionCheckerTest's newer version is compared against.
        TalsaRen.init(activity, PERMISSIONS, "1020017", "ko-kr", "0.9.1", (code, message) -> result[0] = code);
        return result;
    }

    /** Login as SdkManager.login starts it; with no saved account, taps guest and confirms. */
    public static Login login(FragmentActivity activity, boolean guest) throws Exception {
        final Login login = new Login();
        TalsaRen.setLoginCallback(activity, login);
        // Idling runs what setLoginCallback posted: either the login centre appears, or the
        // saved-account login starts.
        shadowOf(Looper.getMainLooper()).idle();
        if (guest) {
            chooseGuest();
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.code != null;
            }
        });
        return login;
    }

    /** In the login centre on screen: taps guest and confirms. */
    public static void chooseGuest() {
        assertTrue("login centre shown", ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), "com_funapps_guest");
        // In the guest confirmation dialog, the negative button is the one that confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
    }

    /** "type:user_id" of the account the SDK is signed in with, or null. */
    public static String currentAccount() {
        Cursor c = TalsaRen.accountDbHelper.queryLemonAccountTwice();
        // Returns null when the table has no row; only the first row is read.
        String s = c.moveToFirst() ? c.getString(c.getColumnIndex("type")) + ":" + c.getString(c.getColumnIndex("user_id")) : null;
        c.close();
        return s;
    }

    public static View view(Dialog dialog, String idName) {
        // Ids are looked up by name at runtime. A name missing from the dialog's layout gives
        // null, and click then throws.
        return dialog.findViewById(ResourceIds.getIdId(dialog.getContext(), idName));
    }

    public static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the SDK's requests answer on their own threads. */
    public static void await(Callable<Boolean> done) throws Exception {
        // A 15-second ceiling, so a callback that never fires fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Results are posted back to the main looper, so it is idled before every check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The 10 ms sleep gives the SDK's request threads time to answer between polls.
            Thread.sleep(10);
        }
    }
}
