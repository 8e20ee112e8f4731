/*
 * Robolectric tests for PersonProfileActivity2, opened with a chatUser extra built by
 * ChatOne.create against ProfileTesting's StubServer. The follow button's tag shows the relation
 * the screen last applied: it is null until the server details arrive, 1 after a follow and 0
 * after an unfollow. After each click the test waits on the tag and then checks the button text
 * and, through relationTo, the server. A second test checks the Intents started from the avatar
 * and the message button, and a confirmed block.
 */
package com.zenmelin.lrs.Module.home;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.basic.PhotoViewActivity;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonProfileActivity2Test {

    /**
     * Asks the server directly, blocking, for the logged-in user's relation to userId, so the
     * check does not rely on the screen's own state.
     */
    private static int relationTo(String userId) {
        return ApiClient.getService().userDetail(userId).blockingFirst().data.user.relation;
    }

    /** The profile loads the player from the server; follow and unfollow reach it and the button. */
    @Test
    public void followAndUnfollowThroughTheProfile() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User other = server.login("13900000202");
        other.standardWin = 3;
        other.standardLost = 1;
        ProfileTesting.login(server, "13900000201");

        // An empty avatar and the player's nickname and id, as the extra carries them.
        Intent intent = new Intent(AppController.getAppContext(), PersonProfileActivity2.class)
                .putExtra("chatUser", ChatOne.create("", other.nickname, other.id));
        PersonProfileActivity2 activity = Robolectric.buildActivity(PersonProfileActivity2.class, intent).setup().get();
        final TextView follow = activity.findViewById(ResourceHelper.getViewId("btn_follow"));
        final TextView nickname = activity.findViewById(ResourceHelper.getViewId("nickname"));
        // The nickname is shown straight from the extra, before any server reply.
        assertEquals(other.nickname, nickname.getText().toString());
        // A null tag means the details have not loaded yet, so the button text is checked only
        // after it is set.
        await(() -> follow.getTag() != null);
        assertEquals(ResourceHelper.getString("follow"), follow.getText().toString());

        follow.performClick();
        await(() -> Integer.valueOf(1).equals(follow.getTag()));
        assertEquals(ResourceHelper.getString("followed"), follow.getText().toString());
        assertEquals(1, relationTo(other.id));

        // A second click on the same button unfollows.
        follow.performClick();
        await(() -> Integer.valueOf(0).equals(follow.getTag()));
        assertEquals(ResourceHelper.getString("follow"), follow.getText().toString());
        assertEquals(0, relationTo(other.id));
    }

    /** The avatar opens the photo view, message opens the chat, and a confirmed block reaches the server. */
    @Test
    public void photoMessageAndBlock() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User other = server.login("13900000204");
        ProfileTesting.login(server, "13900000203");
        Intent intent = new Intent(AppController.getAppContext(), PersonProfileActivity2.class)
                .putExtra("chatUser", ChatOne.create("http://127.0.0.1:1/a.png", other.nickname, other.id));
        final PersonProfileActivity2 activity = Robolectric.buildActivity(PersonProfileActivity2.class, intent).setup().get();

        activity.findViewById(ResourceHelper.getViewId("avatar")).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/a.png", photo.getStringExtra("url"));

        // The message button starts ChatActivity with a chatOne extra for the same player.
        activity.findViewById(ResourceHelper.getViewId("btn_message")).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.id, ((ChatOne) chat.getParcelableExtra("chatOne")).id);

        activity.findViewById(ResourceHelper.getViewId("btn_black")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        // Confirming the block finishes the profile, after which the server's blacklist page of 10
        // holds one entry.
        await(activity::isFinishing);
        assertEquals(1, ApiClient.getService().blacks("", 10).blockingFirst().data.items.size());
    }
}
