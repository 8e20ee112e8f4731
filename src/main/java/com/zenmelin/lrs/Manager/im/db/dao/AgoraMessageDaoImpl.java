/*
 * Stores and reads chat messages in the agora_message table through Room's support APIs, mapping
 * each Message2 to eight columns and back. The constructor builds three statement adapters:
 * insert-or-replace, delete by msg_id, and update by msg_id. They share the direction, status and
 * ext converters with the read methods, so a value written by one path is read back through the
 * inverse conversion. Each write runs in its own transaction. Each read acquires a pooled
 * RoomSQLiteQuery, walks a cursor into Message2 objects, and closes the cursor and releases the
 * query in a finally block.
 */
package com.zenmelin.lrs.Manager.im.db.dao;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.zenmelin.lrs.Manager.im.db.entity.DirectionConverter;
import com.zenmelin.lrs.Manager.im.db.entity.ExtConverter;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.StatusConverter;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AgoraMessageDaoImpl implements MessageDao {
  /**
   * Every adapter and query runs against this database, which also supplies the begin, success and
   * end transaction calls used by the write methods.
   */
  private final RoomDatabase database;

  /**
   * Writes whole rows with INSERT OR REPLACE, so a row that hits a uniqueness conflict with a
   * stored row replaces it instead of failing the insert.
   */
  private final EntityInsertionAdapter<Message2> insertionAdapter;

  /**
   * Shared by the bind code and the cursor readers; toInt and fromInt must stay inverse, or a
   * stored direction comes back as a different value.
   */
  private final DirectionConverter directionConverter = new DirectionConverter();

  private final StatusConverter statusConverter = new StatusConverter();

  /**
   * Turns the ext field into text for column 6 and back; when toJson yields null, SQL NULL is
   * stored and fromJson later receives null from the cursor.
   */
  private final ExtConverter extConverter = new ExtConverter();

  /**
   * Binds only msg_id, so a delete matches on the key alone and the other fields of the passed
   * object are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Message2> deletionAdapter;

  /**
   * Binds all eight columns and then msg_id a ninth time for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Message2> updateAdapter;

  public AgoraMessageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Message2>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `agora_message`(`msg_id`,`content`,`direct`,`status`,`msg_time`,`ext`,`unread`,`conversation_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Message2 value) {
        if (value.msgId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.msgId);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        // Direction and status are always bound as integers, never NULL, so the converters decide
        // how a missing enum value is stored.
        stmt.bindLong(3, directionConverter.toInt(value.direction));
        stmt.bindLong(4, statusConverter.toInt(value.status));
        stmt.bindLong(5, value.msgTime);
        String tmp = extConverter.toJson(value.ext);
        if (tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, tmp);
        }
        final int _tmp;
        // SQLite has no boolean type, so unread is stored as 1 or 0 and read back as true for any
        // nonzero value.
        _tmp = value.unread ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.conversationId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.conversationId);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Message2>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `agora_message` WHERE `msg_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Message2 value) {
        if (value.msgId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.msgId);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Message2>(database) {
      @Override
      public String createQuery() {
        // The WHERE key is taken from the same msgId that is written to SET, so a row is found by
        // the object's current id; giving an object a new msgId in memory makes the update match
        // no row. OR ABORT makes a constraint violation abort this statement.
        return "UPDATE OR ABORT `agora_message` SET `msg_id` = ?,`content` = ?,`direct` = ?,`status` = ?,`msg_time` = ?,`ext` = ?,`unread` = ?,`conversation_id` = ? WHERE `msg_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Message2 value) {
        if (value.msgId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.msgId);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        stmt.bindLong(3, directionConverter.toInt(value.direction));
        stmt.bindLong(4, statusConverter.toInt(value.status));
        stmt.bindLong(5, value.msgTime);
        String tmp = extConverter.toJson(value.ext);
        if (tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, tmp);
        }
        final int _tmp;
        _tmp = value.unread ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.conversationId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.conversationId);
        }
        // A null msgId binds NULL here, and msg_id = NULL is never true in SQL, so such an update
        // changes nothing.
        if (value.msgId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.msgId);
        }
      }
    };
  }

  @Override
  public void insert(Message2 messages) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(messages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(Message2... messages) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(messages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Message2... messages) {
    database.beginTransaction();
    try {
      // Runs the delete statement once per message; messages with no stored row simply delete
      // nothing.
      deletionAdapter.handleMultiple(messages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Message2 messages) {
    database.beginTransaction();
    try {
      // An object whose msgId has no stored row changes no rows, and the affected count from
      // handle is not returned to the caller.
      updateAdapter.handle(messages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Message2 findById(String msgId) {
    // A null msgId binds NULL, which matches no row, so the method then returns null.
    final String _sql = "SELECT * FROM agora_message WHERE msg_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are resolved by name once, before any row is read; getColumnIndexOrThrow
      // throws if the table lacks one of these columns.
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMsgTime = _cursor.getColumnIndexOrThrow("msg_time");
      final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversation_id");
      final Message2 _result;
      // Only the first row is read; an empty result gives null instead of an exception.
      if(_cursor.moveToFirst()) {
        _result = new Message2();
        _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirect);
        _result.direction = directionConverter.fromInt(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = statusConverter.fromInt(_tmp_1);
        _result.msgTime = _cursor.getLong(_cursorIndexOfMsgTime);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfExt);
        _result.ext = extConverter.fromJson(_tmp_2);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
        _result.unread = _tmp_3 != 0;
        _result.conversationId = _cursor.getString(_cursorIndexOfConversationId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled statement is handed
      // back for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<Message2> queryById(final String msgId) {
    final String _sql = "SELECT * FROM agora_message WHERE msg_id=?";
    // Reads the row once when subscribed; a missing row completes without an item.
    return Maybe.fromCallable(new Callable<Message2>() {
      @Override
      public Message2 call() {
        // The statement is acquired inside call, so each subscription runs its own query on
        // whatever thread subscribes, and nothing touches the database before then.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (msgId == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, msgId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfMsgTime = _cursor.getColumnIndexOrThrow("msg_time");
          final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
          final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
          final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversation_id");
          final Message2 _result;
          if(_cursor.moveToFirst()) {
            _result = new Message2();
            _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
            _result.content = _cursor.getString(_cursorIndexOfContent);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDirect);
            _result.direction = directionConverter.fromInt(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
            _result.status = statusConverter.fromInt(_tmp_1);
            _result.msgTime = _cursor.getLong(_cursorIndexOfMsgTime);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfExt);
            _result.ext = extConverter.fromJson(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
            _result.unread = _tmp_3 != 0;
            _result.conversationId = _cursor.getString(_cursorIndexOfConversationId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }).toFlowable();
  }

  @Override
  public List<Message2> queryPage(String cid, int pos, int count, long position) {
    // The inner query takes messages of the conversation strictly older than position, newest
    // first, skips pos and keeps count; the outer query puts that slice back in ascending time.
    // Example: times 10, 20, 30, 40, 50 with position 45, pos 0, count 2 select 40 and 30 and
    // return [30, 40]; pos 1 selects 30 and 20. A message whose time equals position is excluded.
    final String _sql = "SELECT * FROM (SELECT * FROM agora_message AS b WHERE b.conversation_id=? and b.msg_time<? ORDER BY b.msg_time DESC LIMIT ?,?) AS a ORDER BY a.msg_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, position);
    _argIndex = 3;
    // SQLite reads LIMIT ?,? as offset then row count, so pos binds to parameter 3 and count to 4.
    // This is the reverse of their order in the method signature. A negative count means no limit.
    _statement.bindLong(_argIndex, pos);
    _argIndex = 4;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msg_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfDirect = _cursor.getColumnIndexOrThrow("direct");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMsgTime = _cursor.getColumnIndexOrThrow("msg_time");
      final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfConversationId = _cursor.getColumnIndexOrThrow("conversation_id");
      // The list is presized to the cursor's row count, and rows are added in cursor order, oldest
      // first.
      final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message2 _item;
        _item = new Message2();
        _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDirect);
        _item.direction = directionConverter.fromInt(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = statusConverter.fromInt(_tmp_1);
        _item.msgTime = _cursor.getLong(_cursorIndexOfMsgTime);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfExt);
        _item.ext = extConverter.fromJson(_tmp_2);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
        _item.unread = _tmp_3 != 0;
        _item.conversationId = _cursor.getString(_cursorIndexOfConversationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByConversation(String cid) {
    // A null cid binds NULL, which matches no row and gives a count of 0.
    final String _sql = "SELECT count(*) FROM agora_message WHERE conversation_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // count(*) always returns exactly one row, so the 0 fallback only covers a cursor that
        // unexpectedly has none.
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
