/*
 * Receives the code and data of a logout, relayed by SdkManager.
 */
package com.zenmelin.lrs.Manager.sdk;

public interface ExitCallback {

    void onExit(int code, String data);
}
