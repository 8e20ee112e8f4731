/*
 * Exercises the profile editing screen against the shared StubServer after ProfileTesting logs a
 * phone number in: nickname filtering and validation, saving nickname with gender, picking and
 * cropping an avatar, and the prompt on leaving with unsaved edits. Each test logs in its own
 * number, so the server records it asserts on are not touched by the others. For the avatar the
 * test plays the host's part: it reads the intent the screen started for a result, supplies the
 * picked file or runs the crop screen itself, and hands each result back with receiveResult.
 */
package com.zenmelin.lrs.Module.main;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.basic.Gender;
import com.zenmelin.lrs.Module.basic.album.AlbumPickerActivity;
import com.zenmelin.lrs.Module.home.CropImageActivity;
import com.lyft.android.scissors.CropView;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Looks views up by resource name through ResourceHelper; an unknown name leaves findViewById
     * returning null.
     */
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
        // The field starts with the nickname the server holds for the logged-in user.
        assertEquals(me.nickname, input.getText().toString());

        // Twelve letters are cut to the first ten, so the field keeps at most 10 characters.
        input.setText("abcdefghijkl");
        assertEquals("abcdefghij", input.getText().toString());
        // The space and "!" are dropped while the letters stay, so disallowed characters are
        // removed one by one rather than the whole input being refused.
        input.setText("ab c!");
        assertEquals("abc", input.getText().toString());

        // An empty nickname must show the please_input_nickname toast and leave the screen open.
        input.setText("");
        activity.findViewById(id("btn_submit")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceHelper.getString("please_input_nickname"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After the save, the server must hold "Wolf7" with sex equal to Gender.FEMALE.ordinal(),
        // and the local session user must have the new nickname as well.
        input.setText("Wolf7");
        activity.findViewById(id("iv_female")).performClick();
        activity.findViewById(id("btn_submit")).performClick();
        // The screen finishing marks the save as done, so the server and session are read only
        // after it.
        await(activity::isFinishing);
        assertEquals("Wolf7", server.user(me.id).nickname);
        assertEquals(Gender.FEMALE.ordinal(), server.user(me.id).sex);
        assertEquals("Wolf7", UserSession.getInstance().getUser().nickname);
    }

    /** A picked picture is cropped, uploaded to the server's storage and saved as the avatar with PUT users. */
    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        final StubServer server = ProfileTesting.server();
        server.login("13900000303").nickname = "Ava303";
        final StubServer.User me = ProfileTesting.login(server, "13900000303");
        // Both permissions are granted beforehand so tapping the avatar goes straight to the album
        // picker, which the next lines check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();

        activity.findViewById(id("avatarView")).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A 64 x 64 PNG written to the cache directory serves as the picked picture; its path is
        // returned under select_result.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        // Receiving the picked path must make the screen start the crop screen for a result.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen is built visible, and the test waits for the crop view to hold a
        // drawable before submitting.
        final CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().visible().get();
        final CropView cropView = cropActivity.findViewById(id("cropImageView"));
        await(() -> cropView.getDrawable() != null);
        cropActivity.findViewById(id("btn_submit")).performClick();
        await(cropActivity::isFinishing);
        // The crop screen's own result code and intent are handed back to the editing screen
        // unchanged.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());

        activity.findViewById(id("btn_submit")).performClick();
        await(activity::isFinishing);
        // The saved avatar must be a URL under the server's /files/ path, showing the picture was
        // uploaded before PUT users saved it.
        assertTrue(server.user(me.id).avatar.startsWith(server.httpRoot() + "/files/"));
    }

    /** Back with an edit pending asks first; "drop" leaves without saving. */
    @Test
    public void leavingWithChangesAsksAndDrops() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User me = ProfileTesting.login(server, "13900000302");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) activity.findViewById(id("et_input_content"))).setText("Changed1");

        // With the nickname changed, back must show a dialog and keep the screen open.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // btn_sure is the drop choice: the screen finishes and the server keeps the original
        // nickname.
        dialog.findViewById(id("btn_sure")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(me.nickname, server.user(me.id).nickname);
    }
}
