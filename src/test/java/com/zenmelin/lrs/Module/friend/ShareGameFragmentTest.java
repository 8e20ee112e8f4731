/*
 * Drives the share panel of a ready room's invite dialog in one test: opening the online-friend
 * list with the room number, and sharing through ShareService. RoomTesting logs in, creates and
 * opens a nine-player audio room; tearDown closes every room it opened.
 */
package com.zenmelin.lrs.Module.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.Module.game.wolf.base.RoomReadyActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Service.ShareService;
import com.zenmelin.lrs.util.ShareUtil;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The share panel of a room's invite dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareGameFragmentTest {

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    /**
     * Invite game friends opens the online friends with the room; the share makes the invite image
     * and hands it to the SDK, whose channel has no third-party share (so the button is hidden).
     */
    @Test
    public void invitesFriendsAndSharesThroughTheSdk() throws Exception {
        StubServer.User me = RoomTesting.login();
        // The home screen sets up the account's folders before any room opens.
        PathUtil.getInstance().init(AppController.getAppContext(), me.id);
        Room.SRoomInfo info = RoomTesting.createRoom(Defined.GameType.SINGLE, Defined.NumType.NINE, Defined.MediaType.AUDIO);
        RoomReadyActivity room = RoomTesting.open(info);
        room.inviteButton.performClick();
        // Runs the main looper so the dialog's fragments are attached before their views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = room.inviteDialog.getChildFragmentManager().findFragmentByTag("inviteFriend").getView();

        panel.findViewById(ResourceHelper.getViewId("friendView")).performClick();
        Intent invite = shadowOf(room).getNextStartedActivity();
        assertEquals(InviteOnlineFriendActivity.class.getName(), invite.getComponent().getClassName());
        // The online-friend screen receives the room number as the "roomNo" extra.
        assertEquals(info.getRoomNo(), invite.getStringExtra("roomNo"));

        View share = panel.findViewById(ResourceHelper.getViewId("thirdShareButton"));
        // The button is hidden, but performClick calls its click listener anyway, which starts
        // ShareService.
        assertEquals(View.GONE, share.getVisibility());
        share.performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ShareService.class.getName(), job.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built and
        // started by hand with the recorded intent.
        Robolectric.buildService(ShareService.class, job).create().startCommand(0, 1);
        // The service works in the background in real time, so ProfileTesting.await polls for the
        // toast that says the channel has no third-party share.
        ProfileTesting.await(() -> "该渠道不支持第三方分享".equals(ShadowToast.getTextOfLatestToast()));
        // The invite image is still written to the "tempShare" path even though the share itself
        // is refused.
        assertTrue(new File(ShareUtil.getSharePath("tempShare")).isFile());
    }
}
