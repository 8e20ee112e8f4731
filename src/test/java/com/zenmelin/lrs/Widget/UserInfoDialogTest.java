/*
 * Drives the player card in a ready room from the owner's side. The test logs in, creates a
 * nine-player single game with audio, and has the stub server seat a second user at number 2. It
 * then opens that player's card three times through the owner's long-press menu: once to follow,
 * once to report, and once to open the avatar as a photo. Each card is read fresh from the room
 * after the profile button is clicked.
 */
package com.zenmelin.lrs.Widget;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Module.basic.PhotoViewActivity;
import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.Module.game.wolf.base.RoomReadyActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player card, as the room owner opens it from a seated player's menu. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

    private RoomReadyActivity room;

    /**
     * Opens a card the way the owner does: long-press the seat and idle the main looper so the
     * owner menu is shown. It then clicks that menu's profile button and returns the dialog the
     * room now holds as playerInfoDialog.
     */
    private UserInfoDialog card(int seat) {
        room.onPlayerViewLongPress(room.getPlayerView(seat));
        shadowOf(Looper.getMainLooper()).idle();
        room.homeownerDialog.getView().findViewById(ResourceHelper.getViewId("btn_profile")).performClick();
        return room.playerInfoDialog;
    }

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    @Test
    public void followReportAndPhoto() throws Exception {
        StubServer.User me = RoomTesting.login();
        StubServer.User other = RoomTesting.server().login("13900005501");
        Room.SRoomInfo info = RoomTesting.createRoom(Defined.GameType.SINGLE, Defined.NumType.NINE, Defined.MediaType.AUDIO);
        room = RoomTesting.open(info);
        // Protocol 4104 carries an SJoinRoom that seats the other user at number 2. The test waits
        // until the room reports a player in that seat before opening any card.
        RoomTesting.push(me.id, 4104, Room.SJoinRoom.newBuilder().setRoomNo(info.getRoomNo()).setNumber(2)
                .setUserId(other.id).setNickName(other.nickname).setAvatar("http://127.0.0.1:1/b.png").setOnline(true).build());
        await(() -> room.getSeatPlayer(2) != null);

        final UserInfoDialog follow = card(2);
        // The follow button is clicked only once its tag has been set.
        await(() -> follow.findViewById(ResourceHelper.getViewId("btn_follow")).getTag() != null);
        follow.findViewById(ResourceHelper.getViewId("btn_follow")).performClick();
        await(() -> !follow.isShowing());
        // The follow is checked on the server's side: the other user's detail, fetched through the
        // API, must show relation 1.
        assertEquals(1, ApiClient.getService().userDetail(other.id).blockingFirst().data.user.relation);
        // Clears recorded toasts so the report check below reads only the report's toast.
        ShadowToast.reset();

        final UserInfoDialog report = card(2);
        report.findViewById(ResourceHelper.getViewId("btn_report")).performClick();
        // The server takes the report only for a player it knows, and the card says so.
        await(() -> !report.isShowing());
        assertEquals("success", ShadowToast.getTextOfLatestToast());

        card(2).findViewById(ResourceHelper.getViewId("avatar")).performClick();
        Intent photo = shadowOf(room).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/b.png", photo.getStringExtra("url"));
    }
}
