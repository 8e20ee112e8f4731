/*
 * Tests DialogHelper's two dialog builders on a themed AppCompatActivity. The confirm dialog shows
 * its message, passes the sure click to the listener, and stays open until cancel is clicked. The
 * single-button dialog, given a null title, hides both the cancel button and the title.
 */
package com.zenmelin.lrs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogHelperTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity. ResourceHelper must be initialised before the view ids
        // below are looked up by name.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ResourceHelper.init(activity, activity.getPackageName());
    }

    @Test
    public void confirmDialogShowsAndItsButtonsReachTheirListeners() {
        final List<Integer> sure = new ArrayList<>();
        // The listener records the which value it receives; the test expects exactly one call,
        // with 1.
        AlertDialog dialog = DialogHelper.showConfirmDialog(activity, "Tip", "Leave the room?",
                (d, which) -> sure.add(which));
        assertTrue(dialog.isShowing());
        assertEquals("Leave the room?", ((TextView) dialog.findViewById(ResourceHelper.getViewId("desc"))).getText().toString());

        dialog.findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        assertEquals("[1]", sure.toString());
        // The sure listener decides whether to close; cancel always closes.
        assertTrue(dialog.isShowing());
        dialog.findViewById(ResourceHelper.getViewId("btn_cancel")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleButtonDialogHidesCancel() {
        // The title is passed as null. The listener dismisses the dialog itself, which is what the
        // last assertion observes.
        AlertDialog dialog = DialogHelper.showSingleButtonDialog(activity, null, "Kicked out", "OK",
                (d, which) -> d.dismiss());
        assertEquals(android.view.View.GONE, dialog.findViewById(ResourceHelper.getViewId("btn_cancel")).getVisibility());
        assertEquals(android.view.View.GONE, dialog.findViewById(ResourceHelper.getViewId("titleView")).getVisibility());
        dialog.findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        assertFalse(dialog.isShowing());
    }
}
