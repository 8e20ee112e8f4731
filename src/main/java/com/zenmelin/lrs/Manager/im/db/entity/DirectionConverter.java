/*
 * Maps MessageDirection to and from an int. Null becomes 0, any code of 0 or less reads back as
 * RECEIVE and any positive code as SEND, so a null direction round-trips as RECEIVE.
 */
package com.zenmelin.lrs.Manager.im.db.entity;

import android.support.annotation.IntRange;

public class DirectionConverter {

    public int toInt(MessageDirection direction) {
        if (direction == null) {
            return 0;
        }
        return direction.getCode();
    }

    public MessageDirection fromInt(@IntRange(from = 0, to = 1) int code) {
        if (code <= 0) {
            return MessageDirection.RECEIVE;
        }
        return MessageDirection.SEND;
    }
}
