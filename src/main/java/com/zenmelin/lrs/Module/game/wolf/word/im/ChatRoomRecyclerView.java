/*
 * Shows chat and game messages in a vertical list that follows new entries to the bottom. setup
 * must run before addMessage or scheduleScroll, because both use the adapter and handler it
 * creates. Adding a message schedules a delayed scroll through a handler message, so a burst of
 * additions ends in a single jump to the last row. Pending scrolls are cleared when the view
 * leaves the window.
 */
package com.zenmelin.lrs.Module.game.wolf.word.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zenmelin.lrs.Module.game.wolf.base.bean.RoomMessage;
import com.zenmelin.lrs.Module.game.wolf.word.adapter.MessageAdapter;

import java.lang.ref.WeakReference;

public class ChatRoomRecyclerView extends RecyclerView {
    private static final String TAG = ChatRoomRecyclerView.class.getSimpleName();
    private MessageAdapter adapter; // 聊天信息adapter
    private Context context;
    private ScrollHandler scrollHandler;

    public ChatRoomRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRoomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Safe to call more than once, because the adapter, layout manager and handler are only
     * created when still null. Only the item animator is replaced on every call.
     */
    public void setup() {
        if (adapter == null) {
            adapter = new MessageAdapter(context);
            setLayoutManager(new LinearLayoutManager(context));
            setAdapter(adapter);
        }

        if (scrollHandler == null) {
            scrollHandler = new ScrollHandler(this);
        }

        setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Does nothing when the list is empty or has no layout manager. Otherwise it puts the last
     * row, index count minus one, at offset 0.
     */
    private void scrollToBottom() {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        if (manager == null) {
            return;
        }

        if (manager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            linearLayoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
        }
    }

    /**
     * Debounces scrolling. Any scroll still pending is dropped and a new one is queued 100 ms
     * later. For example, messages added at 0, 40 and 80 ms give one scroll at about 180 ms.
     */
    public void scheduleScroll() {
        scrollHandler.removeMessages(1);
        scrollHandler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every queued scroll so that none fires for a view that is no longer on screen.
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Static, holding the view only through a WeakReference, so a queued message does not keep the
     * view alive. The no-argument Handler constructor binds it to the Looper of the thread that
     * calls setup.
     */
    private static class ScrollHandler extends Handler {
        private WeakReference<ChatRoomRecyclerView> viewRef;

        public ScrollHandler(ChatRoomRecyclerView recyclerView) {
            viewRef = new WeakReference<>(recyclerView);
        }

        @Override
        public void handleMessage(Message msg) {
            // get is called twice. The second call normally sees the same object, because the
            // message runs on the handler's own thread.
            if (viewRef.get() != null) {
                viewRef.get().scrollToBottom();
            }
        }
    }

    /**
     * 添加聊天消息
     */
    public void addMessage(RoomMessage msg) {
        adapter.addMessage(msg);
        scheduleScroll();
    }
}
