package com.zenmelin.lrs.Manager.im.db.dao;

import java.util.List;

/**
 * Data access for agora_conversation; sumUnreadCount totals unread_count over all conversations.
 */
public interface ConversationDao {

    void insert(com.zenmelin.lrs.Manager.im.db.pojo.AGConversation conversation);

    void delete(com.zenmelin.lrs.Manager.im.db.pojo.AGConversation conversation);

    void update(com.zenmelin.lrs.Manager.im.db.pojo.AGConversation conversation);

    List<com.zenmelin.lrs.Manager.im.db.pojo.AGConversation> getAll();

    int sumUnreadCount();
}
