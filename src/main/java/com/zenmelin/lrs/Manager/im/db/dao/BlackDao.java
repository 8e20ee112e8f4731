/*
 * Declares insert, delete and list-all operations on ChatUser entries, which BlackDaoImpl stores
 * in agora_black.
 */
package com.zenmelin.lrs.Manager.im.db.dao;

import java.util.List;

public interface BlackDao {

    void insert(com.zenmelin.lrs.Manager.im.db.entity.ChatUser blackMan);

    void delete(com.zenmelin.lrs.Manager.im.db.entity.ChatUser blackMan);

    List<com.zenmelin.lrs.Manager.im.db.entity.ChatUser> getAll();
}
