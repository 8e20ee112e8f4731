/*
 * Checked exception whose only constructor takes the detail message.
 */
package com.zenmelin.lrs.event.error;

public class StateException extends Exception {
    public StateException(String message) {
        super(message);
    }
}
