/*
 * Describes one chat conversation: its id, the other user's id, nickname and avatar, the unread
 * count, the chat type, extra data and the id of its last message, each with a Gson name. The last
 * message is resolved lazily: a message set through setLastMessage is returned directly, and
 * otherwise it is looked up by lastMsgId in the app database's message table, which must happen
 * off the main thread. Equality combines conversationId with chatUserId.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;

import java.util.HashMap;

/**
 * Conversation bean
 */
public class Conversation {
    @SerializedName(value = "conversation_id")
    @NonNull
    public String conversationId;

    @SerializedName(value = "chat_user_id")
    public String chatUserId;

    @SerializedName(value="chat_user_nickname")
    public String chatUserNickname;

    @SerializedName(value="chat_user_avatar")
    public String chatUserAvatar;

    @SerializedName(value = "unread_count")
    public int unreadCount;

    @SerializedName(value = "last_msg_id")
    public String lastMsgId;

    @SerializedName(value = "chat_type")
    public int chatType;

    @SerializedName(value = "ext")
    public HashMap<String, Object> ext;

    /**
     * Has no serialized name; it holds a message supplied through setLastMessage so that
     * resolveLastMessage can skip the database query.
     */
    @Expose
    private Message2 lastMessage;

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUerId) {
        this.chatUserId = chatUerId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getChatUserAvatar() {
        return chatUserAvatar;
    }

    public void setChatUserAvatar(String chatUserAvatar) {
        this.chatUserAvatar = chatUserAvatar;
    }

    public String getChatUserNickname() {
        return chatUserNickname;
    }

    public void setChatUserNickname(String chatUserNickname) {
        this.chatUserNickname = chatUserNickname;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    @Nullable
    @WorkerThread
    public Message2 resolveLastMessage() {
        // Without a last message id there is nothing to look up, so null is returned even when
        // lastMessage was set.
        if (lastMsgId == null) {
            return null;
        }

        if (lastMessage != null) {
            return lastMessage;
        }
        // The query result is not stored in lastMessage, so each call made without a preset
        // message queries the database again.
        return AGDatabase.getInstance().getMessageDao().findById(lastMsgId);
    }

    public void setLastMessage(Message2 message) {
        this.lastMessage = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conversation other = (Conversation) o;
        // conversationId must be non-null here. Two conversations with the same id but different
        // chatUserId values are unequal, while two null chatUserIds count as equal.
        if (!this.conversationId.equals(other.conversationId)) {
            return false;
        } else if (this.chatUserId != null) {
            return this.chatUserId.equals(other.chatUserId);
        } else {
            if (other.chatUserId != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = conversationId.hashCode();
        // Mixes in chatUserId with the usual 31 multiplier, using 0 for null, so it agrees with
        // equals. For example, id "a" with a null user gives 97 * 31 + 0 = 3007.
        result = 31 * result + (chatUserId != null ? chatUserId.hashCode() : 0);
        return result;
    }
}
