/*
 * Shows a conversation as a list of Message2 rows, with received and sent messages using separate
 * layouts and sent rows also showing a retry icon when delivery failed. Replacing the whole list
 * and scrolling are sent through a Handler, so each arrives as a queued message on the thread that
 * built the adapter. Each public method cancels the pending scroll, and only replaceMessages and
 * addMessage schedule a new one. Because of this, quick updates lead to a single scroll to the end
 * about scrollDelay ms after the last update.
 */
package com.zenmelin.lrs.Module.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.provider.ItemTypeLayoutMapper;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageDirection;
import com.zenmelin.lrs.Manager.im.db.entity.MessageStatus;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;

import java.util.List;

/**
 * 聊天界面
 */
public class ChatAdapter extends BaseQuickAdapter<Message2, BaseViewHolder> {

    /**
     * Delay in milliseconds before scrolling, so the list has time to take in new data before the
     * scroll runs.
     */
    private static int scrollDelay = 100;

    // what: 0 = replace data, 1 = scroll to end, 2 = scroll to position arg1
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    List<Message2> messages = (List<Message2>) msg.obj;
                    setNewData(messages);
                    break;
                }
                case 1: {
                    // An empty list or a missing RecyclerView leaves nothing to scroll, so the
                    // message is dropped.
                    if (getItemCount() <= 0) return;
                    if (recyclerView == null) return;
                    // The check accepts LinearLayoutManager and its subclasses; any other layout
                    // manager means no scroll takes place.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        recyclerView.getLayoutManager()
                                .smoothScrollToPosition(recyclerView, new RecyclerView.State(), getItemCount());
                    }
                    break;
                }
                case 2: {
                    int pos = msg.arg1;
                    if (getItemCount() <= 0) return;
                    if (recyclerView == null) return;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), pos);
                    }
                    break;
                }
            }

        }
    };
    private ChatOne chatOne;
    private final Activity activity;
    private final RecyclerView recyclerView;

    public ChatAdapter(Activity activity, final RecyclerView recyclerView, ChatOne chatOne) {
        super(null);
        this.chatOne = chatOne;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The view type is taken from the message direction, and each direction is registered
        // below with its own row layout.
        setMultiTypeDelegate(new ItemTypeLayoutMapper<Message2>() {
            @Override
            protected int getItemType(Message2 item) {
                return item.getDirection().ordinal();
            }
        });
        getMultiTypeDelegate().registerItemType(MessageDirection.RECEIVE.getCode(), ResourceHelper.getLayoutId("row_chat_txt_message_receive"))
                .registerItemType(MessageDirection.SEND.getCode(), ResourceHelper.getLayoutId("row_chat_txt_message_send"));
    }

    @Override
    protected void convert(BaseViewHolder helper, Message2 item) {
        SimpleAvatarView avatarView = helper.getView(ResourceHelper.getViewId("avatarView"));
        TextView timeView = helper.getView(ResourceHelper.getViewId("timestamp"));
        TextView content = helper.getView(ResourceHelper.getViewId("content"));
        // The time header receives the adapter and the row position, so its result depends on
        // where the row sits in the list and not only on the message.
        ImMessageHelper.showTimeHeader(this, helper.getLayoutPosition(), item, timeView);
        ImMessageHelper.showMessageText(item, content);
        ImMessageHelper.setUserAvatar(chatOne, avatarView, item.getDirection());
        helper.addOnClickListener(ResourceHelper.getViewId("avatarView"));
        // Only sent rows have the iv_send_error icon. Visibility is set in both branches because
        // recycled rows keep the visibility left by the row they showed before.
        if (helper.getItemViewType() == MessageDirection.SEND.getCode()) {
            helper.addOnClickListener(ResourceHelper.getViewId("iv_send_error"));
            ImageView imageView = helper.getView(ResourceHelper.getViewId("iv_send_error"));
            if (item.getStatus() == MessageStatus.FAILED) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Any replacement still queued is discarded, so if this is called twice in a row only the
     * newer list is applied. The scroll is queued after the replacement and delayed, so it runs
     * once the new data has been set.
     */
    public void replaceMessages(List<Message2> chatingHistrories) {
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        msg.obj = chatingHistrories;
        handler.sendMessage(msg);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, scrollDelay);
    }

    /**
     * Appends right away, then pushes the scroll to the end back by scrollDelay. For example,
     * three messages arriving 50 ms apart cause one scroll, 100 ms after the last.
     */
    public void addMessage(Message2 message) {
        addData(message);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, scrollDelay);
    }

    public void prependMessages(List<Message2> complete) {
        addData(0, complete);
        // Cancels a pending scroll to the end, so inserting older messages at the top does not
        // move the list to the newest message.
        handler.removeMessages(1);
    }
}
