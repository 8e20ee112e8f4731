/*
 * Receives login results; SdkManager passes null info unless code is 0.
 */
package com.zenmelin.lrs.Manager.sdk;

public interface LoginCallback {
    void onLogin(int code, String message, SdkUserInfo info);
}
