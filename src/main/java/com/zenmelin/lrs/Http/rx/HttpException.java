/*
 * Checked exception carrying only a message, built by NetworkErrors for recognized failures.
 */
package com.zenmelin.lrs.Http.rx;

public class HttpException extends Exception {
    public HttpException(String msg) {
        super(msg);
    }
}
