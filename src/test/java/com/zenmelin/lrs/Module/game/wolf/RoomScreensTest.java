/*
 * Creates one room of each listed game type, player count and media type through RoomTesting and
 * opens its ready screen. For each room it checks that the logged-in user sits in seat 1 and that,
 * of the twelve seat views, exactly those past the mode's count show as locked. It then closes the
 * screen and checks that SdkManager's observers list no longer holds it.
 */
package com.zenmelin.lrs.Module.game.wolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.game.wolf.base.RoomReadyActivity;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined.GameType;
import com.zenmelin.wolf.common.protocol.Defined.MediaType;
import com.zenmelin.wolf.common.protocol.Defined.NumType;
import com.zenmelin.wolf.common.protocol.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Every kind of room the server makes opens on its screen with the seats its mode uses. */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

    @After
    public void tearDown() throws Exception {
        // Closes any room screen left open when an assertion stops the loop partway.
        RoomTesting.closeAll();
    }

    @Test
    public void eachRoomKindOpensWithItsOwnerSeatedAndTheUnusedSeatsLocked() throws Exception {
        StubServer.User me = RoomTesting.login();
        // Each row gives game type, player count, media type and the number of usable seats; for
        // DOUBLE with THREE, seats 4 to 12 must show locked.
        Object[][] kinds = {
                {GameType.SINGLE, NumType.NINE, MediaType.AUDIO, 9}, {GameType.SINGLE, NumType.NINE, MediaType.VIDEO, 9},
                {GameType.SINGLE, NumType.SIX, MediaType.VIDEO, 6}, {GameType.SINGLE, NumType.TWELVE, MediaType.VIDEO, 12},
                {GameType.DOUBLE, NumType.THREE, MediaType.VIDEO, 3}, {GameType.DOUBLE, NumType.SIX, MediaType.VIDEO, 6},
                {GameType.RANDOM, NumType.NINE, MediaType.VIDEO, 9}, {GameType.WOLF_HUNTER, NumType.NINE, MediaType.VIDEO, 9}};
        for (Object[] kind : kinds) {
            Room.SRoomInfo info = RoomTesting.createRoom((GameType) kind[0], (NumType) kind[1], (MediaType) kind[2]);
            RoomReadyActivity room = RoomTesting.open(info);
            // Joins the three enum names into a label, so a failure names the room kind.
            String name = kind[0] + "_" + kind[1] + "_" + kind[2];
            assertEquals(name, me.nickname, room.getSeatPlayer(1).nickName);
            assertEquals(name, 1, room.getSelfNum());
            int seats = (Integer) kind[3];
            // All twelve seat views are checked whatever the mode, since a 12-player room uses
            // every one.
            for (int seat = 1; seat <= 12; seat++) {
                assertEquals(name + " seat " + seat, seat > seats, room.getPlayerView(seat).isLockedShown());
            }
            // Closing inside the loop means each kind is opened with no other room screen still
            // up.
            RoomTesting.closeAll();
            // A closed room screen no longer observes the SDK.
            Field observers = SdkManager.class.getDeclaredField("observers");
            observers.setAccessible(true);
            assertFalse(name, ((List<?>) observers.get(SdkManager.getInstance())).contains(room));
        }
    }
}
