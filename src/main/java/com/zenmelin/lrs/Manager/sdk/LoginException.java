/*
 * Error that SdkManager.login emits when the login code is not 0.
 */
package com.zenmelin.lrs.Manager.sdk;

public class LoginException extends Exception {
    private int code;

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }
}
