/*
 * Code and message of one logout, filled in by of; SdkManager.logout emits one for every code.
 */
package com.zenmelin.lrs.Manager.sdk;

public class LogoutResult {

    public int code;
    public String message;

    public static LogoutResult of(int code,String message) {
        LogoutResult result =  new LogoutResult();
        result.code = code;
        result.message = message;
        return result;
    }
}
