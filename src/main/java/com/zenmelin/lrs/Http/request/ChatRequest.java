/*
 * Builds a chat request body with a timestamp, a sender id and a recipient id, serialized by Gson
 * under the annotated names.
 */
package com.zenmelin.lrs.Http.request;

import com.google.gson.annotations.SerializedName;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.UserSession;

public class ChatRequest {
    @SerializedName("date")
    public long date;
    @SerializedName("fromUid")
    public String fromUid;
    @SerializedName("toUid")
    public String toUid;

    public static ChatRequest create(String toUid) {
        ChatRequest chatRequest = new ChatRequest();
        // The timestamp comes from AppController's getServerTime value, not from the device clock.
        chatRequest.date = AppController.getInstance().getServerTime();
        // The sender id is the session's user id.
        chatRequest.fromUid = UserSession.getInstance().getUserId();
        chatRequest.toUid = toUid;
        return chatRequest;
    }
}
