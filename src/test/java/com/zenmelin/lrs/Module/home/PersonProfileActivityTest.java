/*
 * Robolectric tests for PersonProfileActivity, opened the way the add-friend search opens it:
 * PersonProfileActivity.start runs with server details, and the Intent it starts is replayed. One
 * test checks the summed record rows, follow and unfollow through the button tag and the server,
 * and a confirmed block. The other checks that one's own profile hides follow and offers editing.
 */
package com.zenmelin.lrs.Module.home;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.main.EditProfileActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonProfileActivityTest {

    private static int id(String name) {
        return ResourceHelper.getViewId(name);
    }

    /** Opens the profile as the add-friend search does, with the details the server returned. */
    private static PersonProfileActivity open(String userId) {
        // A bare host Activity is enough to call start; the Intent it records is then built into
        // the profile screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonProfileActivity.start(host, ApiClient.getService().userDetail(userId).blockingFirst().data);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PersonProfileActivity.class, intent).setup().get();
    }

    /** The record rows sum both modes; follow and unfollow reach the server; a confirmed block closes it. */
    @Test
    public void recordFollowUnfollowAndBlock() throws Exception {
        StubServer server = ProfileTesting.server();
        StubServer.User other = server.login("13900005401");
        // Standard 5 wins 2 losses, enter 3 wins 1 loss.
        other.standardWin = 5;
        other.standardLost = 2;
        other.enterWin = 3;
        other.enterLost = 1;
        ProfileTesting.login(server, "13900005402");
        PersonProfileActivity activity = open(other.id);

        RecyclerView records = activity.findViewById(id("recyclerView"));
        // measure(0, 0) and a fixed layout bind the record rows so findViewByPosition can find row
        // 1, the total row.
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        View total = records.getLayoutManager().findViewByPosition(1);
        // Totals add both modes: games 5+2+3+1 = 11, wins 5+3 = 8.
        assertEquals("11", ((TextView) total.findViewById(id("tv_total"))).getText().toString());
        assertEquals("8", ((TextView) total.findViewById(id("tv_total_win"))).getText().toString());

        final TextView follow = activity.findViewById(id("btn_follow"));
        follow.performClick();
        // The tag becomes 1 once the follow has gone through, and the server then reports relation
        // 1.
        await(() -> Integer.valueOf(1).equals(follow.getTag()));
        assertEquals(ResourceHelper.getString("followed"), follow.getText().toString());
        assertEquals(1, ApiClient.getService().userDetail(other.id).blockingFirst().data.user.relation);
        follow.performClick();
        // The second click unfollows, and the tag and the server both return to 0.
        await(() -> Integer.valueOf(0).equals(follow.getTag()));
        assertEquals(0, ApiClient.getService().userDetail(other.id).blockingFirst().data.user.relation);

        activity.findViewById(id("btn_black")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btn_sure")).performClick();
        await(activity::isFinishing);
        // The blocked player is the first entry on the server's blacklist.
        assertEquals(other.id, ApiClient.getService().blacks("", 10).blockingFirst().data.items.get(0).id);
    }

    /** One's own profile offers edit instead of follow, message and block. */
    @Test
    public void ownProfileOpensEditing() throws Exception {
        // Logging in and opening the profile with the same id makes it one's own.
        StubServer.User me = ProfileTesting.login(ProfileTesting.server(), "13900005403");
        PersonProfileActivity activity = open(me.id);
        // The follow button is GONE on one's own profile, and btn_edit starts EditProfileActivity.
        assertEquals(View.GONE, activity.findViewById(id("btn_follow")).getVisibility());
        activity.findViewById(id("btn_edit")).performClick();
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
