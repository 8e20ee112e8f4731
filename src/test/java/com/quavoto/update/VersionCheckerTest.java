/*
 * Checks the forced update: when the init configuration names a version newer than the "0.9.1"
 * that startInitAgreed passes, init shows an uncancellable AlertDialog and reports no result, and
 * the dialog's positive button opens update_url with ACTION_VIEW. The config entries go into the
 * shared server's sdkConfig and are removed in finally, before the dialog assertions run, so a
 * failing assertion still leaves the server as other tests expect.
 */
package com.quavoto.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.talsaren.android.SdkTesting;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The forced update: init's configuration names a newer version than the game's 0.9.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionCheckerTest {

    @Test
    public void newerVersionShowsAnUncancellableDialogThatOpensTheUpdatePage() throws Exception {
        FragmentActivity activity = SdkTesting.activity();
        StubServer server = SdkTesting.reset(activity);
        String page = server.httpRoot() + "/update";
        // As plain strings "0.10.0" sorts before "0.9.1", so the dialog only appears if the
        // versions are compared part by part as numbers (10 > 9).
        server.sdkConfig.put("version", "0.10.0");
        server.sdkConfig.put("update_url", page);
        try {
            Integer[] init = SdkTesting.startInitAgreed(activity);
            SdkTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Init stops at the forced update: no result, so the game goes no further.
            assertNull(init[0]);
        } finally {
            server.sdkConfig.remove("version");
            server.sdkConfig.remove("update_url");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DialogStrings.getVersionUpdateNotice(activity), shadowOf(update).getTitle().toString());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Joining action and data into one string means a mismatch in either shows both in the
        // failure message.
        assertEquals(Intent.ACTION_VIEW + " " + page, open.getAction() + " " + open.getDataString());
    }
}
