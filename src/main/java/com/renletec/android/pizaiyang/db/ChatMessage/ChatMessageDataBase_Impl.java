/*
 * Concrete Room database behind ChatMessageDataBase. createOpenHelper supplies the SQLite callback
 * that creates, drops, opens and validates chat_message_table, and createInvalidationTracker names
 * the table watched for change notices. clearAllTables deletes every row, and chatMessageDao
 * lazily builds one shared DAO, which runs its queries through this object.
 */
package com.renletec.android.pizaiyang.db.ChatMessage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class ChatMessageDataBase_Impl extends ChatMessageDataBase {
  private volatile ChatMessageDao _chatMessageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version. RoomOpenHelper checks the two strings
    // against the value stored in room_master_table when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Constraints mirror the entity: only messageId, the two timestamps and isRequest are NOT
        // NULL, because they are a non-null String and primitives.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_message_table` (`messageId` TEXT NOT NULL, `roomId` TEXT, `type` TEXT, `message` TEXT, `updatedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `userId` TEXT, `imgUrl` TEXT, `username` TEXT, `isRequest` INTEGER NOT NULL, PRIMARY KEY(`messageId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f29a1e5be1648a4f68c3f3b372d29806\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `chat_message_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the invalidation tracker is initialised on it.
        // Registered callbacks run last, on a fully set-up database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Builds the expected layout (10 columns, messageId as primary key position 1, no foreign
      // keys or indices) and reads the real table. If they differ, it throws IllegalStateException
      // showing both.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsChatMessageTable = new HashMap<String, TableInfo.Column>(10);
        _columnsChatMessageTable.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1));
        _columnsChatMessageTable.put("roomId", new TableInfo.Column("roomId", "TEXT", false, 0));
        _columnsChatMessageTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsChatMessageTable.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsChatMessageTable.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsChatMessageTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsChatMessageTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsChatMessageTable.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0));
        _columnsChatMessageTable.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsChatMessageTable.put("isRequest", new TableInfo.Column("isRequest", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessageTable = new TableInfo("chat_message_table", _columnsChatMessageTable, _foreignKeysChatMessageTable, _indicesChatMessageTable);
        final TableInfo _existingChatMessageTable = TableInfo.read(_db, "chat_message_table");
        if (! _infoChatMessageTable.equals(_existingChatMessageTable)) {
          throw new IllegalStateException("Migration didn't properly handle chat_message_table(com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessageTable + "\n"
                  + " Found:\n" + _existingChatMessageTable);
        }
      }
    }, "f29a1e5be1648a4f68c3f3b372d29806", "702b5111cd2a775b9bb0b90847cf1461");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory decides which SQLite helper is used; this method only supplies the
    // name and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // LiveData in ChatMessageDao_Impl registers observers for this table name, and writes to it
    // trigger their onInvalidated.
    return new InvalidationTracker(this, "chat_message_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chat_message_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes the log back into the database
      // file. VACUUM then shrinks the file, but it is skipped while an outer transaction is open,
      // because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChatMessageDao chatMessageDao() {
    // Lock-free fast path once the DAO is set. The synchronized re-check ensures only one
    // ChatMessageDao_Impl is ever created.
    if (_chatMessageDao != null) {
      return _chatMessageDao;
    } else {
      synchronized(this) {
        if(_chatMessageDao == null) {
          _chatMessageDao = new ChatMessageDao_Impl(this);
        }
        return _chatMessageDao;
      }
    }
  }
}
