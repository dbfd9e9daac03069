/*
 * Implements ChatMessageDao by turning each call into SQLite work on the shared RoomDatabase. Both
 * writes use statement helpers built once in the constructor and run inside a begin/commit/end
 * transaction. The reads bind their arguments into pooled RoomSQLiteQuery objects, walk a Cursor
 * and copy every column into a new ChatMessage through its setters. getChatMessages returns
 * LiveData that recomputes whenever the invalidation tracker reports a change to
 * chat_message_table. The single-row reads run at once on the caller's thread and return null when
 * nothing matches.
 */
package com.renletec.android.pizaiyang.db.ChatMessage;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ChatMessageDao_Impl implements ChatMessageDao {
  /**
   * Every statement, query and transaction here runs against this database, which also supplies
   * the invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it prepares the INSERT OR REPLACE statement and binds
   * each ChatMessage into it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatMessage;

  private final SharedSQLiteStatement __preparedStmtOfEmptyTable;

  public ChatMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE is the SQL form of the REPLACE conflict strategy: inserting a ChatMessage
        // whose messageId already exists deletes the old row and writes the new one.
        return "INSERT OR REPLACE INTO `chat_message_table`(`messageId`,`roomId`,`type`,`message`,`updatedAt`,`createdAt`,`userId`,`imgUrl`,`username`,`isRequest`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds fields to the ten placeholders in column order, from 1 for messageId to 10 for
      // isRequest. Any change to the column list in the query needs the same change here.
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Null Strings are bound as SQL NULL. For messageId, the table's NOT NULL constraint then
        // makes the insert fail.
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        if (value.getRoomId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoomId());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        // The timestamps are primitives and are always bound as numbers, so an unset time is
        // stored as 0.
        stmt.bindLong(5, value.getUpdatedAt());
        stmt.bindLong(6, value.getCreatedAt());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgUrl());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUsername());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0, matching how the
        // reads decode it.
        _tmp = value.isRequest() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__preparedStmtOfEmptyTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_message_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChatMessage chatMessage) {
    // The transaction makes the insert atomic. setTransactionSuccessful must be reached before
    // endTransaction commits, so an exception from the insert rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatMessage.insert(chatMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ChatMessage>> getChatMessages(final String roomId) {
    final String _sql = "SELECT * from chat_message_table WHERE roomId = ? ORDER BY createdAt ASC";
    // Takes a pooled query object sized for one argument. It goes back to the pool only when the
    // LiveData wrapper below is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null roomId binds NULL, and since roomId = NULL is never true in SQL, the list is then
    // empty.
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    // The query does not run here. compute runs on a background thread when the LiveData gains an
    // active observer and again after every invalidation, each time reading the whole room.
    return new ComputableLiveData<List<ChatMessage>>() {
      private Observer _observer;

      @Override
      protected List<ChatMessage> compute() {
        // The table observer is created and registered on the first compute only. addWeakObserver
        // holds it weakly, so it lives as long as this object keeps the reference in _observer.
        if (_observer == null) {
          _observer = new Observer("chat_message_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // A write to chat_message_table marks the data stale, which schedules compute again
              // and posts a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query rather than per row, and
          // getColumnIndexOrThrow fails fast if a column is missing.
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
          final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
          final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
          final int _cursorIndexOfIsRequest = _cursor.getColumnIndexOrThrow("isRequest");
          // Sized to the row count so the list does not grow while it fills.
          final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChatMessage _item;
            _item = new ChatMessage();
            final String _tmpMessageId;
            _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            _item.setMessageId(_tmpMessageId);
            final String _tmpRoomId;
            _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
            _item.setRoomId(_tmpRoomId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpImgUrl;
            _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            _item.setImgUrl(_tmpImgUrl);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            _item.setUsername(_tmpUsername);
            final boolean _tmpIsRequest;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRequest);
            // Any nonzero integer reads as true, so a stored 1 becomes true and 0 becomes false.
            _tmpIsRequest = _tmp != 0;
            _item.setRequest(_tmpIsRequest);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, but the bound statement is kept for the next
          // recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing the pooled query here, rather than after each compute, keeps it bound and
        // reusable across recomputes.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs synchronously and yields at most one row, since messageId is the primary key.
   */
  @Override
  public ChatMessage getChatMessage(final String messageId) {
    final String _sql = "SELECT * from chat_message_table WHERE messageId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfIsRequest = _cursor.getColumnIndexOrThrow("isRequest");
      final ChatMessage _result;
      // moveToFirst fails on an empty cursor, so an unknown id gives null.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _result.setMessageId(_tmpMessageId);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        _result.setRoomId(_tmpRoomId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _result.setImgUrl(_tmpImgUrl);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _result.setUsername(_tmpUsername);
        final boolean _tmpIsRequest;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRequest);
        _tmpIsRequest = _tmp != 0;
        _result.setRequest(_tmpIsRequest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData query, this statement is released as soon as the cursor closes,
      // because it is used only once.
      _statement.release();
    }
  }

  /**
   * Returns the room's earliest message by createdAt whose flag equals isRequest, or null. For
   * example, with two flagged rows created at 100 and 200, the row at 100 is returned.
   */
  @Override
  public ChatMessage getIsRequestChatMessage(final String roomId, final boolean isRequest) {
    final String _sql = "SELECT * from chat_message_table WHERE roomId = ? AND isRequest = ? ORDER BY createdAt ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    _argIndex = 2;
    final int _tmp;
    // The boolean is bound as 1 or 0 so it compares against the stored integer values.
    _tmp = isRequest ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfIsRequest = _cursor.getColumnIndexOrThrow("isRequest");
      final ChatMessage _result;
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _result.setMessageId(_tmpMessageId);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        _result.setRoomId(_tmpRoomId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _result.setImgUrl(_tmpImgUrl);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _result.setUsername(_tmpUsername);
        final boolean _tmpIsRequest;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRequest);
        _tmpIsRequest = _tmp_1 != 0;
        _result.setRequest(_tmpIsRequest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void emptyTable() {
    // Acquires the compiled DELETE. The release in finally returns it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfEmptyTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of every room in one statement; LiveData observers of the table then
      // recompute and see an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfEmptyTable.release(_stmt);
    }
  }
}
