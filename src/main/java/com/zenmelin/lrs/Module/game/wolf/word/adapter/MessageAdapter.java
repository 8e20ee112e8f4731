/*
 * RecyclerView adapter over an append-only list of RoomMessage; it picks the row layout from the
 * message type: 0 for a text row, 3 for a local system text row, 5 for a vote-result row. Text
 * rows use BaseMessageHolder, which fills the seat label, nickname and frame before the content is
 * set. System and vote rows extend ViewHolder directly, so only their content is bound. addMessage
 * appends and notifies a single insert at the end; since nothing is removed, positions double as
 * item ids.
 */
package com.zenmelin.lrs.Module.game.wolf.word.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.RoomMessage;
import com.zenmelin.lrs.Module.game.wolf.base.widget.vote.VoteLayoutView;
import com.zenmelin.lrs.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = MessageAdapter.class.getSimpleName();

  private LayoutInflater inflater;
  /**
   * The list starts empty in the constructor and grows only through addMessage.
   */
  private List<RoomMessage> messages;

  public MessageAdapter(@NonNull Context context) {
    this.inflater = LayoutInflater.from(context);
    this.messages = new ArrayList<>();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    // The view type comes from getItemViewType, which returns the message's own type.
    switch (viewType) {
      case 0 : {
        View view = inflater.inflate(ResourceHelper.getLayoutId("row_txt_message"), parent, false);
        holder = new TextMessageHolder(view);
        break;
      }

      case 3 : {
        View view = inflater.inflate(ResourceHelper.getLayoutId("row_local_sys_txt_message"), parent, false);
        holder = new SysMessageHolder(view);
        break;
      }
      case 5 : {
        View view = inflater.inflate(ResourceHelper.getLayoutId("row_vote_sys_message"), parent, false);
        holder = new VoteResultHolder(view);
        break;
      }
    }
    return holder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The position is read back from the holder. getMessageAt returns null for any out-of-range
    // value, such as -1, and binding is then skipped.
    int adapterPosition = holder.getAdapterPosition();

    RoomMessage message = getMessageAt(adapterPosition);
    if (message != null) {
      if (holder instanceof BaseMessageHolder) {
        BaseMessageHolder baseMessageHolder = (BaseMessageHolder) holder;
        boolean isSystem = message.isSystem();
        // The label background depends only on whether the message is a system message.
        baseMessageHolder.labelView.setBackgroundResource(isSystem ? ResourceHelper.getDrawableId("system_label_bg") : ResourceHelper.getDrawableId("player_label_bg"));
        int number = message.getNumber();
        // System messages get the "system" string; seat 0 gets the "review_man" string; any other
        // seat shows its number, so seat 7 shows "7".
        String numberStr = isSystem ? ResourceHelper.getString("system") : number == 0 ? ResourceHelper.getString("review_man") : String.valueOf(number);
        baseMessageHolder.labelView.setText(numberStr);
        String nickName = message.getNickName();
        // A null or empty nickname is replaced by a fixed placeholder string.
        baseMessageHolder.nicknameView.setText(TextUtils.isEmpty(nickName) ? "听说名字越长长得越帅" : nickName);
        // System messages and other players' messages share the ui_frame_chat_02 frame; only the
        // own messages use ui_frame_chat_03.
        if (isSystem) {
          baseMessageHolder.containerView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_chat_02"));
        } else {
          boolean self = message.isSelf();
          if (self) {
            baseMessageHolder.containerView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_chat_03"));
          } else {
            baseMessageHolder.containerView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_chat_02"));
          }
        }

        // The click listener is cleared on every bind, so a recycled row keeps no handler from
        // earlier.
        baseMessageHolder.containerView.setOnClickListener(null);
      }

      // Private messages are parsed as HTML before display and all others are set as plain text;
      // vote rows pass the message's voteResults to VoteLayoutView.
      if (holder instanceof TextMessageHolder) {
        if (message.isPrivateMessage()) {
          ((TextMessageHolder) holder).contentView.setText(Html.fromHtml(message.getContent()));
        } else {
          ((TextMessageHolder) holder).contentView.setText(message.getContent());
        }
      } else if (holder instanceof SysMessageHolder) {
        ((SysMessageHolder) holder).contentView.setText(message.getContent());
      } else if (holder instanceof VoteResultHolder) {
        ((VoteResultHolder) holder).voteResultView.updateResults(message.voteResults);
      }
    }
  }

  @Override public int getItemCount() {
    return messages == null ? 0 : messages.size();
  }

  @Override public int getItemViewType(int position) {
    RoomMessage msg = getMessageAt(position);
    // When no message exists at the position, -1 is returned instead of a type.
    return msg == null ? -1 : msg.getType();
  }

  @Override public long getItemId(int position) {
    // 消息不做删除
    return position;
  }

  RoomMessage getMessageAt(int adapterPosition) {
    // This returns null rather than throwing when the index is negative or past the end.
    return messages != null && adapterPosition >= 0 && (adapterPosition < messages.size()) ? messages.get(adapterPosition) : null;
  }

  public void addMessage(RoomMessage message) {
    messages.add(message);
    // After the append, the new item sits at size minus one: a list of 4 becomes 5, and position 4
    // is notified.
    notifyItemInserted(getItemCount() -1);
  }

  /**
   * The vote-result row has no label or nickname; it holds only the VoteLayoutView.
   */
  private static class VoteResultHolder extends RecyclerView.ViewHolder {
    VoteLayoutView voteResultView;

    VoteResultHolder(View itemView) {
      super(itemView);
      voteResultView = (VoteLayoutView) itemView.findViewById(ResourceHelper.getViewId("voteResultView"));
    }
  }

  /**
   * The text row inherits the label, nickname and frame views and adds the content text.
   */
  private static class TextMessageHolder extends BaseMessageHolder {

    public TextView contentView;

    TextMessageHolder(View itemView) {
      super(itemView);
      contentView = (TextView) itemView.findViewById(ResourceHelper.getViewId("content"));
    }
  }

  private static class SysMessageHolder extends RecyclerView.ViewHolder {

    public TextView contentView;

    public SysMessageHolder(View itemView) {
      super(itemView);
      contentView = (TextView) itemView.findViewById(ResourceHelper.getViewId("content"));
    }
  }

  /**
   * The views are looked up once, by resource name, and reused on every bind of the recycled row.
   */
  private static class BaseMessageHolder extends RecyclerView.ViewHolder {

    public TextView labelView;
    public TextView nicknameView;
    public View containerView;

    public BaseMessageHolder(View itemView) {
      super(itemView);
      this.labelView = (TextView) itemView.findViewById(ResourceHelper.getViewId("player_label"));
      this.nicknameView = (TextView) itemView.findViewById(ResourceHelper.getViewId("nickname"));
      this.containerView = itemView.findViewById(ResourceHelper.getViewId("message_container"));
    }
  }
}
