/*
 * Lists the four send states of a message, each with a numeric code that also serves as its Gson
 * name.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import com.google.gson.annotations.SerializedName;

public enum MessageStatus {
    @SerializedName("0")
    CREATE(0),
    @SerializedName("1")
    INPROGRESS(1),
    @SerializedName("2")
    FAILED(2),
    @SerializedName("3")
    SUCCESS(3);

    private int code;

    MessageStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Reverses getCode. Any code outside 0 to 3, such as -1 or 7, falls back to CREATE instead of
     * failing.
     */
    public static MessageStatus fromCode(int code) {
        switch (code) {
            case 0:
                return CREATE;
            case 1:
                return INPROGRESS;
            case 2:
                return FAILED;
            case 3:
                return SUCCESS;
            default:
                return CREATE;
        }
    }
}
