/*
 * Receives single and full user attribute results and presence query results forwarded by the
 * adapter.
 */
package com.zenmelin.lrs.Manager.im.message;

public interface UserAttrListener {
    void onUserAttrResult(String account, String name, String value);
    void onQueryUserStatusResult(String name, String status);
    void onUserAttrAllResult(String account, String value);
}
