/*
 * Checks that the online-friend list shows a friend who is online and that the Invite button asks
 * the server to invite that friend into the room. online logs the friend into the game server over
 * a plain socket of its own, so the server counts it online while the app keeps its own
 * connection. invited scans the messages the server has received from the app's user and returns
 * the first CInviteFriend, or null if there is none yet. The test polls with it until the click's
 * request has arrived.
 */
package com.zenmelin.lrs.Module.friend;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.protobuf.MessageLite;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.PacketEncoder;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.SignUtil;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class InviteOnlineFriendActivityTest {

    /** Logs the friend in on a socket of its own, so the server counts it online. */
    public static Socket online(StubServer server, StubServer.User friend) throws Exception {
        // One timestamp goes both into the message and into the string that is signed, together
        // with the friend's token and secret.
        long now = System.currentTimeMillis();
        // PacketEncoder frames the protobuf; its readable bytes are copied into an array because a
        // plain Socket writes arrays.
        ByteBuf frame = PacketEncoder.encode(Auth.CValidateLogin.newBuilder().setAccessToken(friend.token())
                .setTimestamp(now).setSign(SignUtil.sign(friend.token(), String.valueOf(now), friend.secret(), "")).build());
        byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        // A java.net.Socket instead of NettyFacade, which holds the app's own connection for me.
        // The caller closes the socket once the test is done with the friend.
        Socket socket = new Socket("127.0.0.1", server.socketPort());
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
        return socket;
    }

    private static Room.CInviteFriend invited(StubServer server, StubServer.User me) {
        for (MessageLite msg : server.received(me.id)) {
            if (msg instanceof Room.CInviteFriend) return (Room.CInviteFriend) msg;
        }
        return null;
    }

    /** The online friend is listed; "Invite" sends Room.CInviteFriend with the room and marks the row. */
    @Test
    public void invitesAnOnlineFriendIntoTheRoom() throws Exception {
        final StubServer server = ProfileTesting.server();
        // The friend is only logged in at the server; the app's session stays that of me.
        StubServer.User friend = server.login("13900006001");
        final StubServer.User me = ProfileTesting.login(server, "13900006002");
        ProfileTesting.connectSocket(me);
        // me follows the friend with the app's token; the next line has the friend follow me with
        // the friend's own token and secret, after which the app's token and secret are restored.
        ApiClient.getService().follow(friend.id).blockingFirst();
        ProfileTesting.follow(friend, me.id);
        Socket friendSocket = online(server, friend);
        // Waits until the online endpoint lists at least one user, so the activity has someone to
        // show.
        await(() -> !ApiClient.getService().online().blockingFirst().data.items.isEmpty());

        Intent intent = new Intent(AppController.getAppContext(), InviteOnlineFriendActivity.class)
                .putExtra("roomNo", "100001").putExtra("nickname", me.nickname).putExtra("password", "");
        InviteOnlineFriendActivity activity = Robolectric.buildActivity(InviteOnlineFriendActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(ResourceHelper.getViewId("recyclerView"));
        // The list fills after its own request, so this waits for a first row that has an Invite
        // button.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(ResourceHelper.getViewId("btn_invite")) != null);

        TextView invite = list.getChildAt(0).findViewById(ResourceHelper.getViewId("btn_invite"));
        invite.performClick();
        await(() -> invited(server, me) != null);
        Room.CInviteFriend sent = invited(server, me);
        assertEquals("100001", sent.getRoomNo());
        assertEquals(friend.id, sent.getUserId());
        // After sending, the row shows the "invited" text and the button is disabled, so it cannot
        // invite twice.
        assertEquals(ResourceHelper.getString("invited"), invite.getText().toString());
        assertFalse(invite.isEnabled());
        friendSocket.close();
    }
}
