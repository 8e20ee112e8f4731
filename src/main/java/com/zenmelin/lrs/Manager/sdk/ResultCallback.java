/*
 * Receives a code and message; SdkManager uses it for init results.
 */
package com.zenmelin.lrs.Manager.sdk;

public interface ResultCallback {
    void onResult(int code, String message);
}
