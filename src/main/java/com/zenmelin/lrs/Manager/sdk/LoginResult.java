/*
 * Holds the user info that SdkManager.login emits on a successful login.
 */
package com.zenmelin.lrs.Manager.sdk;

public class LoginResult {
    public SdkUserInfo user;

    public LoginResult(SdkUserInfo info) {
        this.user = info;
    }
}
