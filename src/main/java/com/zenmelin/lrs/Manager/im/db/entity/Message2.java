/*
 * Represents one chat message as carried in JSON: its id, text content, time, send status,
 * direction, unread flag, owning conversation id and an extra map. Status and direction are enums
 * whose Gson names are their numeric codes, so a JSON value of "3" becomes SUCCESS and "1" becomes
 * SEND.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Message2 {
    @SerializedName(value = "msg_id")
    @NonNull
    public String msgId;

    @SerializedName(value = "content")
    public String content;

    @SerializedName(value = "msg_time")
    public long msgTime;

    @SerializedName(value = "status")
    public MessageStatus status;

    @SerializedName(value = "direct")
    public MessageDirection direction;

    @SerializedName(value = "unread")
    public boolean unread;

    /**
     * Links the message to Conversation.conversationId; in the other direction,
     * Conversation.lastMsgId points at a message's msgId.
     */
    @SerializedName(value = "conversation_id")
    public String conversationId;

    @SerializedName(value = "ext")
    public HashMap<String, Object> ext;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Takes a raw HashMap, so the caller's map is stored without any type check on its keys or
     * values.
     */
    public void setExt(HashMap ext) {
        this.ext = ext;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
