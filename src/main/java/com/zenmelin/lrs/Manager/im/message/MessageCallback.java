/*
 * Delivers a Message2 result together with the chat partner's open ID.
 */
package com.zenmelin.lrs.Manager.im.message;

import com.zenmelin.lrs.Manager.im.db.entity.Message2;

public interface MessageCallback {
    void onMessageResult(String targetOpenId, Message2 message2);
}
