/*
 * Robolectric tests for ConversationActivity, the list of chat sessions. setUp has two peers send
 * three messages at fixed times 1000, 2000 and 3000. It waits until the store's session for carol
 * is final, then opens the screen and waits for both rows. The tests read the row views after
 * forcing a layout, and check the ordering, the unread counts, a tap that opens a chat, and a
 * swipe that deletes a session.
 */
package com.zenmelin.lrs.Module.home;

import static com.zenmelin.lrs.Manager.im.ImTesting.await;
import static com.zenmelin.lrs.Manager.im.ImTesting.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.ImTesting;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Module.home.adapter.ConversationAdapter;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private ImTesting.Peer alice, carol;
    private ConversationActivity screen;

    @Before
    public void setUp() throws Exception {
        String me = ImTesting.loginApp().id;
        alice = new ImTesting.Peer(ImTesting.newAccount().id, "Alice");
        carol = new ImTesting.Peer(ImTesting.newAccount().id, "Carol");
        alice.send(me, "from Alice", 1000);
        carol.send(me, "from Carol", 2000);
        carol.send(me, "Carol again", 3000);
        // The screen is opened only after carol's session shows both unread messages and her
        // nickname, so the first load of the list is the final state.
        await(() -> {
            Conversation c = AgoraImManager.getInstance().getSession(carol.account);
            return c != null && c.getUnreadCount() == 2 && "Carol".equals(c.getChatUserNickname());
        });
        screen = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // One row per peer, not per message.
        await(() -> adapter().getData().size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        alice.logout();
        carol.logout();
        ImTesting.logoutApp();
    }

    private ConversationAdapter adapter() {
        return (ConversationAdapter) screen.recyclerView.getAdapter();
    }

    /**
     * Forces a fixed-size measure and layout, because holders for positions not yet laid out come
     * back null.
     */
    private RecyclerView.ViewHolder row(int position) {
        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 1080, 1920);
        return screen.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private String text(int position, String id) {
        return ((TextView) row(position).itemView.findViewById(ResourceHelper.getViewId(id))).getText().toString();
    }

    @Test
    public void listsConversationsNewestFirstWithUnreadCountsAndOpensTheChat() {
        // Newest first: carol's last message at 3000 beats alice's at 1000, so row 0 is carol,
        // showing her latest text and 2 unread, and row 1 shows alice's 1 unread.
        assertEquals("Carol", text(0, "nickname"));
        assertEquals("Carol again", text(0, "message"));
        assertEquals("2", text(0, "message_count"));
        assertEquals("1", text(1, "message_count"));

        // The tap starts a ChatActivity whose chatOne extra carries carol's account.
        row(0).itemView.performClick();
        ChatOne opened = shadowOf(screen).getNextStartedActivity().getParcelableExtra("chatOne");
        assertEquals(carol.account, opened.id);
    }

    @Test
    public void swipingAConversationDeletesIt() throws Exception {
        // Calls the library's swipe callback directly with row 0's holder and direction 0, as a
        // finished swipe would.
        new ItemDragAndSwipeCallback(adapter()).onSwiped(row(0), 0);
        // The DAO count drops from 2 to 1; only then is carol's session checked to be gone.
        await(() -> db(() -> AGDatabase.getInstance().getConversationDao().getAll().size()) == 1);
        assertNull(AgoraImManager.getInstance().getSession(carol.account));
    }
}
