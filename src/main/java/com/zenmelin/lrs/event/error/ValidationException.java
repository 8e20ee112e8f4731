/*
 * Checked exception whose only constructor takes the detail message.
 */
package com.zenmelin.lrs.event.error;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
