/*
 * Concrete Room database behind AGDatabase: it creates and checks the schema of
 * agora_conversation, agora_message and agora_black, empties them on demand, and lazily hands out
 * one DAO of each kind per database object. createOpenHelper wraps a RoomOpenHelper delegate whose
 * callbacks run when the file is created, opened or migrated. onOpen stores the live connection
 * and starts the invalidation tracker, which watches the same three tables. The three DAO getters
 * share this object's monitor for their lazy creation, and every DAO then runs its statements
 * through this database.
 */
package com.zenmelin.lrs.Manager.im.db;

import android.arch.persistence.room.InvalidationTracker;

import java.util.HashMap;
import java.util.HashSet;

public class AGDatabase_Impl extends AGDatabase {
  /**
   * Each DAO field is filled once by its getter; volatile lets the getter's unlocked first check
   * see a fully constructed DAO.
   */
  private volatile com.zenmelin.lrs.Manager.im.db.dao.ConversationDao conversationDao;

  private volatile com.zenmelin.lrs.Manager.im.db.dao.BlackDao blackDao;

  private volatile com.zenmelin.lrs.Manager.im.db.dao.MessageDao messageDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; RoomOpenHelper compares it, and the identity string
    // passed at the end, with what the file holds to decide whether to create, migrate or reject
    // the file.
    final android.arch.persistence.room.RoomOpenHelper _openCallback = new android.arch.persistence.room.RoomOpenHelper(configuration, new android.arch.persistence.room.RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // unread_count and chat_type are NOT NULL and are bound without a null check in
        // ConversationDaoImpl; ext holds the JSON text that ExtConverter produces.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `agora_conversation` (`conversation_id` TEXT NOT NULL, `chat_user_id` TEXT, `unread_count` INTEGER NOT NULL, `last_msg_id` TEXT, `chat_user_avatar` TEXT, `chat_user_nickname` TEXT, `chat_type` INTEGER NOT NULL, `ext` TEXT, PRIMARY KEY(`conversation_id`))");
        // conversation_id here is plain TEXT with no foreign key or index, so nothing in the
        // schema links a message to an agora_conversation row, and deleting a conversation leaves
        // its messages in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `agora_message` (`msg_id` TEXT NOT NULL, `content` TEXT, `direct` INTEGER, `status` INTEGER, `msg_time` INTEGER NOT NULL, `ext` TEXT, `unread` INTEGER NOT NULL, `conversation_id` TEXT, PRIMARY KEY(`msg_id`))");
        // Keyed by user_id alone, so each user appears at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `agora_black` (`user_id` TEXT NOT NULL, `avatar` TEXT, `nickname` TEXT, PRIMARY KEY(`user_id`))");
        // The string written into room_master_table must equal the one passed to RoomOpenHelper
        // below, which reads it back when an existing file is opened and refuses a file whose
        // value differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2672d2aadc7a466fb3b4142e5628d925\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // room_master_table is left in place; with no foreign keys between the three tables, the
        // drop order does not matter.
        _db.execSQL("DROP TABLE IF EXISTS `agora_conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `agora_message`");
        _db.execSQL("DROP TABLE IF EXISTS `agora_black`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added through the database builder and may be null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Stored before the tracker and the callbacks run, so that both work on this live
        // connection.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection so that writes to the watched
        // tables can notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // After a migration, each table's expected shape is rebuilt here and compared with what
        // the file actually holds. In Column(name, type, notNull, primaryKeyPosition), position 1
        // marks the single key column and 0 a non-key column. The map sizes match the column
        // counts.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsAgoraConversation = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(8);
        _columnsAgoraConversation.put("conversation_id", new android.arch.persistence.room.util.TableInfo.Column("conversation_id", "TEXT", true, 1));
        _columnsAgoraConversation.put("chat_user_id", new android.arch.persistence.room.util.TableInfo.Column("chat_user_id", "TEXT", false, 0));
        _columnsAgoraConversation.put("unread_count", new android.arch.persistence.room.util.TableInfo.Column("unread_count", "INTEGER", true, 0));
        _columnsAgoraConversation.put("last_msg_id", new android.arch.persistence.room.util.TableInfo.Column("last_msg_id", "TEXT", false, 0));
        _columnsAgoraConversation.put("chat_user_avatar", new android.arch.persistence.room.util.TableInfo.Column("chat_user_avatar", "TEXT", false, 0));
        _columnsAgoraConversation.put("chat_user_nickname", new android.arch.persistence.room.util.TableInfo.Column("chat_user_nickname", "TEXT", false, 0));
        _columnsAgoraConversation.put("chat_type", new android.arch.persistence.room.util.TableInfo.Column("chat_type", "INTEGER", true, 0));
        _columnsAgoraConversation.put("ext", new android.arch.persistence.room.util.TableInfo.Column("ext", "TEXT", false, 0));
        // Empty sets mean that a migrated table which carries any foreign key or index no longer
        // equals the expected shape and is rejected.
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysAgoraConversation = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesAgoraConversation = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoAgoraConversation = new android.arch.persistence.room.util.TableInfo("agora_conversation", _columnsAgoraConversation, _foreignKeysAgoraConversation, _indicesAgoraConversation);
        final android.arch.persistence.room.util.TableInfo _existingAgoraConversation = android.arch.persistence.room.util.TableInfo.read(_db, "agora_conversation");
        // Any difference in a column's name, type, nullability or key position throws, and the
        // message prints the expected and found shapes side by side.
        if (! _infoAgoraConversation.equals(_existingAgoraConversation)) {
          throw new IllegalStateException("Migration didn't properly handle agora_conversation(com.zenmelin.lrs.Manager.im.db.entity.Conversation).\n"
                  + " Expected:\n" + _infoAgoraConversation + "\n"
                  + " Found:\n" + _existingAgoraConversation);
        }
        // Same check for agora_message: only msg_id is part of the key, and only msg_time and
        // unread are NOT NULL.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsAgoraMessage = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(8);
        _columnsAgoraMessage.put("msg_id", new android.arch.persistence.room.util.TableInfo.Column("msg_id", "TEXT", true, 1));
        _columnsAgoraMessage.put("content", new android.arch.persistence.room.util.TableInfo.Column("content", "TEXT", false, 0));
        _columnsAgoraMessage.put("direct", new android.arch.persistence.room.util.TableInfo.Column("direct", "INTEGER", false, 0));
        _columnsAgoraMessage.put("status", new android.arch.persistence.room.util.TableInfo.Column("status", "INTEGER", false, 0));
        _columnsAgoraMessage.put("msg_time", new android.arch.persistence.room.util.TableInfo.Column("msg_time", "INTEGER", true, 0));
        _columnsAgoraMessage.put("ext", new android.arch.persistence.room.util.TableInfo.Column("ext", "TEXT", false, 0));
        _columnsAgoraMessage.put("unread", new android.arch.persistence.room.util.TableInfo.Column("unread", "INTEGER", true, 0));
        _columnsAgoraMessage.put("conversation_id", new android.arch.persistence.room.util.TableInfo.Column("conversation_id", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysAgoraMessage = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesAgoraMessage = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoAgoraMessage = new android.arch.persistence.room.util.TableInfo("agora_message", _columnsAgoraMessage, _foreignKeysAgoraMessage, _indicesAgoraMessage);
        final android.arch.persistence.room.util.TableInfo _existingAgoraMessage = android.arch.persistence.room.util.TableInfo.read(_db, "agora_message");
        if (! _infoAgoraMessage.equals(_existingAgoraMessage)) {
          throw new IllegalStateException("Migration didn't properly handle agora_message(com.zenmelin.lrs.Manager.im.db.entity.Message2).\n"
                  + " Expected:\n" + _infoAgoraMessage + "\n"
                  + " Found:\n" + _existingAgoraMessage);
        }
        // Same check for agora_black, whose three columns match BlackDaoImpl's insert statement.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsAgoraBlack = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        _columnsAgoraBlack.put("user_id", new android.arch.persistence.room.util.TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsAgoraBlack.put("avatar", new android.arch.persistence.room.util.TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsAgoraBlack.put("nickname", new android.arch.persistence.room.util.TableInfo.Column("nickname", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysAgoraBlack = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesAgoraBlack = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoAgoraBlack = new android.arch.persistence.room.util.TableInfo("agora_black", _columnsAgoraBlack, _foreignKeysAgoraBlack, _indicesAgoraBlack);
        final android.arch.persistence.room.util.TableInfo _existingAgoraBlack = android.arch.persistence.room.util.TableInfo.read(_db, "agora_black");
        if (! _infoAgoraBlack.equals(_existingAgoraBlack)) {
          throw new IllegalStateException("Migration didn't properly handle agora_black(com.zenmelin.lrs.Manager.im.db.entity.ChatUser).\n"
                  + " Expected:\n" + _infoAgoraBlack + "\n"
                  + " Found:\n" + _existingAgoraBlack);
        }
      }
    }, "2672d2aadc7a466fb3b4142e5628d925");
    // Reuses the file name from the configuration, which is the DbNames name given in AGDatabase,
    // and attaches the delegate above as the open callback.
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the configuration; AGDatabase's builder sets none, so Room's
    // default framework-SQLite factory is used.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, and
    // AGDatabase's builder does not allow them.
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, if one
      // statement fails, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `agora_conversation`");
      _db.execSQL("DELETE FROM `agora_message`");
      _db.execSQL("DELETE FROM `agora_black`");
      super.setTransactionSuccessful();
    } finally {
      // After the transaction ends, the write-ahead log is checkpointed so the deletions reach the
      // main file. VACUUM then runs only when no outer transaction is still open, because SQLite
      // refuses to VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE names above, or observers of a table are never told
    // about writes to it.
    return new InvalidationTracker(this, "agora_conversation", "agora_message", "agora_black");
  }

  @Override
  public com.zenmelin.lrs.Manager.im.db.dao.ConversationDao getConversationDao() {
    // First check without the lock; once the DAO exists, later calls skip synchronization.
    if (conversationDao != null) {
      return conversationDao;
    } else {
      // The second check under this object's monitor stops two threads from each building a DAO,
      // so every caller gets the same instance.
      synchronized(this) {
        if(conversationDao == null) {
          conversationDao = new com.zenmelin.lrs.Manager.im.db.dao.ConversationDaoImpl(this);
        }
        return conversationDao;
      }
    }
  }

  @Override
  public com.zenmelin.lrs.Manager.im.db.dao.BlackDao getBlackDao() {
    if (blackDao != null) {
      return blackDao;
    } else {
      synchronized(this) {
        if(blackDao == null) {
          // Same lazy pattern as getConversationDao, sharing the same monitor.
          blackDao = new com.zenmelin.lrs.Manager.im.db.dao.BlackDaoImpl(this);
        }
        return blackDao;
      }
    }
  }

  @Override
  public com.zenmelin.lrs.Manager.im.db.dao.MessageDao getMessageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          // The MessageDao handed out is an AgoraMessageDaoImpl built on this database.
          messageDao = new com.zenmelin.lrs.Manager.im.db.dao.AgoraMessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }
}
