/*
 * Names the two message directions. For each constant, the Gson name and the getCode value are the
 * same digit: 0 for RECEIVE and 1 for SEND.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import com.google.gson.annotations.SerializedName;

public enum MessageDirection {
    @SerializedName("0")
    RECEIVE(0),
    @SerializedName("1")
    SEND(1);

    private int code;

    MessageDirection(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
