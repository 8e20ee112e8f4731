/*
 * Checked exception whose only constructor takes the detail message.
 */
package com.zenmelin.lrs.event.error;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
