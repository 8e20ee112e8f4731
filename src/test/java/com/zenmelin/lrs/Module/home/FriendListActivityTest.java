/*
 * Robolectric tests drive FriendListActivity against ProfileTesting's StubServer. Accounts are
 * made with server.login, and the app is logged in as one of them. Follows are set up through
 * ApiClient calls that block with blockingFirst, so the server state is fixed before the screen
 * opens. The activity's FollowListFragment tabs are then read through their adapters: fragment 0
 * is the following list and fragment 1 is the fans list. The tests poll with await and idle the
 * main looper so that posted UI work runs before views are read.
 */
package com.zenmelin.lrs.Module.home;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    /**
     * Resolves a view id from its resource name.
     */
    private static int id(String name) {
        return ResourceHelper.getViewId(name);
    }

    /** 25 followed players arrive in two pages of 20 and 5, in the server's order. */
    @Test
    public void followingListLoadsPageByPage() throws Exception {
        StubServer server = ProfileTesting.server();
        List<String> followed = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // Creates 25 accounts on the server and keeps their ids in creation order.
            followed.add(server.login(String.format("1390000%04d", 5100 + i)).id);
        }
        // Logging in only after the accounts exist makes this account the follower of all 25.
        ProfileTesting.login(server, "13900005001");
        for (String uid : followed) {
            // blockingFirst finishes each follow before the next one starts, so the server's order
            // matches the order of the list.
            ApiClient.getService().follow(uid).blockingFirst();
        }

        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        final FollowListFragment following = (FollowListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // 25 rows means the page of 20 and the page of 5 have both arrived.
        await(() -> following.getAdapter() != null && following.getAdapter().getData().size() == 25);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (FollowUtils.FollowUser user : following.getAdapter().getData()) {
            shown.add(user.id);
        }
        // List equality compares order, so this checks the server's ordering as well as the
        // members.
        assertEquals(followed, shown);
    }

    /** The fans tab lists who follows me and clears the new-follower badge; its icon follows back. */
    @Test
    public void fansPageClearsBadgeAndFollowsBack() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User me = server.login("13900005301");
        // The fan logs in and follows me, and then the app switches back to me.
        StubServer.User fan = ProfileTesting.login(server, "13900005302");
        ApiClient.getService().follow(me.id).blockingFirst();
        ProfileTesting.login(server, "13900005301");
        // The new-follower count is set locally to 1 so that the test can see the fans tab clear
        // it.
        ProfileStorageUtil.setNewFollowCount(1);

        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        activity.findViewById(id("btn_fans")).performClick();
        assertTrue(activity.findViewById(id("btn_fans")).isSelected());
        final FollowListFragment fans = (FollowListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // Fans are fragment 1, the tab selected by btn_fans.
        await(() -> fans.getAdapter() != null && fans.getAdapter().getData().size() == 1);
        assertEquals(fan.id, fans.getAdapter().getData().get(0).id);
        assertEquals(View.GONE, activity.findViewById(id("iv_unread")).getVisibility());
        assertEquals(0, ProfileStorageUtil.getNewFollowCount());

        // Idling lets the fans rows lay out so that findViewByPosition(0) finds a view.
        shadowOf(Looper.getMainLooper()).idle();
        fans.getRecyclerView().getLayoutManager().findViewByPosition(0).findViewById(id("relationView")).performClick();
        // Waits for the row's relation to become 2; the server is then asked and must report the
        // same value.
        await(() -> fans.getAdapter().getData().get(0).relation == 2);
        assertEquals(2, ApiClient.getService().userDetail(fan.id).blockingFirst().data.user.relation);
    }

    /** A wrong ID shows the server's message; a right one opens that player's profile. */
    @Test
    public void addFriendById() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User other = server.login("13900005201");
        ProfileTesting.login(server, "13900005202");
        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();

        activity.findViewById(id("btn_add")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(id("et_input_content"));
        // An ID the server answers with "user not exist", shown as a toast with no screen started.
        input.setText("99999999");
        dialog.findViewById(id("btn_sure")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user not exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same dialog is reused with a real ID.
        input.setText(other.id);
        dialog.findViewById(id("btn_sure")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        // The profile Intent is built into an activity to check that it shows the player's
        // nickname and "ID:" followed by the ID.
        PersonProfileActivity profileActivity = Robolectric.buildActivity(PersonProfileActivity.class, profile).setup().get();
        assertEquals(other.nickname, ((TextView) profileActivity.findViewById(id("nickname"))).getText().toString());
        assertEquals("ID:" + other.id, ((TextView) profileActivity.findViewById(id("identityView"))).getText().toString());
    }
}
