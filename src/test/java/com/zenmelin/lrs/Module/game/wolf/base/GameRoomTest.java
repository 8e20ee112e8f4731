/*
 * Exercises the pre-game room screen against the server. setUp logs in an account, creates a
 * nine-seat audio room under it, and opens that room's screen. Tests then drive the screen in two
 * ways: they push server messages to the account and poll the screen with await, or they click
 * views and read back the requests the account sent with sent and last. The Callable helpers
 * seatShows and barState wrap screen checks so await can repeat them until the screen catches up.
 * The fields me, info and room are rebuilt before every test, and tearDown closes the opened
 * rooms.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.chatShows;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.last;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.push;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.lrs.Module.game.wolf.voice.NineLrsVoiceRoom;
import com.zenmelin.lrs.Module.home.UserGuideActivity;
import com.zenmelin.lrs.Widget.UserInfoDialog;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** A nine-seat voice room that the app's account created on the stand-in server, before the game. */
@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

    /**
     * Logged-in account whose id addresses every push and every sent/last lookup; its nickname is
     * expected in seat 1 of the created room.
     */
    private StubServer.User me;
    /**
     * Snapshot returned at creation; outgoing requests are checked against its room number, and
     * the seating tests rewrite it with toBuilder before pushing it back.
     */
    private Room.SRoomInfo info;
    private NineLrsVoiceRoom room;

    @Before
    public void setUp() throws Exception {
        // Login comes first, and the room created after it shows this account as owner in seat 1,
        // as the first test checks.
        me = RoomTesting.login();
        info = RoomTesting.createRoom(Defined.GameType.SINGLE, Defined.NumType.NINE, Defined.MediaType.AUDIO);
        // Opens the screen for the snapshot; every test reads and clicks through this one
        // instance.
        room = RoomTesting.open(info);
    }

    /**
     * Reads a seat's nickname label; an empty seat reads as the empty_location string rather than
     * blank text.
     */
    private static String nickname(PlayerView seat) {
        return ((TextView) seat.findViewById(ResourceHelper.getViewId("tv_nickname"))).getText().toString();
    }

    /**
     * Finds a bottom-bar button by resource name; what the same button does depends on the bar's
     * current state number.
     */
    private View bar(String id) {
        return room.bottomBar.findViewById(ResourceHelper.getViewId(id));
    }

    /**
     * Pushes a join notice to this account as if another user took the seat, with an empty avatar
     * and the online flag set for every caller.
     */
    private void pushJoin(int seat, String userId, String nickname) throws Exception {
        push(me.id, 4104, Room.SJoinRoom.newBuilder().setRoomNo(info.getRoomNo()).setNumber(seat).setUserId(userId)
                .setNickName(nickname).setAvatar("").setOnline(true).build());
    }

    /**
     * Compares on each call, so await can repeat it until a pushed join, snapshot or move reaches
     * the seat's label.
     */
    private Callable<Boolean> seatShows(final int seat, final String nickname) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return nickname.equals(nickname(room.getPlayerView(seat)));
            }
        };
    }

    /**
     * Exact match on the bar's state number; used where a click changes the state without the test
     * asserting it at once.
     */
    private Callable<Boolean> barState(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return room.bottomBar.getCurrentState() == state;
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        // Closes every room the helper opened so the next test starts without a leftover screen.
        RoomTesting.closeAll();
    }

    @Test
    public void seatsShowTheOwnerAndWhoJoins() throws Exception {
        assertEquals(me.nickname, nickname(room.getPlayerView(1)));
        assertTrue(room.getSeatPlayer(1).master);
        assertEquals(ResourceHelper.getString("empty_location"), nickname(room.getPlayerView(2)));
        // A nine-seat room locks the three seats above nine.
        assertFalse(room.getPlayerView(9).isLockedShown());
        // Seat 9 unlocked and seats 10 and 12 locked show the lock starting just above the room's
        // size.
        assertTrue(room.getPlayerView(10).isLockedShown() && room.getPlayerView(12).isLockedShown());

        // Bob here is a literal id rather than a logged-in account; only his seat label and chat
        // line are checked.
        pushJoin(3, "9003", "Bob");
        await(seatShows(3, "Bob"));
        // The chat line is built from the nickname carried in the join push.
        await(chatShows(room, "Bob joined the room"));
    }

    @Test
    public void theOwnerStartsTheGame() throws Exception {
        // The owner's bar before the start is state 0, where the left-centre button starts the
        // game.
        assertEquals(0, room.bottomBar.getCurrentState());
        bar("btn_center_left").performClick();
        // Confirms that the start request left the client with this room's number; it does not
        // check that a game began.
        assertEquals(info.getRoomNo(), sent(me.id, Room.CGameStart.class).getRoomNo());
    }

    @Test
    public void aPlayerGetsReadyAndCancels() throws Exception {
        // The server seats the app's player as seat 2 of Bob's room.
        push(me.id, 4101, info.toBuilder().clearPlayers().setYourNumber(2)
                .addPlayers(Room.SRoomInfo.Player.newBuilder().setNumber(1).setUserId("9001").setNickName("Bob").setMaster(true))
                .addPlayers(Room.SRoomInfo.Player.newBuilder().setNumber(2).setUserId(me.id).setNickName(me.nickname))
                .build());
        // The pushed snapshot replaces all players, so Bob becomes owner in seat 1 and this
        // account is a plain player in seat 2.
        await(seatShows(1, "Bob"));
        // A seated non-owner gets state 2, where the same left-centre button sends a ready.
        assertEquals(2, room.bottomBar.getCurrentState());

        bar("btn_center_left").performClick();
        assertEquals(Room.CReadyOne.Action.READY, sent(me.id, Room.CReadyOne.class).getAction());
        // After ready the bar moves to 5; pressing the button there sends a cancel and returns the
        // bar to 2.
        await(barState(5));
        bar("btn_center_left").performClick();
        await(barState(2));
        // last gives the CANCEL here while sent gave the READY, so the two reads see the two
        // requests in the order they went out.
        assertEquals(Room.CReadyOne.Action.CANCEL, last(me.id, Room.CReadyOne.class).getAction());
    }

    @Test
    public void aSnapshotWithoutASeatMakesTheOwnerAWatcher() throws Exception {
        // Your number 0 with only Bob listed leaves this account without a seat, so it reads self
        // number 0 and shows the watcher bar, state 25.
        push(me.id, 4101, info.toBuilder().clearPlayers().setYourNumber(0)
                .addPlayers(Room.SRoomInfo.Player.newBuilder().setNumber(1).setUserId("9001").setNickName("Bob").setMaster(true))
                .build());
        await(seatShows(1, "Bob"));
        assertEquals(0, room.getSelfNum());
        assertEquals(25, room.bottomBar.getCurrentState());
    }

    @Test
    public void chatSendsALineAndShowsOthersLines() throws Exception {
        // onSend is called with a null view; its return reports whether the line went out, true
        // here and false for the blank line below.
        assertTrue(room.onSend(null, "hello all"));
        Room.CRoomMessage line = sent(me.id, Room.CRoomMessage.class);
        assertEquals(info.getRoomNo(), line.getRoomNo());
        assertEquals("hello all", line.getText());
        // The server passes the line on to the room, the sender included.
        await(chatShows(room, "hello all"));

        // A line from seat 3 under another nickname; only its text is looked for in the chat.
        push(me.id, 4103, Room.SRoomMessage.newBuilder().setRoomNo(info.getRoomNo()).setNumber(3)
                .setNickname("Bob").setText("hi there").build());
        await(chatShows(room, "hi there"));
        // A blank line is not sent.
        assertFalse(room.onSend(null, "  "));
    }

    @Test
    public void sittingElsewhereMovesTheSeatAndStandingUpWatches() throws Exception {
        // Long-pressing empty seat 5 as the seated owner sends a move; the true return means the
        // press was handled.
        assertTrue(room.onPlayerViewLongPress(room.getPlayerView(5)));
        assertEquals(5, sent(me.id, Room.CChangePosition.class).getToNum());
        await(seatShows(5, me.nickname));
        // After the move seat 1 reads as empty again, so the old seat is cleared rather than
        // duplicated.
        assertEquals(ResourceHelper.getString("empty_location"), nickname(room.getPlayerView(1)));
        assertEquals(5, room.getSelfNum());

        // Seated at 5, the right-centre button stands up: a move to seat 0 goes out and the bar
        // becomes the watcher state 25.
        bar("btn_center_right").performClick();
        await(barState(25));
        assertEquals(0, last(me.id, Room.CChangePosition.class).getToNum());
        assertEquals(0, room.getSelfNum());
    }

    @Test
    public void pressingASeatPlaysTheButtonSoundUnpackedFromTheGameMusic() throws Exception {
        // The app unpacks game_music.zip when it starts; the room screen then registers the sounds.
        await(new Callable<Boolean>() {
            // Polls MusicManager's private primaryTracks by reflection until key 8 is filled,
            // because the sounds are unpacked and registered after the room opens.
            public Boolean call() {
                SparseArray<?> tracks = ReflectionHelpers.getField(MusicManager.getInstance(), "primaryTracks");
                return tracks != null && tracks.get(8) != null;
            }
        });
        SparseArray<?> tracks = ReflectionHelpers.getField(MusicManager.getInstance(), "primaryTracks");
        // The entry at key 8 must point at the unpacked button.m4a, and the file must exist on
        // disk.
        String button = ReflectionHelpers.getField(tracks.get(8), "path");
        assertTrue(button.endsWith("game_music/button.m4a") && new File(button).isFile());

        room.onPlayerViewLongPress(room.getPlayerView(4));
        SoundPool pool = ReflectionHelpers.getField(MusicManager.getInstance(), "primaryPool");
        SoundPool other = ReflectionHelpers.getField(MusicManager.getInstance(), "secondaryPool");
        // Either pool passes, so the check holds whichever pool the manager plays the path from.
        assertTrue(shadowOf(pool).wasPathPlayed(button) || shadowOf(other).wasPathPlayed(button));
    }

    @Test
    public void theOwnerKicksAPlayerAndChangesThePassword() throws Exception {
        // Unlike the literal id in the first test, Bob is a logged-in account here; his id goes
        // into the join push.
        StubServer.User bob = RoomTesting.server().login("13900000103");
        pushJoin(3, bob.id, "Bob");
        await(seatShows(3, "Bob"));
        // The owner's menu of the seat opens the player's card, then kicks the player.
        assertTrue(room.onPlayerViewLongPress(room.getPlayerView(3)));
        // Runs queued main-thread work so the owner's seat menu exists before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        room.homeownerDialog.getView().findViewById(ResourceHelper.getViewId("btn_profile")).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        // The card is found as the latest dialog and must be a showing UserInfoDialog that carries
        // Bob's nickname.
        assertTrue(card instanceof UserInfoDialog && card.isShowing());
        assertEquals("Bob", ((TextView) card.findViewById(ResourceHelper.getViewId("nickname"))).getText().toString());
        card.dismiss();
        // A second long press and looper idle reopen the menu for the kick.
        assertTrue(room.onPlayerViewLongPress(room.getPlayerView(3)));
        shadowOf(Looper.getMainLooper()).idle();
        room.homeownerDialog.getView().findViewById(ResourceHelper.getViewId("btn_kick")).performClick();
        // The kick names the seat number, 3, not Bob's user id.
        assertEquals(3, sent(me.id, Room.CRoomKick.class).getNumber());

        room.settingsButton.performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(ResourceHelper.getViewId("et_password"))).setText("2468");
        // One confirm is expected to send the typed password, post the password_changed chat line,
        // show the success toast and update the screen's password field.
        settings.findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        assertEquals("2468", sent(me.id, Room.CRoomPwd.class).getPwd());
        await(chatShows(room, ResourceHelper.getString("password_changed")));
        assertTrue(ShadowToast.showedToast(ResourceHelper.getString("password_change_success")));
        assertEquals("2468", room.password);
    }

    @Test
    public void watchersInviteAndHelpOpenFromTheRoom() throws Exception {
        ((RoomReadyActivity) room).headerBroadView.findViewById(ResourceHelper.getViewId("watcherView")).performClick();
        // Opening the watcher list asks for the first page, start index 0, of this room.
        Room.CViewerInfo page = sent(me.id, Room.CViewerInfo.class);
        assertEquals(info.getRoomNo(), page.getRoomNo());
        assertEquals(0, page.getViewerStartIndex());

        room.inviteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded is checked only after idling, once the invite dialog's pending show has run.
        assertTrue(room.inviteDialog.isAdded());

        room.helpButton.performClick();
        // The guide launch is read from the application's queue of started activities.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), help.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against the expected 1.
        assertEquals(1, help.getIntExtra("gameType", 0));
    }

    @Test
    public void leavingSendsTheLeaveAndCloses() throws Exception {
        // Back press only raises the exit dialog; its sure button sends the leave and finishes the
        // screen.
        room.onBackPressed();
        room.exitDialog.findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        assertEquals(info.getRoomNo(), sent(me.id, Room.CLeaveRoom.class).getRoomNo());
        assertTrue(room.isFinishing());
    }

    @Test
    public void theServerPuttingThePlayerOutClosesTheRoom() throws Exception {
        // A leave notice naming seat 1, this account's own seat, is expected to close the screen
        // and toast you_are_out_T.
        push(me.id, 4105, Room.SLeaveRoom.newBuilder().setRoomNo(info.getRoomNo()).setLeaveNum(1).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return room.isFinishing();
            }
        });
        assertTrue(ShadowToast.showedToast(ResourceHelper.getString("you_are_out_T")));
    }

    @Test
    public void aLostConnectionClosesARoomBeforeTheGame() throws Exception {
        // Calls the presenter's login-finished callback directly while the game has not started;
        // the screen finishes at once, and the toast shows only after the looper idles.
        room.presenter.onLoginFinished();
        assertTrue(room.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(ResourceHelper.getString("connect_cut")));
        // The server has already dropped the player, so no leave is sent.
        Room.CLeaveRoom leave = last(me.id, Room.CLeaveRoom.class);
        // Passes when no leave was ever sent, or when the latest one was for another room.
        assertTrue(leave == null || !leave.getRoomNo().equals(info.getRoomNo()));
    }
}
