/*
 * Runs TalsaRen.init on a fresh activity and checks each stage in turn: the permission explainer
 * and the system request, the handling of permission results, the user agreement dialog filled
 * from the server, and the code handed to the init callback. Each test starts from
 * SdkTesting.reset. None of them calls SdkTesting.initAgreed, so the agreement step is still
 * ahead. The callback only records its code in initCode, which the tests poll through
 * SdkTesting.await.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavoto.agreement.UserAgreement;
import com.talsaren.android.utils.ResourceIds;
import com.zenmelin.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** SDK init as SdkManager.initSdk runs it: permissions, the user agreement, the activation report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalsaRenInitTest {
    private FragmentActivity activity;
    /**
     * Volatile, so a callback run on another thread is seen by the polling test; null means init
     * has not finished yet, and the code is compared as a boxed Integer.
     */
    private volatile Integer initCode;

    @Before
    public void setUp() throws Exception {
        activity = SdkTesting.activity();
        SdkTesting.reset(activity);
    }

    private void init() {
        // The ko-kr channel is the one the first-run test expects to bring the four-item
        // agreement.
        init("ko-kr");
    }

    private void init(String channel) {
        // Requests the permissions in SdkTesting.PERMISSIONS with fixed app id and version
        // strings; the callback ignores the message.
        TalsaRen.init(activity, SdkTesting.PERMISSIONS, "1020017", channel, "0.9.1", new TalsaRen.InitCallback() {
            public void onResult(int code, String message) {
                initCode = code;
            }
        });
    }

    /**
     * First run: explainer, the system permission request, then the ko-kr agreement with its four
     * items from the server; agreed is stored only when the user taps yes, which ends init.
     */
    @Test
    public void firstRunAsksPermissionsThenAgreementThenReports() throws Exception {
        init();
        // Tapping the explainer's "imageview" leads to the system permission request read on the
        // next line.
        SdkTesting.click(ShadowDialog.getLatestDialog(), "imageview");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The SDK asks with request code 123, and the tests feed the same code back to
        // onRequestPermissionsResult.
        assertEquals(123, request.requestCode);

        // A new int array holds only zeros, which equal PackageManager.PERMISSION_GRANTED, so
        // every permission is reported as granted.
        int[] granted = new int[SdkTesting.PERMISSIONS.length];
        TalsaRen.onRequestPermissionsResult(123, SdkTesting.PERMISSIONS, granted, activity);
        // The agreement dialog gets its list only after the items arrive, so wait until the latest
        // dialog shows and has the list view.
        SdkTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && SdkTesting.view(d, "com_funapps_listview") != null;
            }
        });
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals(4, ((ListView) SdkTesting.view(agreement, "com_funapps_listview")).getAdapter().getCount());
        // By now the grant is stored, but the agreement is not and the callback has not run: init
        // waits on the user.
        assertTrue(PermissionPrefs.isPermissionGranted(activity));
        assertFalse(UserAgreement.isUserAgreed(activity));
        assertEquals(null, initCode);

        // Only this tap stores the agreement and lets init report, so the test waits for the
        // callback afterwards.
        SdkTesting.click(agreement, "com_funapps_buttonyes");
        SdkTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return initCode != null;
            }
        });
        assertFalse(agreement.isShowing());
        assertTrue(UserAgreement.isUserAgreed(activity));
    }

    /** The agreement texts cannot be fetched: init ends with the error, so the game can offer a retry. */
    @Test
    public void agreementFetchFailureEndsInit() throws Exception {
        // Granting both at system level and in the SDK's stored flag lets init skip the permission
        // stage and go straight to fetching the agreement texts.
        shadowOf(activity.getApplication()).grantPermissions(SdkTesting.PERMISSIONS);
        PermissionPrefs.setPermissionGranted(activity, true);
        // Points bTagTwo at a StubServer path with nothing behind it, so the agreement fetch
        // fails.
        TalsaRen.bTagTwo = StubServer.shared().httpRoot() + "/sdk/none";
        init();
        SdkTesting.await(() -> initCode != null);
        // -1 is the failure code the caller gets; the agreement stays unstored.
        assertEquals(Integer.valueOf(-1), initCode);
        assertFalse(UserAgreement.isUserAgreed(activity));
    }

    /** A later start where an earlier permission was taken back, the last still granted, asks again. */
    @Test
    public void laterStartAsksForAnyMissingPermission() throws Exception {
        PermissionPrefs.setPermissionGranted(activity, true);
        // The stored flag says granted, but the system grants only the last entry of PERMISSIONS,
        // so init must ask again despite the flag.
        shadowOf(activity.getApplication()).grantPermissions(SdkTesting.PERMISSIONS[SdkTesting.PERMISSIONS.length - 1]);
        init();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * A refused permission shows the "refused" dialog, whose button asks again; refused for good
     * (no rationale) shows the "in the end" dialog, whose button opens the app's settings.
     */
    @Test
    public void refusedPermissionAsksAgainOrSendsToSettings() throws Exception {
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] camera = {SdkTesting.PERMISSIONS[3]};
        // With a rationale allowed, the denial counts as a plain refusal, and the "refused"
        // dialog's button asks for the same permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        TalsaRen.onRequestPermissionsResult(123, camera, denied, activity);
        SdkTesting.click(ShadowDialog.getLatestDialog(), "button_refusedto");
        assertEquals(camera[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Without a rationale the denial counts as final, so the "in the end" dialog opens the app
        // details settings screen instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        TalsaRen.onRequestPermissionsResult(123, camera, denied, activity);
        SdkTesting.click(ShadowDialog.getLatestDialog(), "btn_dialog_confim");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNotNull(TalsaRen.endDialog);
    }

    /** The us agreement lists two items; an item's hint opens its detail page with the server's text. */
    @Test
    public void usAgreementHasTwoItemsWithDetailPages() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(SdkTesting.PERMISSIONS);
        PermissionPrefs.setPermissionGranted(activity, true);
        // The us channel uses its own layout, so the list is found under com_us_listview.
        init("us");
        SdkTesting.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) SdkTesting.view(ShadowDialog.getLatestDialog(), "com_us_listview");
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 straight from the adapter and taps its textView2 hint; idling the main
        // looper then runs queued main-thread work before the detail dialog is read.
        list.getAdapter().getView(1, null, list).findViewById(ResourceIds.getIdId(activity, "textView2")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Privacy Policy", ((TextView) SdkTesting.view(detail, "linear1_text_title")).getText().toString());
        // The detail web view gets the server's HTML for the item through loadDataWithBaseURL.
        assertEquals("<p>Privacy Policy</p>", shadowOf((WebView) SdkTesting.view(detail, "linear1_webview")).getLastLoadDataWithBaseURL().data);
    }
}
