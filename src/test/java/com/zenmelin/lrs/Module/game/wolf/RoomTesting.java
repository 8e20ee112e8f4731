package com.zenmelin.lrs.Module.game.wolf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.protobuf.MessageLite;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.game.wolf.base.RoomReadyActivity;
import com.zenmelin.lrs.Module.game.wolf.base.bean.RoomMessage;
import com.zenmelin.lrs.Module.game.wolf.launcher.RoomRouter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The app's account on the stand-in game server, and the room screens opened as the home screen opens them. */
public final class RoomTesting {

    public static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        ServerUrlConfig.setServer(server.httpRoot(), server.socketPort());
        return server;
    }

    /**
     * The same account in every test, so the server's record of its requests grows; marks hides
     * the earlier ones.
     */
    private static final String PHONE = "13900000100";
    private static StubServer.User me;

    /**
     * Logs the app in on the game socket as its account; the connection stays up for the later
     * tests, as the app keeps it.
     */
    public static StubServer.User login() throws Exception {
        // A connection the server still holds is reused rather than logged in again.
        if (me == null || !online(me)) {
            me = server().login(PHONE);
            // Restart replaces the credentials of a live or connecting socket; a fresh connect
            // would not.
            if (NettyFacade.isAuthorized() || NettyFacade.isConnecting()) {
                // Another account's connection is up: the app reconnects with the new login.
                NettyFacade.restart(me.token(), me.secret(), ServerUrlConfig.getInstance().getSocketUrl(),
                        ServerUrlConfig.getInstance().getSocketPort());
            } else {
                // Nor one left retrying with an earlier test's login.
                NettyFacade.reset();
                SocketManager.getInstance().connect(AppController.getAppContext(), null, me.token(), me.secret(),
                        ServerUrlConfig.getInstance().getSocketUrl(), ServerUrlConfig.getInstance().getSocketPort());
            }
            // Both sides must agree: the client authorized and the server holding the connection.
            await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return NettyFacade.isAuthorized() && online(me);
                }
            });
        }
        // Where the app goes back to when a room screen closes (kept with the app's settings).
        SocketManager.saveHomeConfig(AppController.getAppContext(), ServerUrlConfig.getInstance().getSocketUrl(),
                ServerUrlConfig.getInstance().getSocketPort());
        User user = new User();
        user.id = me.id;
        user.nickname = me.nickname;
        UserSession.getInstance().setUser(user);
        UserSession.getInstance().setToken(me.token());
        UserSession.getInstance().setUserId(me.id);
        ProfileStorageUtil.setUserSecretKey(me.secret());
        // What the account sent in earlier tests (the server keeps it) is no answer for this one.
        marks.put(me.id, server().received(me.id).size());
        return me;
    }

    /** Per user: how many of its requests came before the current test. */
    private static final Map<String, Integer> marks = new HashMap<>();

    /** Whether the server has the user's connection; what it pushes to check is for no room. */
    private static boolean online(StubServer.User user) throws Exception {
        // Returns whether the server had a connection to deliver to.
        return server().push(user.id, 4111, Room.SViewerCount.newBuilder().setRoomNo("-").build());
    }

    /** Creates a room on the server as the home screen asks for one; returns the room info it answers. */
    public static Room.SRoomInfo createRoom(Defined.GameType gameType, Defined.NumType numType, Defined.MediaType mediaType) throws Exception {
        // The socket layer hands room info on as a sticky event.
        EventBus.getDefault().removeStickyEvent(Room.SRoomInfo.class);
        // The answer is read from the sticky event, not from this subscription.
        NettyFacade.send(Room.CCreateRoom.newBuilder().setGameType(gameType).setNumType(numType)
                .setMediaType(mediaType).setPasswd("").build()).subscribe();
        // An array, so the anonymous Callable can hand the info back.
        final Room.SRoomInfo[] info = new Room.SRoomInfo[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                info[0] = EventBus.getDefault().getStickyEvent(Room.SRoomInfo.class);
                return info[0] != null;
            }
        });
        return info[0];
    }

    /** Opens the room screen of info through RoomRouter from a screen, and starts the screen it launched. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Room.SRoomInfo info) throws Exception {
        // A plain screen to launch from; RoomRouter only starts an intent, which is built into the
        // real screen below.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new RoomRouter().open(home, info);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Unchecked: if the caller's T is not the screen RoomRouter chose, the cast fails at the
        // caller.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Kept for closeAll.
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Closes the room screens the test opened, as leaving them does; a closing room screen
     * reconnects the socket to the home server, so this waits until the app is back online.
     */
    public static void closeAll() throws Exception {
        // The reconnect wait is skipped when nothing was closed.
        boolean closed = false;
        for (ActivityController<?> controller : opened) {
            // Screens the test destroyed itself are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                closed = true;
            }
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
        if (closed && me != null) {
            // First up to 2 s for the old connection to drop, so the wait below cannot pass on it.
            long end = System.currentTimeMillis() + 2000;
            while (online(me) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Then the new connection must be authorized and seen by the server.
            await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return NettyFacade.isAuthorized() && online(me);
                }
            });
        }
    }

    /** Runs the main looper until cond holds (5 s at most). */
    public static void await(Callable<Boolean> cond) throws Exception {
        // Unlike the chat helper, this runs only tasks already due and does not move the looper's
        // clock.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds once the user has sent a request of this type in this test; returns the last one. */
    public static <T extends MessageLite> T sent(final String userId, final Class<T> type) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return last(userId, type) != null;
            }
        });
        return last(userId, type);
    }

    public static <T extends MessageLite> T last(String userId, Class<T> type) throws Exception {
        T found = null;
        List<MessageLite> received = server().received(userId);
        Integer mark = marks.get(userId);
        // A list shorter than the mark yields no requests: min(mark, size) gives an empty range.
        for (MessageLite m : received.subList(mark == null ? 0 : Math.min(mark, received.size()), received.size())) {
            // The last match wins.
            if (type.isInstance(m)) found = type.cast(m);
        }
        return found;
    }

    /** Pushes a server message to the user and lets the main thread handle it. */
    public static void push(String userId, int protoNum, MessageLite msg) throws Exception {
        // False from push means the server had no connection for the user.
        if (!server().push(userId, protoNum, msg)) fail("user " + userId + " is offline");
    }

    /** Texts of the room's chat lines, oldest first. */
    public static List<String> chat(RoomReadyActivity room) {
        View list = room.chatFragment.getView().findViewById(ResourceHelper.getViewId("recyclerView"));
        // The adapter's private list, read by reflection.
        List<RoomMessage> messages = ReflectionHelpers.getField(((android.support.v7.widget.RecyclerView) list).getAdapter(), "messages");
        List<String> texts = new ArrayList<>();
        for (RoomMessage m : messages) texts.add(m.content);
        return texts;
    }

    /** Chat condition: a line with this text has come. */
    public static Callable<Boolean> chatShows(final RoomReadyActivity room, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return chat(room).contains(text);
            }
        };
    }
}
