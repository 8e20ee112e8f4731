/*
 * Converts a MessageStatus to its code and back. Unknown codes read back as CREATE, and a null
 * status passed to toInt throws NullPointerException.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

public class StatusConverter {

    public int toInt(MessageStatus status) {
        return status.getCode();
    }

    public MessageStatus fromInt(int code) {
        return MessageStatus.fromCode(code);
    }
}
