/*
 * Tests ConfirmDialog built through its Builder on a plain AppCompatActivity given the app theme.
 * A started countdown closes the shown dialog once its seconds run out. The sure and cancel
 * buttons each reach their own listener, in click order.
 */
package com.zenmelin.lrs.Widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialogTest {

    private AppCompatActivity activity;
    private final List<String> clicks = new ArrayList<>();
    // Held here because ConfirmDialog keeps its listeners only weakly.
    private final DialogInterface.OnClickListener sure = (d, which) -> clicks.add("sure");
    private final DialogInterface.OnClickListener cancel = (d, which) -> clicks.add("cancel");

    @Before
    public void setUp() {
        // Each test gets a new activity. ResourceHelper is initialised with that activity so the
        // dialog's buttons can be found by name.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ResourceHelper.init(activity, activity.getPackageName());
    }

    @Test
    public void closesItselfAfterItsSeconds() {
        ConfirmDialog dialog = new ConfirmDialog.Builder().setMessage("Block?")
                .setSureButton("OK", sure).setCancelButton("No", cancel).build(activity);
        dialog.startCountdown(3);
        dialog.showOn(activity, "confirm");
        assertTrue(dialog.isShowing());

        // With a 3-second countdown, the dialog is still up after 2.5 s of main-looper time. It is
        // gone once another 1 s brings the total to 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsReachTheirListeners() {
        ConfirmDialog dialog = new ConfirmDialog.Builder().setTitle("Tip").setMessage("Block?")
                .setSureButton("OK", sure).setCancelButton("No", cancel).build(activity);
        dialog.show();

        dialog.findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        dialog.findViewById(ResourceHelper.getViewId("btn_cancel")).performClick();
        // Each listener appends its own name, so the list shows that both fired and in which
        // order.
        assertEquals("[sure, cancel]", clicks.toString());
    }
}
