/*
 * Extends MessageCallback with a notice once a Message2 has been stored.
 */
package com.zenmelin.lrs.Manager.im.message;

import com.zenmelin.lrs.Manager.im.db.entity.Message2;

public interface MessageSavedListener extends MessageCallback {
    void onMessageSaved(Message2 message2);
}
