package com.zenmelin.lrs.Manager.im.db.dao;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Data access for agora_message; queryPage pages one conversation's messages by limit and offset,
 * also taking a message time, and queryById reads one message once (nothing is emitted when the id
 * is absent).
 */
public interface MessageDao {

    void insert(com.zenmelin.lrs.Manager.im.db.entity.Message2 message);

    void insertAll(com.zenmelin.lrs.Manager.im.db.entity.Message2... messages);

    void update(com.zenmelin.lrs.Manager.im.db.entity.Message2 message);

    List<com.zenmelin.lrs.Manager.im.db.entity.Message2> queryPage(String conversationId, int limit, int offset, long msg_time);

    void delete(com.zenmelin.lrs.Manager.im.db.entity.Message2... messages);

    Flowable<com.zenmelin.lrs.Manager.im.db.entity.Message2> queryById(String messageId);

    com.zenmelin.lrs.Manager.im.db.entity.Message2 findById(String messageId);

    int countByConversation(String conversationId);
}
