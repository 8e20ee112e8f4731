package com.zenmelin.lrs.Manager.im.db.dao;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Data access for agora_message; queryPage pages one conversation's messages by limit and offset,
 * also taking a message time, and observeById returns an observable of one message.
 */
public interface MessageDao {

    void insert(com.zenmelin.lrs.Manager.im.db.pojo.AGMessage message);

    void insertAll(com.zenmelin.lrs.Manager.im.db.pojo.AGMessage... messages);

    void update(com.zenmelin.lrs.Manager.im.db.pojo.AGMessage message);

    List<com.zenmelin.lrs.Manager.im.db.pojo.AGMessage> queryPage(String conversationId, int limit, int offset, long msg_time);

    Flowable<com.zenmelin.lrs.Manager.im.db.pojo.AGMessage> observeById(String messageId);

    com.zenmelin.lrs.Manager.im.db.pojo.AGMessage findById(String messageId);

    int countByConversation(String conversationId);
}
