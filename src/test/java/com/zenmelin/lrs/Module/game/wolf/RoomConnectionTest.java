/*
 * Checks that a game-socket drop during a game keeps the room screen open, shows the disconnect
 * and reconnecting tips in its chat, and rejoins after the automatic reconnect. The game is
 * started by pushing SGameStart, and the test waits for the room's CGameConfirm. After the server
 * drops the connection, each tip is awaited in order, and the test ends once the socket is
 * authorized again and the server can push to me.
 */
package com.zenmelin.lrs.Module.game.wolf;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.chatShows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmelin.lrs.Module.game.wolf.voice.NineLrsVoiceRoom;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The game socket dropping and coming back while a room screen is in a game. */
@RunWith(RobolectricTestRunner.class)
public class RoomConnectionTest {

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    @Test
    public void aDropDuringTheGameShowsTipsAndTheReconnectRejoins() throws Exception {
        final StubServer.User me = RoomTesting.login();
        Room.SRoomInfo info = RoomTesting.createRoom(Defined.GameType.SINGLE, Defined.NumType.NINE, Defined.MediaType.AUDIO);
        final NineLrsVoiceRoom room = RoomTesting.open(info);
        RoomTesting.push(me.id, 4106, Room.SGameStart.newBuilder().setRoomNo(info.getRoomNo()).setGameId(5)
                .setYourNumber(1).addYourId(Defined.IdCard.newBuilder().setActorType(Defined.ActorType.VILLAGE).setLive(true)).build());
        // Waiting for the room's CGameConfirm means the game has started before the connection
        // drops.
        RoomTesting.sent(me.id, Room.CGameConfirm.class);

        // The network fails: the server sees the connection reset.
        assertTrue(RoomTesting.server().drop(me.id));
        await(chatShows(room, ResourceHelper.getString("disconnect_check_network")));
        await(chatShows(room, ResourceHelper.getString("is_connecting_now")));
        // A drop during the game shows tips only; it must not close the room.
        assertFalse(room.isFinishing());

        // The socket reconnects and logs in again on its own; the room tells the player.
        await(chatShows(room, ResourceHelper.getString("reconned_success_join_next")));
        // Passes once the socket is authorized again and the server accepts a push for me.id,
        // showing that the new connection is logged in under the same user.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return NettyFacade.isAuthorized() && RoomTesting.server().push(me.id, 4111,
                        Room.SViewerCount.newBuilder().setRoomNo("-").build());
            }
        });
        assertFalse(room.isFinishing());
    }
}
