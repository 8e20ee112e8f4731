/*
 * Robolectric tests for HomeFragment inside IndexActivity, run against IndexTesting's StubServer.
 * setUp makes sure there is a banner, restores the saved account, launches the activity and waits
 * for the home fragment. It then records how many messages the server has already received from
 * the user. The tests tap tiles by index, fill in the room dialogs, and read back the protobuf
 * messages sent after that mark through sent and last. They read the room Intent through opened.
 * Other helpers dispatch real touches to dialog lists, pause and resume the activity, and read
 * badge state by reflection.
 */
package com.zenmelin.lrs.Module.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.ImTesting;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.basic.WebViewActivity;
import com.zenmelin.lrs.Module.game.wolf.video.DIGameVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.video.NineLrsVideoRoom;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.Module.index.IndexTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.BadgeDrawable;
import com.zenmelin.lrs.Widget.dialog.HomeGameDialog;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import com.google.protobuf.MessageLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The home screen reached as the program starts: matching, creating and searching rooms. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Tile indexes passed to IndexTesting.tapTile and tile; the match tile is at 0.
     */
    private static final int THREE = 0, CREATE = 3, SEARCH = 4, FRIEND = 5, GUIDE = 6;

    private StubServer server;
    private IndexActivity activity;
    private HomeFragment home;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = IndexTesting.server();
        // The banner is added only when the list is empty, so later setups do not stack
        // duplicates.
        if (server.banners.isEmpty()) {
            java.util.Map<String, Object> banner = new java.util.HashMap<>();
            // Both URLs point at the server's own HTTP root.
            banner.put("imageUrl", server.httpRoot() + "/share_image.png");
            banner.put("linkUrl", server.httpRoot() + "/notice.json");
            server.banners.add(banner);
        }
        IndexTesting.savedAccount();
        activity = IndexTesting.launch();
        home = IndexTesting.awaitHome(activity);
        userId = UserSession.getInstance().getUserId();
        // The account is the same in every test, and the server keeps what it sent before.
        before = server.received(userId).size();
    }

    /**
     * Count of messages from userId the server held when setUp ran; sent and last look only after
     * this index.
     */
    private int before;

    /**
     * Polls until a message of the given type appears after the mark, then returns the latest one.
     */
    private <T extends MessageLite> T sent(final Class<T> type) throws Exception {
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return last(type) != null;
            }
        });
        return last(type);
    }

    private <T extends MessageLite> T last(Class<T> type) {
        T found = null;
        java.util.List<MessageLite> received = server.received(userId);
        // Math.min guards a list shorter than the mark by giving an empty sublist; each match
        // overwrites found, so the last one wins.
        for (MessageLite m : received.subList(Math.min(before, received.size()), received.size())) {
            if (type.isInstance(m)) found = type.cast(m);
        }
        return found;
    }

    /** The room screen the home screen opened, with the room info it was given. */
    private Intent opened() throws Exception {
        // A one-slot array because the anonymous Callable cannot assign a local; every poll
        // consumes the next started Intent, so ones without roomInfo are skipped.
        final Intent[] next = new Intent[1];
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null && next[0].hasExtra("roomInfo");
            }
        });
        return next[0];
    }

    /**
     * A null roomNo leaves the room-number field alone, as the create dialog needs, while the
     * password is always set.
     */
    private void confirmRoomInput(String roomNo, String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (roomNo != null) {
            ((EditText) dialog.findViewById(ResourceHelper.getViewId("et_room_no"))).setText(roomNo);
        }
        ((EditText) dialog.findViewById(ResourceHelper.getViewId("et_password"))).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void matchSendsAndOpensTheRoom() throws Exception {
        IndexTesting.tapTile(home, THREE);
        Room.CMatchRoom match = sent(Room.CMatchRoom.class);
        // The match tile is expected to send a DOUBLE game with THREE players.
        assertEquals(Defined.GameType.DOUBLE, match.getGameType());
        assertEquals(Defined.NumType.THREE, match.getNumType());
        Intent room = opened();
        assertEquals(DIGameVideoRoom.class.getName(), room.getComponent().getClassName());
        assertEquals(Defined.NumType.THREE, ((Room.SRoomInfo) room.getSerializableExtra("roomInfo")).getNumType());
    }

    /** Create: a room type from the room-type list, then its password. */
    @Test
    public void createSendsWithPasswordAndOpensTheRoom() throws Exception {
        IndexTesting.tapTile(home, CREATE);
        HomeGameDialog types = (HomeGameDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) types.findViewById(ResourceHelper.getViewId("recyclerView"));
        // Row 1 of the room-type list is tapped with a real down/up touch through tap.
        tap(list, list.findViewHolderForAdapterPosition(1).itemView);
        confirmRoomInput(null, "4321");
        Room.CCreateRoom create = sent(Room.CCreateRoom.class);
        assertEquals("4321", create.getPasswd());
        // That row type is expected to create a VIDEO room, opened as NineLrsVideoRoom.
        assertEquals(Defined.MediaType.VIDEO, create.getMediaType());
        Intent room = opened();
        assertEquals(NineLrsVideoRoom.class.getName(), room.getComponent().getClassName());
        assertEquals("4321", ((Room.SRoomInfo) room.getSerializableExtra("roomInfo")).getPwd());
    }

    @Test
    public void searchSendsTheNumberAndOpensTheRoom() throws Exception {
        IndexTesting.tapTile(home, THREE);
        // A match first yields a real room number to search for.
        String roomNo = ((Room.SRoomInfo) opened().getSerializableExtra("roomInfo")).getRoomNo();
        // Tiles take one tap per 2 s, and the socket layer drops the same room info within 1 s.
        Thread.sleep(2100);
        IndexTesting.tapTile(home, SEARCH);
        confirmRoomInput(roomNo, "");
        assertEquals(roomNo, sent(Room.CSearchRoom.class).getRoomNo());
        assertEquals(roomNo, ((Room.SRoomInfo) opened().getSerializableExtra("roomInfo")).getRoomNo());
    }

    @Test
    public void searchForAMissingRoomShowsTheError() throws Exception {
        IndexTesting.tapTile(home, SEARCH);
        // A room number the server is expected not to have.
        confirmRoomInput("999999", "");
        assertEquals("999999", sent(Room.CSearchRoom.class).getRoomNo());
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return ResourceHelper.getString("room_not_exist").equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No room screen may start after the error toast.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /** The guide tile offers two modes; the double-identity one opens its two guide pages after the spinner. */
    @Test
    public void guideOpensTheChosenModesPages() throws Exception {
        IndexTesting.tapTile(home, GUIDE);
        HomeGameDialog modes = (HomeGameDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) modes.findViewById(ResourceHelper.getViewId("recyclerView"));
        // Row 0 is the double-identity mode, sent on as gameType 2.
        tap(list, list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("gameType", 0));
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, intent).setup().get();
        RecyclerView pages = guide.findViewById(ResourceHelper.getViewId("recyclerView"));
        // One second of looper time lets the spinner finish before the pages are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /** A banner with a link opens it in the web screen. */
    @Test
    public void bannerOpensItsLink() throws Exception {
        final android.view.ViewGroup banners = home.getView().findViewById(ResourceHelper.getViewId("bannerLayout"));
        // Banners load asynchronously, so the test waits for at least one child.
        IndexTesting.await(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.banners.get(0).get("linkUrl"), web.getStringExtra("url"));
    }

    /** Unread chats dot the message button and a new follower the friends tile; once read, both go. */
    @Test
    public void unreadChatsAndNewFollowersDotHomeUntilRead() throws Exception {
        StubServer.User amyAccount = ImTesting.newAccount();
        ImTesting.Peer amy = new ImTesting.Peer(amyAccount.id, "Amy");
        // The unread chat and the new follower both come from the other side, one through IM and
        // one through the server.
        amy.send(userId, "hi", System.currentTimeMillis());
        // Amy follows the user from her own device; the server tells the user.
        ProfileTesting.follow(amyAccount, userId);
        // Both counters must reach 1 before the dots are checked.
        ImTesting.await(() -> ImTesting.unread() == 1 && ImMessageHelper.getUnreadCount() == 1);
        backHome();
        // The array order is the message button, then the friends tile.
        assertArrayEquals(new boolean[]{true, true}, dots());

        // Opening the chat with amy marks her message read, and opening the fans tab clears the
        // follower count.
        Robolectric.buildActivity(ChatActivity.class, new Intent(activity, ChatActivity.class)
                .putExtra("chatOne", ChatOne.create(null, "Amy", amy.account))).setup();
        Robolectric.buildActivity(FriendListActivity.class).setup().get()
                .findViewById(ResourceHelper.getViewId("btn_fans")).performClick();
        ImTesting.await(() -> ImTesting.unread() == 0 && ImMessageHelper.getUnreadCount() == 0);
        backHome();
        assertArrayEquals(new boolean[]{false, false}, dots());
        // amy is logged out here because setUp and the class have no teardown for her.
        amy.logout();
    }

    /** The user comes back to the home screen from another one. */
    private void backHome() throws Exception {
        // Pausing and resuming copies a return to the screen, so the home screen refreshes its
        // dots; drain then flushes pending IM work.
        IndexTesting.controller.pause().resume();
        ImTesting.drain();
    }

    /** Whether the message button and the friends tile show their red dots. */
    private boolean[] dots() {
        View tile = IndexTesting.tile(home, FRIEND).findViewById(ResourceHelper.getViewId("imageView"));
        return new boolean[]{dotted(home.getView().findViewById(ResourceHelper.getViewId("btn_message"))), dotted(tile)};
    }

    /**
     * True only for a BadgeDrawable whose private visible field, read by reflection, is true.
     */
    private static boolean dotted(View image) {
        Object drawable = ((android.widget.ImageView) image).getDrawable();
        return drawable instanceof BadgeDrawable && ReflectionHelpers.<Boolean>getField(drawable, "visible");
    }

    /** A finger's tap on a list row. */
    private static void tap(RecyclerView list, View row) {
        // Centre of the row; getLeft and getTop are relative to the list, the coordinate space
        // dispatchTouchEvent uses here.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up events share one down time, with the up event 50 ms later.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
