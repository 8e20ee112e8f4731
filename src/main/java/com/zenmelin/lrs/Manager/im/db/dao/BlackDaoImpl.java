/*
 * Persists ChatUser entries through two statement adapters that are built once in the constructor.
 * insert and delete each run their adapter inside a database transaction, and getAll reads every
 * row back into new ChatUser objects. Inserting a user_id that already exists replaces that row's
 * avatar and nickname instead of failing.
 */
package com.zenmelin.lrs.Manager.im.db.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.zenmelin.lrs.Manager.im.db.entity.ChatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ChatUser to agora_black; rows are keyed by user_id.
 */
public class BlackDaoImpl implements BlackDao {
  private final android.arch.persistence.room.RoomDatabase database;

  private final android.arch.persistence.room.EntityInsertionAdapter<ChatUser> insertionAdapter;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ChatUser> deletionAdapter;

  public BlackDaoImpl(android.arch.persistence.room.RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<ChatUser>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `agora_black`(`user_id`,`avatar`,`nickname`) VALUES (?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatUser value) {
        // A null userId binds NULL, which the NOT NULL user_id column rejects, so insert throws
        // and its transaction rolls back.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.avatar == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatar);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
      }
    };
    this.deletionAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ChatUser>(database) {
      @Override
      public String createQuery() {
        // Matches on user_id only; the avatar and nickname of the passed object are ignored, and
        // an id with no row deletes nothing without error.
        return "DELETE FROM `agora_black` WHERE `user_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ChatUser value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
      }
    };
  }

  @Override
  public void insert(ChatUser blackMan) {
    // If the adapter throws, setTransactionSuccessful is never reached, so endTransaction in the
    // finally block rolls the write back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(blackMan);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(ChatUser blackMan) {
    database.beginTransaction();
    try {
      deletionAdapter.handle(blackMan);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ChatUser> getAll() {
    final String _sql = "SELECT * FROM agora_black";
    // The statement comes from Room's shared pool and is released in the finally block, together
    // with closing the cursor, even if reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if the
      // table lacks a column.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<ChatUser> _result = new ArrayList<ChatUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatUser _item;
        _item = new ChatUser();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
