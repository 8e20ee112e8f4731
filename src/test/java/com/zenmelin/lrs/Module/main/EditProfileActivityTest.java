package com.zenmelin.lrs.Module.main;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.basic.Gender;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private static int id(String name) {
        return ResourceHelper.getViewId(name);
    }

    /** The nickname field keeps 10 allowed characters; an empty one is refused; a valid edit is PUT. */
    @Test
    public void nicknameIsCheckedThenSavedWithGender() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User me = ProfileTesting.login(server, "13900000301");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText input = activity.findViewById(id("et_input_content"));
        assertEquals(me.nickname, input.getText().toString());

        input.setText("abcdefghijkl");
        assertEquals("abcdefghij", input.getText().toString());
        input.setText("ab c!");
        assertEquals("abc", input.getText().toString());

        input.setText("");
        activity.findViewById(id("btn_submit")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceHelper.getString("please_input_nickname"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        input.setText("Wolf7");
        activity.findViewById(id("iv_female")).performClick();
        activity.findViewById(id("btn_submit")).performClick();
        await(activity::isFinishing);
        assertEquals("Wolf7", server.user(me.id).nickname);
        assertEquals(Gender.FEMALE.ordinal(), server.user(me.id).sex);
        assertEquals("Wolf7", UserSession.getInstance().getUser().nickname);
    }

    /** Back with an edit pending asks first; "drop" leaves without saving. */
    @Test
    public void leavingWithChangesAsksAndDrops() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User me = ProfileTesting.login(server, "13900000302");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) activity.findViewById(id("et_input_content"))).setText("Changed1");

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(id("btn_sure")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(me.nickname, server.user(me.id).nickname);
    }
}
