/*
 * Robolectric tests run ChatActivity against a peer account through the IM layer in ImTesting.
 * Each test logs the app in and makes a peer in setUp, then opens the chat with an Intent whose
 * chatOne extra names the peer. It acts the way a user would, through the text box, the send
 * button, a row's views or the pull-to-refresh listener. The tests poll with await until the
 * adapter or the message store shows the result. tearDown logs both sides out so that each test
 * starts from fresh sessions.
 */
package com.zenmelin.lrs.Module.home;

import static com.zenmelin.lrs.Manager.im.ImTesting.await;
import static com.zenmelin.lrs.Manager.im.ImTesting.db;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.ImTesting;
import com.zenmelin.lrs.Module.home.adapter.ChatAdapter;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Id of the logged-in app user, used as the receiver of every message the peer sends.
     */
    private String me;
    private ImTesting.Peer alice;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        me = ImTesting.loginApp().id;
        alice = new ImTesting.Peer(ImTesting.newAccount().id, "Alice");
    }

    @After
    public void tearDown() throws Exception {
        alice.logout();
        ImTesting.logoutApp();
    }

    /**
     * setup() takes the activity through create, start and resume, so the chat is live and
     * receiving before any message is sent.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatOne", ChatOne.create(null, "Alice", alice.account));
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private ChatAdapter adapter() {
        return (ChatAdapter) chat.recyclerView.getAdapter();
    }

    /**
     * Returned as a Callable rather than a boolean so that await can re-read the adapter's size on
     * each poll.
     */
    private Callable<Boolean> rows(int n) {
        return () -> adapter().getData().size() == n;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so a fixed
     * 1080×1920 measure and layout runs first; id is a resource name resolved through
     * ResourceHelper.
     */
    private View rowView(int position, String id) {
        chat.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chat.recyclerView.layout(0, 0, 1080, 1920);
        return chat.recyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(ResourceHelper.getViewId(id));
    }

    /**
     * Goes through the real send button so the activity's own send path runs, not a direct IM
     * call.
     */
    private void type(String text) {
        chat.sendText.setText(text);
        chat.sendButton.performClick();
    }

    @Test
    public void receivedMessageShowsInTheOpenChatAndCountsAsRead() throws Exception {
        open();
        alice.send(me, "hello", System.currentTimeMillis());
        await(rows(1));
        assertEquals("hello", adapter().getItem(0).getContent());
        // Awaited rather than asserted, since the row can appear before the unread count drops to
        // zero.
        await(() -> ImTesting.unread() == 0);
    }

    @Test
    public void typedMessageIsSentAndShownWithoutFailureMark() throws Exception {
        open();
        type("hi Alice");
        // Delivery is confirmed on the peer's side first, so the row check that follows tests the
        // settled state.
        await(alice.has("onMessageInstantReceive", me));
        await(rows(1));
        assertEquals("hi Alice", adapter().getItem(0).getContent());
        // GONE means the row carries no failure mark.
        assertEquals(View.GONE, rowView(0, "iv_send_error").getVisibility());
    }

    /** The failure mark's tap resends the message, which then shows once, without the mark. */
    @Test
    public void failedMessageIsMarkedAndResentOnTap() throws Exception {
        // With the peer logged out before the chat opens, the send is expected to fail and show
        // the mark.
        alice.logout();
        open();
        type("are you there?");
        // The mark is checked in the same poll as the row count because it can become visible
        // after the row is added.
        await(() -> adapter().getData().size() == 1 && rowView(0, "iv_send_error").getVisibility() == View.VISIBLE);

        // A fresh Peer on the same account makes the receiver reachable again before the mark is
        // tapped.
        alice = new ImTesting.Peer(alice.account, "Alice");
        rowView(0, "iv_send_error").performClick();
        await(alice.has("onMessageInstantReceive", me));
        // Pending IM callbacks are drained first so that a duplicate row, if any were added, would
        // be counted by the size check.
        ImTesting.drain();
        assertEquals(1, adapter().getData().size());
        assertEquals("are you there?", adapter().getItem(0).getContent());
        assertEquals(View.GONE, rowView(0, "iv_send_error").getVisibility());
    }

    @Test
    public void pullingDownLoadsTheOlderPage() throws Exception {
        // Twelve messages m0..m11 with timestamps 1000..1011, all sent before the chat is open.
        for (int i = 0; i < 12; i++) {
            alice.send(me, "m" + i, 1000 + i);
        }
        await(() -> db(() -> AgoraImManager.getInstance().countMessages(alice.account)) == 12);
        // The last ones are stored before they are dispatched: dispatched to the open chat they
        // would come in as new lines, ahead of the first page.
        ImTesting.drain();
        open();
        // The first page holds the newest ten, m2..m11, oldest first, so item 0 is m2.
        await(rows(10));
        assertEquals("m2", adapter().getItem(0).getContent());
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a finished pull would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(chat.refreshLayout, "mListener");
        pull.onRefresh();
        // The older page adds m0 and m1 above, giving 12 rows with m0 first.
        await(rows(12));
        assertEquals("m0", adapter().getItem(0).getContent());
    }

    @Test
    public void blockingThePeerClosesTheChatAndListsThemInTheBlacklist() throws Exception {
        open();
        // Opens the block confirmation; btn_sure confirms it.
        chat.onSubmitClicked();
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("btn_sure")).performClick();
        // Finishing the chat and the blacklist entry are polled together since either can happen
        // after the other.
        await(() -> chat.isFinishing() && AgoraImManager.getInstance().isInBlackList(alice.account));

        BlackListActivity list = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // The blacklist screen's first fragment holds the list.
        BlackListFragment fragment = (BlackListFragment) list.getSupportFragmentManager().getFragments().get(0);
        await(() -> fragment.getAdapter().getData().size() == 1);
        assertEquals(alice.account, fragment.getAdapter().getItem(0).id);
    }
}
