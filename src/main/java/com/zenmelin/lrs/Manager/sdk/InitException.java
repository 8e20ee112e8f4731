/*
 * Error that SdkManager.initSdk emits when the init code is not 0.
 */
package com.zenmelin.lrs.Manager.sdk;

public class InitException extends ChannelException {
    private int code;

    public InitException(int code, String message) {
        super(code, message);
        this.code = code;
    }
}
