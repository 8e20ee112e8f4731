package com.zenmelin.lrs.Manager.im.db.dao;

import java.util.List;

/**
 * Data access for agora_conversation; countUnread totals unread_count over all conversations.
 */
public interface ConversationDao {

    void insert(com.zenmelin.lrs.Manager.im.db.entity.Conversation conversation);

    void delete(com.zenmelin.lrs.Manager.im.db.entity.Conversation conversation);

    void update(com.zenmelin.lrs.Manager.im.db.entity.Conversation conversation);

    List<com.zenmelin.lrs.Manager.im.db.entity.Conversation> getAll();

    int countUnread();
}
