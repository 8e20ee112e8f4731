/*
 * Gson mapping of a message's JSON form, with keys msgId, content and timestamp, plus an ext map
 * of arbitrary extra values.
 */
package com.zenmelin.lrs.Manager.im.db.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class RemoteMessage {

    @SerializedName("msgId")
    public String msgId;

    @SerializedName("content")
    public String content;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("ext")
    public HashMap<String, Object> ext;

}
