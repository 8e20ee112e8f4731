/*
 * Drives a voice room and a video room through the shared room helpers, with a second RtcEngine
 * acting as another player's phone in the channel named after the room number. Each test logs in,
 * creates and opens a room, and feeds it server pushes. It moves the main looper's clock 3 s so
 * the room joins its channel, then checks which of the app's uids the phone saw join, leave or
 * send video. The phone's lists are filled by synchronized engine callbacks and read under the
 * same lock by polling conditions. Each test leaves the channel itself, and tearDown closes the
 * room screens.
 */
package com.zenmelin.lrs.Module.game.wolf;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Module.game.wolf.video.NineLrsVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.voice.NineLrsVoiceRoom;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The voice/video channel of a room screen, met by another player's phone in the same channel. */
@RunWith(RobolectricTestRunner.class)
public class RoomVoiceTest {

    /** Another phone's engine; keeps the uids it saw join, go offline and send their first video. */
    private static class Phone extends IRtcEngineEventHandler {
        /**
         * Uids this engine reported as joined; written only in the synchronized callback and read
         * in saw under the same Phone lock.
         */
        final List<Integer> joined = new ArrayList<>();
        /**
         * Uids reported offline; the tests read it to see the app's player leave the channel after
         * the talk button is released or a speech ends.
         */
        final List<Integer> offline = new ArrayList<>();
        /**
         * Uids whose first video frame this engine decoded; only the video test reads it.
         */
        final List<Integer> videos = new ArrayList<>();
        final RtcEngine engine;

        /**
         * Joins at once on construction, so the channel must be the room number the room uses and
         * the uid must match a seated user id, e.g. 9003 for Bob in seat 3.
         */
        Phone(String channel, int uid) throws Exception {
            // This Phone is passed as the event handler, so the engine's callbacks below fill its
            // lists.
            engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "phone", this);
            engine.setChannelProfile(1);
            engine.enableVideo();
            engine.setClientRole(1);
            // Joins with no token and empty extra info under the fixed uid, so the room can map
            // the talker to a seat.
            engine.joinChannel(null, channel, "", uid);
        }

        @Override
        public synchronized void onUserJoined(int uid, int elapsed) {
            joined.add(uid);
        }

        @Override
        public synchronized void onUserOffline(int uid, int reason) {
            offline.add(uid);
        }

        @Override
        public synchronized void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            videos.add(uid);
        }

        /**
         * Condition for await, or for a direct call as an assertion: true once uid is in the given
         * list, checked under the lock the callbacks append under.
         */
        Callable<Boolean> saw(final List<Integer> uids, final int uid) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    synchronized (Phone.this) {
                        return uids.contains(uid);
                    }
                }
            };
        }
    }

    /**
     * Dispatches one touch at (5, 5) with the current uptime as both down and event time; a held
     * press is an ACTION_DOWN followed later by an ACTION_UP on the same view.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Besides destroying the room screens, this waits until the socket is back online on the
        // home server, so the next test's login finds it up.
        RoomTesting.closeAll();
    }

    @Test
    public void joinsTheChannelShowsWhoTalksAndTalksWhileTheButtonIsHeld() throws Exception {
        StubServer.User me = RoomTesting.login();
        Room.SRoomInfo info = RoomTesting.createRoom(Defined.GameType.SINGLE, Defined.NumType.NINE, Defined.MediaType.AUDIO);
        final NineLrsVoiceRoom room = RoomTesting.open(info);
        // Seats Bob, user 9003, at seat 3, so the uid his phone joins with below has a seat view
        // to show his voice on.
        RoomTesting.push(me.id, 4104, Room.SJoinRoom.newBuilder().setRoomNo(info.getRoomNo()).setNumber(3)
                .setUserId("9003").setNickName("Bob").setAvatar("").setOnline(true).build());
        // The join is handled on the main thread; the clock is only moved once seat 3 holds a
        // player.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return room.getSeatPlayer(3) != null;
            }
        });
        // Nothing measures the network here, so the room joins its channel when its 3 s wait ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Bob's phone joins the room's channel and talks: his seat shows his voice.
        Phone bob = new Phone(info.getRoomNo(), 9003);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return room.getPlayerView(3).isVoiceInputShown();
            }
        });

        // The app's player is heard only while the talk button is held.
        int myUid = Integer.parseInt(me.id);
        // Before any press the app's uid, its user id as a number, has not joined the channel, so
        // the later join comes from holding the button.
        assertFalse(bob.saw(bob.joined, myUid).call());
        View talk = room.bottomBar.findViewById(ResourceHelper.getViewId("btn_center"));
        touch(talk, MotionEvent.ACTION_DOWN);
        // Holding the button brings the app's player into the channel; releasing it takes it out
        // again, seen by Bob's phone as offline.
        await(bob.saw(bob.joined, myUid));
        touch(talk, MotionEvent.ACTION_UP);
        await(bob.saw(bob.offline, myUid));
        bob.engine.leaveChannel();
    }

    @Test
    public void aVideoGameSpeakerIsSeenAndHeardUntilTheSpeechEnds() throws Exception {
        StubServer.User me = RoomTesting.login();
        Room.SRoomInfo info = RoomTesting.createRoom(Defined.GameType.SINGLE, Defined.NumType.NINE, Defined.MediaType.VIDEO);
        NineLrsVideoRoom room = RoomTesting.open(info);
        // Starts game 6 with the app's player in seat 1 as a living villager; the room answers
        // with CGameConfirm, which is awaited before the clock moves.
        RoomTesting.push(me.id, 4106, Room.SGameStart.newBuilder().setRoomNo(info.getRoomNo()).setGameId(6)
                .setYourNumber(1).addYourId(Defined.IdCard.newBuilder().setActorType(Defined.ActorType.VILLAGE).setLive(true)).build());
        RoomTesting.sent(me.id, Room.CGameConfirm.class);
        // Moves past the room's 3 s wait so it joins the channel before Bob's phone does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Phone bob = new Phone(info.getRoomNo(), 9003);
        int myUid = Integer.parseInt(me.id);

        // The server gives the app's player the word: the others see and hear the speaker.
        long now = AppController.getInstance().getServerTime();
        // Gives the floor to the app's player for the day with 30 s counted from the server's
        // clock; Bob's phone must then see it both join and send a first decoded frame.
        RoomTesting.push(me.id, 3101, Game.SGameAction.newBuilder().setGameId(6).setActionType(Defined.ActionType.SPEAK)
                .setDayNum(1).setNight(false).setEndTime(now + 30000).build());
        await(bob.saw(bob.joined, myUid));
        await(bob.saw(bob.videos, myUid));
        // The room's own video surface is shown while its player speaks.
        assertEquals(View.VISIBLE, room.videoSurface.getVisibility());

        // The speech ends: the speaker goes off the air.
        RoomTesting.push(me.id, 3108, Game.SActionFinished.newBuilder().setGameId(6).setActionType(Defined.ActionType.SPEAK).build());
        // Finishing the speak step takes the app's player off the channel.
        await(bob.saw(bob.offline, myUid));
        bob.engine.leaveChannel();
    }
}
