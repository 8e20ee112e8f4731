package com.zenmelin.lrs.Module.home.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.util.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

/**
 * 消息列表适配器
 */
public class ConversationAdapter extends BaseItemDraggableAdapter<Conversation, BaseViewHolder> {

    public ConversationAdapter() {
        super(ResourceHelper.getLayoutId("item_conversation"), null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Conversation item) {
        ChatOne chatOne = ImMessageHelper.toChatOne(item);
        CircleImageView avatarView = helper.getView(ResourceHelper.getViewId("avatar"));
        AvatarLoader.loadImage(mContext, avatarView, chatOne.avatar);
        TextView nickname = helper.getView(ResourceHelper.getViewId("nickname"));
        nickname.setText(chatOne.nickname);
        // Message text, time and unread badge are only set when the conversation has a last
        // message id.
        if (item.getLastMsgId() != null) {
            Message2 msg = item.resolveLastMessage();
            helper.setText(ResourceHelper.getViewId("message"), msg.content);
            helper.setText(ResourceHelper.getViewId("time"), DateUtils.formatTime(new Date(msg.getMsgTime())));
            String unread = ImMessageHelper.formatUnreadBadge(item);
            // A null badge string means nothing unread, so the count view is hidden rather than
            // given empty text.
            if (unread == null) {
                helper.setVisible(ResourceHelper.getViewId("message_count"), false);
            } else {
                helper.setVisible(ResourceHelper.getViewId("message_count"), true);
                helper.setText(ResourceHelper.getViewId("message_count"), unread);
            }
        }
        // The separator is hidden only on the last row, and only when there are more than 10 rows.
        // With 11 items, row 10 has no line; with 5 items every row keeps it.
        if (helper.getLayoutPosition() == getItemCount() - 1 && getItemCount() > 10) {
            helper.setVisible(ResourceHelper.getViewId("line"), false);
        } else {
            helper.setVisible(ResourceHelper.getViewId("line"), true);
        }
    }
}
