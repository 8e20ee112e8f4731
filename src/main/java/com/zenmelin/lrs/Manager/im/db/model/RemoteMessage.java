package com.zenmelin.lrs.Manager.im.db.model;

import com.google.b.a.c_2;

import java.util.HashMap;

/**
 * JSON shape of a message from the server; the annotation names fix the wire keys.
 */
public class RemoteMessage {

    @c_2(a = "msgId")
    public String msgId;

    @c_2(a = "content")
    public String content;

    @c_2(a = "timestamp")
    public long timestamp;

    /**
     * Extra fields are kept as a loose map of values.
     */
    @c_2(a = "ext")
    public HashMap<String, Object> ext;

}
