/*
 * Persists Conversation objects in agora_conversation with three statement adapters built in the
 * constructor: an upsert, a delete by conversation_id and a full-row update, each run inside its
 * own transaction. getAll rebuilds every row as a Conversation, and countUnread adds up
 * unread_count over the whole table. The ext field passes through the one ExtConverter on both the
 * write path and the read path, so what toJson writes must be something fromJson can read back.
 */
package com.zenmelin.lrs.Manager.im.db.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.im.db.entity.ExtConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps Conversation to agora_conversation, converting ext to and from JSON with ExtConverter.
 */
public class ConversationDaoImpl implements ConversationDao {
  private final android.arch.persistence.room.RoomDatabase database;

  private final android.arch.persistence.room.EntityInsertionAdapter<Conversation> insertionAdapter;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Conversation> deletionAdapter;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Conversation> updateAdapter;

  /**
   * One converter serves the insert and update adapters and getAll.
   */
  private final ExtConverter converter = new ExtConverter();

  public ConversationDaoImpl(android.arch.persistence.room.RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<Conversation>(database) {
      @Override
      public String createQuery() {
        // Because of OR REPLACE, inserting an existing conversation_id rewrites the whole row. For
        // example, passing an object whose lastMsgId is null clears the stored last_msg_id.
        return "INSERT OR REPLACE INTO `agora_conversation`(`conversation_id`,`chat_user_id`,`unread_count`,`last_msg_id`,`chat_user_avatar`,`chat_user_nickname`,`chat_type`,`ext`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Conversation value) {
        if (value.conversationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.conversationId);
        }
        if (value.chatUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.chatUserId);
        }
        // unreadCount and chatType are bound without a null check, which matches their NOT NULL
        // columns.
        stmt.bindLong(3, value.unreadCount);
        if (value.lastMsgId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.lastMsgId);
        }
        if (value.chatUserAvatar == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.chatUserAvatar);
        }
        if (value.chatUserNickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.chatUserNickname);
        }
        stmt.bindLong(7, value.chatType);
        final String _tmp;
        // ext is turned into JSON text first; if toJson returns null, the column is stored as
        // NULL.
        _tmp = converter.toJson(value.ext);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
      }
    };
    this.deletionAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Conversation>(database) {
      @Override
      public String createQuery() {
        // Deletion is keyed on conversation_id alone; the other fields of the passed object are
        // not compared.
        return "DELETE FROM `agora_conversation` WHERE `conversation_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Conversation value) {
        if (value.conversationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.conversationId);
        }
      }
    };
    this.updateAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Conversation>(database) {
      @Override
      public String createQuery() {
        // SET rewrites conversation_id to the same value used in WHERE, so the key never changes.
        // When no row has that id, nothing is updated and nothing is inserted.
        return "UPDATE OR REPLACE `agora_conversation` SET `conversation_id` = ?,`chat_user_id` = ?,`unread_count` = ?,`last_msg_id` = ?,`chat_user_avatar` = ?,`chat_user_nickname` = ?,`chat_type` = ?,`ext` = ? WHERE `conversation_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Conversation value) {
        if (value.conversationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.conversationId);
        }
        if (value.chatUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.chatUserId);
        }
        stmt.bindLong(3, value.unreadCount);
        if (value.lastMsgId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.lastMsgId);
        }
        if (value.chatUserAvatar == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.chatUserAvatar);
        }
        if (value.chatUserNickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.chatUserNickname);
        }
        stmt.bindLong(7, value.chatType);
        final String _tmp;
        _tmp = converter.toJson(value.ext);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // Position 9 is the WHERE key and takes the same value as position 1.
        if (value.conversationId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.conversationId);
        }
      }
    };
  }

  @Override
  public void insert(Conversation conversation) {
    // A failure inside the adapter skips setTransactionSuccessful, so endTransaction rolls the
    // write back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(conversation);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Conversation conversation) {
    database.beginTransaction();
    try {
      deletionAdapter.handle(conversation);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Conversation conversation) {
    database.beginTransaction();
    try {
      // The adapter's count of affected rows is discarded, so the caller cannot tell whether any
      // row matched.
      updateAdapter.handle(conversation);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Conversation> getAll() {
    final String _sql = "SELECT * FROM agora_conversation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are resolved once; a missing column throws before any row is read.
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversation_id");
      final int _cursorIndexOfChatUserId = _cursor.getColumnIndexOrThrow("chat_user_id");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unread_count");
      final int _cursorIndexOfLastMsgId = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfChatUserAvatar = _cursor.getColumnIndexOrThrow("chat_user_avatar");
      final int _cursorIndexOfChatUserNickname = _cursor.getColumnIndexOrThrow("chat_user_nickname");
      final int _cursorIndexOfChatType = _cursor.getColumnIndexOrThrow("chat_type");
      final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        _item = new Conversation();
        _item.conversationId = _cursor.getString(_cursorIndexOfConversationId);
        _item.chatUserId = _cursor.getString(_cursorIndexOfChatUserId);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.lastMsgId = _cursor.getString(_cursorIndexOfLastMsgId);
        _item.chatUserAvatar = _cursor.getString(_cursorIndexOfChatUserAvatar);
        _item.chatUserNickname = _cursor.getString(_cursorIndexOfChatUserNickname);
        _item.chatType = _cursor.getInt(_cursorIndexOfChatType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExt);
        // A NULL ext column reaches fromJson as null, and what ext becomes then depends on
        // ExtConverter.
        _item.ext = converter.fromJson(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countUnread() {
    // An aggregate without GROUP BY returns exactly one row; on an empty table its value is NULL,
    // so the result then depends on how the cursor's getInt treats NULL.
    final String _sql = "SELECT sum(unread_count) FROM agora_conversation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
