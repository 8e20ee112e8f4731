/*
 * Checks which screen RoomRouter.open starts for each room kind. A minimal SRoomInfo is built for
 * each (gameType, numType, mediaType) triple, opened from a plain activity, and the started
 * intent's target class and roomInfo extra are compared. A triple outside the table starts nothing
 * and shows a toast.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenmelin.lrs.Module.game.wolf.video.DIGameVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.DISixGameVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.NineLrsVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.NineRandomVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.NineWHVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.SixVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.TwelveLrsVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.voice.NineLrsVoiceRoom;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomRouterTest {

    /**
     * The room number joins the three codes; for example, 1, 12, 0 gives "1001120", and each kind
     * in the table gets a distinct number.
     */
    private static Room.SRoomInfo room(int gameType, int numType, int mediaType) {
        return Room.SRoomInfo.newBuilder().setRoomNo("100" + gameType + numType + mediaType)
                .setGameType(Defined.GameType.forNumber(gameType)).setNumType(Defined.NumType.forNumber(numType))
                .setMediaType(Defined.MediaType.forNumber(mediaType)).build();
    }

    /** Each "gameType_numType_mediaType" of Defined.proto opens its own screen with the room info. */
    @Test
    public void opensTheScreenOfEachRoomKind() {
        Object[][] kinds = {
                {1, 9, 0, NineLrsVideoRoom.class}, {1, 9, 1, NineLrsVoiceRoom.class}, {1, 6, 0, SixVideoRoom.class},
                {1, 12, 0, TwelveLrsVideoRoom.class}, {2, 3, 0, DIGameVideoRoom.class}, {2, 6, 0, DISixGameVideoRoom.class},
                {4, 9, 0, NineRandomVideoRoom.class}, {3, 9, 0, NineWHVideoRoom.class}};
        // One host serves all kinds; each loop takes the next started intent off its queue, so
        // every open is matched to its own row.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] kind : kinds) {
            Room.SRoomInfo info = room((Integer) kind[0], (Integer) kind[1], (Integer) kind[2]);
            new RoomRouter().open(home, info);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) kind[3]).getName(), started.getComponent().getClassName());
            // The extra must equal the built info, so the router passes the room info on as given.
            assertEquals(info, started.getSerializableExtra("roomInfo"));
        }
    }

    @Test
    public void anUnknownRoomKindOpensNothing() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // 9-, 6- and 12-seat game type 1 rooms are in the table, but 3 seats is not, so no screen
        // should open.
        new RoomRouter().open(home, room(1, 3, 1));
        // Runs pending main-thread work before the intent and toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The exact toast text is compared.
        assertEquals("未找到的房间类型", ShadowToast.getTextOfLatestToast());
    }
}
