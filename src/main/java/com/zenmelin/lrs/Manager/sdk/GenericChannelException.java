/*
 * ChannelException subtype that only passes code and message up.
 */
package com.zenmelin.lrs.Manager.sdk;

public class GenericChannelException extends ChannelException {
    public GenericChannelException(int code, String message) {
        super(code, message);
    }
}
