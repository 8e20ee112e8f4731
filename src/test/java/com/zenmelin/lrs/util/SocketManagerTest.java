/*
 * Connects SocketManager to the shared stub server using a token the server issued. It checks that
 * login succeeds and that a pushed message reaches only the listener registered for its protocol
 * number. The login callback and both listeners are registered on AppController before connecting.
 * Their results land in fields that the polling await reads.
 */
package com.zenmelin.lrs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.protocol.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    /**
     * Slot 0 is filled by the 4103 listener and slot 1 by the 4107 listener; slot 1 must stay
     * null.
     */
    private final Resp.SResponse[] got = new Resp.SResponse[2];
    private Auth.SValidateLogin login;

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms between checks, so it waits
     * about 10 seconds at most. The final assertion makes a timeout fail the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @After
    public void disconnect() {
        // Stops the socket after each test so later tests do not inherit this connection.
        NettyFacade.stop();
    }

    /** Logs in with the token the server issued; a pushed 4103 reaches the 4103 listener only. */
    @Test
    public void logsInAndDispatchesPushByProtocolNumber() throws Exception {
        final StubServer server = StubServer.shared();
        // The socket address passed to connect is read back from ServerUrlConfig, so the stub
        // server must be set there first.
        ServerUrlConfig.setServer(server.httpRoot(), server.socketPort());
        final StubServer.User user = server.login("13900000001");
        AppController.getInstance().registerHttpActivity(new LoginCallback() {
            public void onLoginSuccess(Auth.SValidateLogin response) { login = response; }
            public void onLoginFailed() { }
            public void onLoginFinished() { }
        });
        AppController.getInstance().addRequestListener(4103, new HttpCallback() {
            public void onResponse(int key, Resp.SResponse response) { got[0] = response; }
        });
        AppController.getInstance().addRequestListener(4107, new HttpCallback() {
            public void onResponse(int key, Resp.SResponse response) { got[1] = response; }
        });

        // A connection an earlier test left up is not this login's.
        NettyFacade.reset();
        SocketManager.getInstance().connect(AppController.getAppContext(), null, user.token(), user.secret(),
                ServerUrlConfig.getInstance().getSocketUrl(), ServerUrlConfig.getInstance().getSocketPort());
        await(() -> login != null && NettyFacade.isAuthorized());

        Room.SRoomMessage pushed = Room.SRoomMessage.newBuilder().setRoomNo("100001").setNumber(3).setText("hi").build();
        assertTrue(server.push(user.id, 4103, pushed));
        await(() -> got[0] != null);
        // The push carries the message as the response's data, and parsing that data must give
        // back the same message.
        assertEquals(pushed, Room.SRoomMessage.parseFrom(got[0].getData()));
        assertNull(got[1]);
    }
}
