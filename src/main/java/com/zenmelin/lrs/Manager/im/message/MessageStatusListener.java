/*
 * Receives send outcomes and incoming peer-to-peer messages forwarded from the IM SDK callback
 * adapter.
 */
package com.zenmelin.lrs.Manager.im.message;

public interface MessageStatusListener {
    void onMessageSendSuccess(String messageId);
    void onMessageSendError(String errorId, int error);
    void onMessageSendProgress(String messageId, String percent, String type, String extra);
    void onMessageInstantReceive(String account, int uid, String msg);
}
