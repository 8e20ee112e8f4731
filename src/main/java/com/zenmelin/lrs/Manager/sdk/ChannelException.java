/*
 * Checked exception carrying a numeric result code, read through getCode, beside its message.
 */
package com.zenmelin.lrs.Manager.sdk;

public class ChannelException extends Exception {
    private int code;

    public ChannelException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
