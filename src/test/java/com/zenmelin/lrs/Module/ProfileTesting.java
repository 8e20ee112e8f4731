package com.zenmelin.lrs.Module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.util.PathUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the profile, friend and settings tests: the stand-in server, a logged-in
 * session saved as the login flow saves it, and waiting for the main looper.
 */
public final class ProfileTesting {

    /**
     * Static helpers only.
     */
    private ProfileTesting() {
    }

    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        ServerUrlConfig.setServer(server.httpRoot(), server.socketPort());
        return server;
    }

    /** Logs the phone's account in at the stand-in and keeps token, secret, id and user. */
    public static StubServer.User login(StubServer server, String phone) {
        // The server issues token and secret at login; they are kept before any request needs
        // them.
        StubServer.User me = server.login(phone);
        UserSession.getInstance().setToken(me.token());
        ProfileStorageUtil.setUserSecretKey(me.secret());
        UserSession.getInstance().setUserId(me.id);
        // Signed with the token and secret just set, so it must come after them.
        UserSession.getInstance().setUser(ApiClient.getService().userDetail(me.id).blockingFirst().data.user);
        // Per-user paths, keyed by the id just logged in.
        PathUtil.getInstance().init(AppController.getAppContext(), me.id);
        return me;
    }

    /** The account as follows uid from its own device; the app keeps its own login. */
    public static void follow(StubServer.User as, String uid) {
        // The app's credentials are put back afterwards; if follow throws, the app keeps as's.
        String token = UserSession.getInstance().getToken(), secret = ProfileStorageUtil.getUserSecretKey();
        UserSession.getInstance().setToken(as.token());
        ProfileStorageUtil.setUserSecretKey(as.secret());
        ApiClient.getService().follow(uid).blockingFirst();
        UserSession.getInstance().setToken(token);
        ProfileStorageUtil.setUserSecretKey(secret);
    }

    /** Connects the app's game socket as the logged-in user, as the home screen does. */
    public static void connectSocket(StubServer.User me) throws Exception {
        // A connection an earlier test left up (another account's, or one reconnecting with a
        // cleared token) is not this login's.
        NettyFacade.reset();
        SocketManager.getInstance().connect(AppController.getAppContext(), null, me.token(), me.secret(),
                ServerUrlConfig.getInstance().getSocketUrl(), ServerUrlConfig.getInstance().getSocketPort());
        // Connected is not enough; requests need the authorized socket.
        await(NettyFacade::isAuthorized);
    }

    /**
     * Runs the main looper until the condition holds: its clock 50 ms further each turn for 10 s of
     * it, and 15 s of real time at most, as background work (uploads) takes real time.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Worked out: 200 turns of 50 ms move the looper 10 s; after that only due tasks run,
        // until 15 s of real time.
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; !condition.call() && System.currentTimeMillis() < end; i++) {
            if (i < 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // At 20 ms a turn, the 200 clock turns take at least 4 s of real time.
            Thread.sleep(20);
        }
        // Checked once more, so a timeout fails here with the condition's last value.
        assertTrue(condition.call());
    }
}
