/*
 * Receives a pay result's code, message and data, relayed by SdkManager.
 */
package com.zenmelin.lrs.Manager.sdk;

public interface PayCallback {
    void onPay(int code, String message, String data);
}
