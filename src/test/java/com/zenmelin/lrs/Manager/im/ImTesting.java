package com.zenmelin.lrs.Manager.im;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.model.Envelope;
import com.zenmelin.lrs.Manager.im.db.model.RemoteMessage;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.util.HSON;

import org.robolectric.util.ReflectionHelpers;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Accounts of the stand-in servers for the chat tests: the app's own and other devices'. */
public final class ImTesting {
    /**
     * Numbers stay unique within the run, as the server keeps every account; the first gives
     * "01090000001".
     */
    private static int phones;

    /**
     * Points the app at the shared server on every call, so whichever helper runs first sets it.
     */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        ServerUrlConfig.setServer(server.httpRoot(), server.socketPort());
        return server;
    }

    /** A new account of the game server (the server outlives each test). */
    public static StubServer.User newAccount() throws Exception {
        return server().login(String.format("0109%07d", ++phones));
    }

    /** Logs the app in as a new account of the game server, then into chat as AgoraImManager does. */
    public static StubServer.User loginApp() throws Exception {
        // What an earlier test left: a chat login under another account, and the database it
        // opened (of another user, in that test's data directory).
        if (AgoraImManager.getInstance().isLoggedIn()) logoutApp();
        // Without this the next query reuses the earlier user's database.
        ReflectionHelpers.setStaticField(AGDatabase.class, "instance", null);
        StubServer.User me = newAccount();
        User user = new User();
        user.id = me.id;
        user.nickname = me.nickname;
        UserSession.getInstance().setUser(user);
        UserSession.getInstance().setToken(me.token());
        UserSession.getInstance().setUserId(me.id);
        // The chat account is the user id with the "agora-" prefix.
        UserSession.getInstance().setAccount("agora-" + me.id);
        ProfileStorageUtil.setUserSecretKey(me.secret());
        AgoraImManager.getInstance().autoLogin();
        await(() -> AgoraImManager.getInstance().isLoggedIn());
        // The login fetches the black list on the chat thread; let it finish.
        drain();
        return me;
    }

    /**
     * Lets the chat thread finish what it has queued, then the main thread handle what that
     * handed to it (a received message is stored first, then dispatched to the open screens).
     */
    public static void drain() throws Exception {
        // A marker task completes once what was queued before it has run; a second round also
        // covers work queued by the first round's tasks.
        for (int i = 0; i < 2; i++) {
            FutureTask<Void> idle = new FutureTask<>(() -> { }, null);
            AsyncExecutor.getExecutor().execute(idle);
            idle.get();
        }
        // Then the main thread runs what the chat thread handed to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void logoutApp() throws Exception {
        AgoraImManager.getInstance().logout();
        await(() -> !AgoraImManager.getInstance().isLoggedIn());
    }

    /** Runs c on a worker thread, as Room allows no queries on the main thread. */
    public static <T> T db(Callable<T> c) throws Exception {
        // A new thread each call; an exception in c comes back from get() and fails the test.
        FutureTask<T> task = new FutureTask<>(c);
        new Thread(task).start();
        return task.get();
    }

    public static int unread() throws Exception {
        return db(() -> AGDatabase.getInstance().getConversationDao().countUnread());
    }

    /** Runs the main looper, its clock 50 ms further each turn, until cond holds (5 s at most). */
    public static void await(Callable<Boolean> cond) throws Exception {
        // Real time limits the wait; the looper's clock moves 50 ms a turn, so a post delayed 1 s
        // runs after 20 turns.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Gives the chat and signaling threads real time to work.
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another device: its own signaling client, logged in under account; records its callbacks. */
    public static class Peer {
        public final String account;
        final List<Object[]> events = new ArrayList<>();
        final AgoraAPIOnlySignal signal;

        public Peer(String account, String nickname) throws Exception {
            this.account = account;
            String appId = ResourceHelper.getString("ag_app_id");
            signal = AgoraAPIOnlySignal.getInstance(AppController.getAppContext(), appId);
            // Every callback is recorded as its name followed by its arguments, whatever the
            // method.
            signal.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{IAgoraAPI.ICallBack.class}, (proxy, method, args) -> {
                        // A callback without parameters gets null for args.
                        List<Object> event = new ArrayList<>(Arrays.asList(args == null ? new Object[0] : args));
                        event.add(0, method.getName());
                        // Callbacks come on the client's thread while the test thread reads the
                        // list.
                        synchronized (events) {
                            events.add(event.toArray());
                        }
                        return null;
                    }));
            signal.login2(appId, account, "t", 0, null, 20, 10);
            await(has("onLoginSuccess"));
            // Set after login succeeds; the app reads this attribute as the peer's name.
            signal.setAttr("nickname", nickname);
        }

        /** Holds once a callback named name has come with these leading arguments. */
        public Callable<Boolean> has(String name, Object... args) {
            return () -> {
                synchronized (events) {
                    // Compares only the first args.length arguments after the name; has(name) with
                    // no args matches any event of that name.
                    return events.stream().anyMatch(e -> e[0].equals(name)
                            && Arrays.asList(e).subList(1, 1 + args.length).equals(Arrays.asList(args)));
                }
            };
        }

        /** Sends a chat message as the app does, stamped at time. */
        public void send(String to, String text, long time) {
            // The message id is recipient plus time, e.g. "u1" at 1000 gives "u11000"; two sends
            // to one user at one time share an id.
            Envelope<RemoteMessage> envelope = ImMessageHelper.buildMessageWrapper(to + time, to, text);
            // The wrapper's own stamp is replaced, so tests choose the time.
            envelope.data.timestamp = time;
            signal.messageInstantSend(to, 0, HSON.toJson(envelope), to + time);
        }

        public void sendRaw(String to, String json) {
            // Every raw send to a user carries the same id.
            signal.messageInstantSend(to, 0, json, to + "raw");
        }

        public void logout() throws Exception {
            signal.logout();
            await(has("onLogout"));
        }
    }
}
