/*
 * Stores and reads rows of subscription_table through Room, one row per Subscription, with queries
 * keyed by userId and roomId. On write, booleans become 1 or 0 and the four user-id lists become
 * single strings through RoomTypeConverter; on read, both are turned back. The constructor builds
 * one insertion adapter and seven reusable SQL statements over the shared RoomDatabase. Each write
 * method acquires its statement, binds parameters in the order of the ? marks, runs it inside a
 * transaction and then releases it. Reads either run once and return a value, or return LiveData
 * that reruns its query whenever the invalidation tracker reports a change to subscription_table,
 * so the writes here drive refreshes of getSubscriptions and getChatMessageUnreadLiveData.
 */
package com.renletec.android.pizaiyang.db.Subscription;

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

import com.renletec.android.pizaiyang.util.RoomTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements SubscriptionDao with every field final and set once in the constructor. The reusable
 * statements are handed out per call through acquire and release rather than held by any caller.
 */
@SuppressWarnings("unchecked")
public class SubscriptionDao_Impl implements SubscriptionDao {
  /**
   * Database that every query, statement and transaction here runs on; its invalidation tracker is
   * also what wakes the LiveData queries after a write.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE text and the binding of a Subscription's 24 fields to it; only
   * insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSubscription;

  /**
   * Reusable UPDATE that sets the last message text, id and time on one user's row for one room.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessageIdAndMessageText;

  /**
   * Reusable UPDATE that overwrites the unread count on one user's row for one room.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnreadNum;

  /**
   * Reusable UPDATE that writes bannedUserIds, matched by roomId alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateBannedList;

  /**
   * Reusable UPDATE that sets greeting1 and greeting2 together on one user's row for one room.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGreetingNum;

  /**
   * Reusable UPDATE that sets the isSubscribed flag on one user's row for one room.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIsSubscribed;

  /**
   * Reusable DELETE that removes rows by roomId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable DELETE with no WHERE clause, used to clear the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfEmptyTable;

  /**
   * Only supplies SQL text and binding rules; no statement runs until a method below acquires one.
   */
  public SubscriptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscription = new EntityInsertionAdapter<Subscription>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any row that clashes on a primary key or unique
        // constraint and insert this one in its place, so inserting the same Subscription twice
        // overwrites every column instead of failing. The 24 column names must stay in the same
        // order as bind indexes 1 to 24 below, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `subscription_table`(`roomId`,`userId`,`type`,`name`,`compoundKey`,`roomThumbnailImageUrl`,`userMentions`,`groupMentions`,`unread`,`greeting1`,`greeting2`,`isSubscribed`,`inRoom`,`historyTimeStamp`,`createdAt`,`updatedAt`,`lastChatMessageAt`,`lastChatMessageText`,`totalChatMessages`,`lastChatMessageId`,`mutedUserIds`,`adminUserIds`,`userIds`,`bannedUserIds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Subscription value) {
        if (value.getRoomId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRoomId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getCompoundKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCompoundKey());
        }
        if (value.getRoomThumbnailImageUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRoomThumbnailImageUrl());
        }
        stmt.bindLong(7, value.getUserMentions());
        stmt.bindLong(8, value.getGroupMentions());
        stmt.bindLong(9, value.getUnread());
        stmt.bindLong(10, value.getGreeting1());
        stmt.bindLong(11, value.getGreeting2());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.isSubscribed() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isInRoom() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        stmt.bindLong(14, value.getHistoryTimeStamp());
        stmt.bindLong(15, value.getCreatedAt());
        stmt.bindLong(16, value.getUpdatedAt());
        stmt.bindLong(17, value.getLastChatMessageAt());
        if (value.getLastChatMessageText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastChatMessageText());
        }
        stmt.bindLong(19, value.getTotalChatMessages());
        if (value.getLastChatMessageId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLastChatMessageId());
        }
        // Each of the four user-id lists is flattened to one string by
        // RoomTypeConverter.someObjectListToString. When the converter returns null, the column is
        // set to NULL instead.
        final String _tmp_2;
        _tmp_2 = RoomTypeConverter.someObjectListToString(value.getMutedUserIds());
        if (_tmp_2 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = RoomTypeConverter.someObjectListToString(value.getAdminUserIds());
        if (_tmp_3 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = RoomTypeConverter.someObjectListToString(value.getUserIds());
        if (_tmp_4 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = RoomTypeConverter.someObjectListToString(value.getBannedUserIds());
        if (_tmp_5 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_5);
        }
      }
    };
    this.__preparedStmtOfUpdateLastMessageIdAndMessageText = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binds in order: text, id and time, then userId and roomId for the WHERE clause.
        // Reordering the SET list means changing the bind indexes in
        // updateLastMessageIdAndMessageText.
        final String _query = "UPDATE subscription_table SET lastChatMessageText=?, lastChatMessageId=?, lastChatMessageAt=? WHERE userId = ? AND roomId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnreadNum = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE subscription_table SET unread=? WHERE userId = ? AND roomId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBannedList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on roomId only, so one call rewrites bannedUserIds on the row of every user who
        // has that room.
        final String _query = "UPDATE subscription_table SET bannedUserIds=? WHERE roomId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGreetingNum = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE subscription_table SET greeting1=?, greeting2=? WHERE userId = ? AND roomId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsSubscribed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE subscription_table SET isSubscribed=? WHERE userId = ? AND roomId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on roomId only, so the room disappears for every user who has a row for it, not
        // just one.
        final String _query = "DELETE FROM subscription_table WHERE roomId=?";
        return _query;
      }
    };
    this.__preparedStmtOfEmptyTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row of every user is removed.
        final String _query = "DELETE FROM subscription_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Subscription subscription) {
    // endTransaction in the finally block always closes the transaction. It commits only if
    // setTransactionSuccessful ran, which a thrown insert skips, so a failed insert is rolled
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubscription.insert(subscription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Subscription>> getSubscriptions(final String userId) {
    final String _sql = "SELECT * from subscription_table WHERE userId = ? ORDER BY lastChatMessageAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and userId = NULL is never true in SQL, so the list for a null
    // user is always empty.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<Subscription>>() {
      private Observer _observer;

      @Override
      protected List<Subscription> compute() {
        // The observer is created on the first compute and registered weakly, so the tracker does
        // not keep this LiveData alive. Any change to subscription_table calls invalidate(), which
        // makes ComputableLiveData run compute again and post a fresh list.
        if (_observer == null) {
          _observer = new Observer("subscription_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The whole SELECT runs again on every compute; nothing is cached between runs.
        final Cursor _cursor = __db.query(_statement);
        try {
          // SELECT * is read by column name, so the order of columns in the table does not matter.
          // A renamed or dropped column makes getColumnIndexOrThrow throw instead of returning
          // wrong data.
          final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfCompoundKey = _cursor.getColumnIndexOrThrow("compoundKey");
          final int _cursorIndexOfRoomThumbnailImageUrl = _cursor.getColumnIndexOrThrow("roomThumbnailImageUrl");
          final int _cursorIndexOfUserMentions = _cursor.getColumnIndexOrThrow("userMentions");
          final int _cursorIndexOfGroupMentions = _cursor.getColumnIndexOrThrow("groupMentions");
          final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
          final int _cursorIndexOfGreeting1 = _cursor.getColumnIndexOrThrow("greeting1");
          final int _cursorIndexOfGreeting2 = _cursor.getColumnIndexOrThrow("greeting2");
          final int _cursorIndexOfIsSubscribed = _cursor.getColumnIndexOrThrow("isSubscribed");
          final int _cursorIndexOfInRoom = _cursor.getColumnIndexOrThrow("inRoom");
          final int _cursorIndexOfHistoryTimeStamp = _cursor.getColumnIndexOrThrow("historyTimeStamp");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfLastChatMessageAt = _cursor.getColumnIndexOrThrow("lastChatMessageAt");
          final int _cursorIndexOfLastChatMessageText = _cursor.getColumnIndexOrThrow("lastChatMessageText");
          final int _cursorIndexOfTotalChatMessages = _cursor.getColumnIndexOrThrow("totalChatMessages");
          final int _cursorIndexOfLastChatMessageId = _cursor.getColumnIndexOrThrow("lastChatMessageId");
          final int _cursorIndexOfMutedUserIds = _cursor.getColumnIndexOrThrow("mutedUserIds");
          final int _cursorIndexOfAdminUserIds = _cursor.getColumnIndexOrThrow("adminUserIds");
          final int _cursorIndexOfUserIds = _cursor.getColumnIndexOrThrow("userIds");
          final int _cursorIndexOfBannedUserIds = _cursor.getColumnIndexOrThrow("bannedUserIds");
          // Presized to the row count so the list does not grow while rows are copied.
          final List<Subscription> _result = new ArrayList<Subscription>(_cursor.getCount());
          // Each row becomes a new Subscription filled through its setters. No matching rows gives
          // an empty list, never null.
          while(_cursor.moveToNext()) {
            final Subscription _item;
            _item = new Subscription();
            final String _tmpRoomId;
            _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
            _item.setRoomId(_tmpRoomId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpCompoundKey;
            _tmpCompoundKey = _cursor.getString(_cursorIndexOfCompoundKey);
            _item.setCompoundKey(_tmpCompoundKey);
            final String _tmpRoomThumbnailImageUrl;
            _tmpRoomThumbnailImageUrl = _cursor.getString(_cursorIndexOfRoomThumbnailImageUrl);
            _item.setRoomThumbnailImageUrl(_tmpRoomThumbnailImageUrl);
            final int _tmpUserMentions;
            _tmpUserMentions = _cursor.getInt(_cursorIndexOfUserMentions);
            _item.setUserMentions(_tmpUserMentions);
            final int _tmpGroupMentions;
            _tmpGroupMentions = _cursor.getInt(_cursorIndexOfGroupMentions);
            _item.setGroupMentions(_tmpGroupMentions);
            final int _tmpUnread;
            _tmpUnread = _cursor.getInt(_cursorIndexOfUnread);
            _item.setUnread(_tmpUnread);
            final int _tmpGreeting1;
            _tmpGreeting1 = _cursor.getInt(_cursorIndexOfGreeting1);
            _item.setGreeting1(_tmpGreeting1);
            final int _tmpGreeting2;
            _tmpGreeting2 = _cursor.getInt(_cursorIndexOfGreeting2);
            _item.setGreeting2(_tmpGreeting2);
            final boolean _tmpIsSubscribed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubscribed);
            // Any nonzero stored value reads as true: 1 maps to true and 0 to false, the inverse
            // of the 1/0 written by bind.
            _tmpIsSubscribed = _tmp != 0;
            _item.setSubscribed(_tmpIsSubscribed);
            final boolean _tmpInRoom;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfInRoom);
            _tmpInRoom = _tmp_1 != 0;
            _item.setInRoom(_tmpInRoom);
            final long _tmpHistoryTimeStamp;
            _tmpHistoryTimeStamp = _cursor.getLong(_cursorIndexOfHistoryTimeStamp);
            _item.setHistoryTimeStamp(_tmpHistoryTimeStamp);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final long _tmpLastChatMessageAt;
            _tmpLastChatMessageAt = _cursor.getLong(_cursorIndexOfLastChatMessageAt);
            _item.setLastChatMessageAt(_tmpLastChatMessageAt);
            final String _tmpLastChatMessageText;
            _tmpLastChatMessageText = _cursor.getString(_cursorIndexOfLastChatMessageText);
            _item.setLastChatMessageText(_tmpLastChatMessageText);
            final int _tmpTotalChatMessages;
            _tmpTotalChatMessages = _cursor.getInt(_cursorIndexOfTotalChatMessages);
            _item.setTotalChatMessages(_tmpTotalChatMessages);
            final String _tmpLastChatMessageId;
            _tmpLastChatMessageId = _cursor.getString(_cursorIndexOfLastChatMessageId);
            _item.setLastChatMessageId(_tmpLastChatMessageId);
            final List<String> _tmpMutedUserIds;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfMutedUserIds);
            // List columns go back through stringToSomeObjectList, the counterpart of the
            // converter used on insert. What a NULL column turns into is decided by that
            // converter.
            _tmpMutedUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_2);
            _item.setMutedUserIds(_tmpMutedUserIds);
            final List<String> _tmpAdminUserIds;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfAdminUserIds);
            _tmpAdminUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_3);
            _item.setAdminUserIds(_tmpAdminUserIds);
            final List<String> _tmpUserIds;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserIds);
            _tmpUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_4);
            _item.setUserIds(_tmpUserIds);
            final List<String> _tmpBannedUserIds;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfBannedUserIds);
            _tmpBannedUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_5);
            _item.setBannedUserIds(_tmpBannedUserIds);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally even if a column lookup throws. The statement stays
          // bound for the next compute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Subscription get(final String userId, final String roomId) {
    final String _sql = "SELECT * from subscription_table WHERE userId = ? AND roomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As with getSubscriptions, a null userId or roomId binds NULL, which matches no row, so the
    // method returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("roomId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCompoundKey = _cursor.getColumnIndexOrThrow("compoundKey");
      final int _cursorIndexOfRoomThumbnailImageUrl = _cursor.getColumnIndexOrThrow("roomThumbnailImageUrl");
      final int _cursorIndexOfUserMentions = _cursor.getColumnIndexOrThrow("userMentions");
      final int _cursorIndexOfGroupMentions = _cursor.getColumnIndexOrThrow("groupMentions");
      final int _cursorIndexOfUnread = _cursor.getColumnIndexOrThrow("unread");
      final int _cursorIndexOfGreeting1 = _cursor.getColumnIndexOrThrow("greeting1");
      final int _cursorIndexOfGreeting2 = _cursor.getColumnIndexOrThrow("greeting2");
      final int _cursorIndexOfIsSubscribed = _cursor.getColumnIndexOrThrow("isSubscribed");
      final int _cursorIndexOfInRoom = _cursor.getColumnIndexOrThrow("inRoom");
      final int _cursorIndexOfHistoryTimeStamp = _cursor.getColumnIndexOrThrow("historyTimeStamp");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfLastChatMessageAt = _cursor.getColumnIndexOrThrow("lastChatMessageAt");
      final int _cursorIndexOfLastChatMessageText = _cursor.getColumnIndexOrThrow("lastChatMessageText");
      final int _cursorIndexOfTotalChatMessages = _cursor.getColumnIndexOrThrow("totalChatMessages");
      final int _cursorIndexOfLastChatMessageId = _cursor.getColumnIndexOrThrow("lastChatMessageId");
      final int _cursorIndexOfMutedUserIds = _cursor.getColumnIndexOrThrow("mutedUserIds");
      final int _cursorIndexOfAdminUserIds = _cursor.getColumnIndexOrThrow("adminUserIds");
      final int _cursorIndexOfUserIds = _cursor.getColumnIndexOrThrow("userIds");
      final int _cursorIndexOfBannedUserIds = _cursor.getColumnIndexOrThrow("bannedUserIds");
      final Subscription _result;
      // Only the first row is read; any further matching rows are ignored. With no row, _result is
      // null.
      if(_cursor.moveToFirst()) {
        _result = new Subscription();
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        _result.setRoomId(_tmpRoomId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpCompoundKey;
        _tmpCompoundKey = _cursor.getString(_cursorIndexOfCompoundKey);
        _result.setCompoundKey(_tmpCompoundKey);
        final String _tmpRoomThumbnailImageUrl;
        _tmpRoomThumbnailImageUrl = _cursor.getString(_cursorIndexOfRoomThumbnailImageUrl);
        _result.setRoomThumbnailImageUrl(_tmpRoomThumbnailImageUrl);
        final int _tmpUserMentions;
        _tmpUserMentions = _cursor.getInt(_cursorIndexOfUserMentions);
        _result.setUserMentions(_tmpUserMentions);
        final int _tmpGroupMentions;
        _tmpGroupMentions = _cursor.getInt(_cursorIndexOfGroupMentions);
        _result.setGroupMentions(_tmpGroupMentions);
        final int _tmpUnread;
        _tmpUnread = _cursor.getInt(_cursorIndexOfUnread);
        _result.setUnread(_tmpUnread);
        final int _tmpGreeting1;
        _tmpGreeting1 = _cursor.getInt(_cursorIndexOfGreeting1);
        _result.setGreeting1(_tmpGreeting1);
        final int _tmpGreeting2;
        _tmpGreeting2 = _cursor.getInt(_cursorIndexOfGreeting2);
        _result.setGreeting2(_tmpGreeting2);
        final boolean _tmpIsSubscribed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSubscribed);
        _tmpIsSubscribed = _tmp != 0;
        _result.setSubscribed(_tmpIsSubscribed);
        final boolean _tmpInRoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInRoom);
        _tmpInRoom = _tmp_1 != 0;
        _result.setInRoom(_tmpInRoom);
        final long _tmpHistoryTimeStamp;
        _tmpHistoryTimeStamp = _cursor.getLong(_cursorIndexOfHistoryTimeStamp);
        _result.setHistoryTimeStamp(_tmpHistoryTimeStamp);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpLastChatMessageAt;
        _tmpLastChatMessageAt = _cursor.getLong(_cursorIndexOfLastChatMessageAt);
        _result.setLastChatMessageAt(_tmpLastChatMessageAt);
        final String _tmpLastChatMessageText;
        _tmpLastChatMessageText = _cursor.getString(_cursorIndexOfLastChatMessageText);
        _result.setLastChatMessageText(_tmpLastChatMessageText);
        final int _tmpTotalChatMessages;
        _tmpTotalChatMessages = _cursor.getInt(_cursorIndexOfTotalChatMessages);
        _result.setTotalChatMessages(_tmpTotalChatMessages);
        final String _tmpLastChatMessageId;
        _tmpLastChatMessageId = _cursor.getString(_cursorIndexOfLastChatMessageId);
        _result.setLastChatMessageId(_tmpLastChatMessageId);
        final List<String> _tmpMutedUserIds;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMutedUserIds);
        _tmpMutedUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_2);
        _result.setMutedUserIds(_tmpMutedUserIds);
        final List<String> _tmpAdminUserIds;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAdminUserIds);
        _tmpAdminUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_3);
        _result.setAdminUserIds(_tmpAdminUserIds);
        final List<String> _tmpUserIds;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfUserIds);
        _tmpUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_4);
        _result.setUserIds(_tmpUserIds);
        final List<String> _tmpBannedUserIds;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfBannedUserIds);
        _tmpBannedUserIds = RoomTypeConverter.stringToSomeObjectList(_tmp_5);
        _result.setBannedUserIds(_tmpBannedUserIds);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData queries, this one-shot query is released right after use so the pool
      // can hand it out again.
      _statement.release();
    }
  }

  @Override
  public void updateLastMessageIdAndMessageText(final String userId, final String roomId, final String message, final String messageId, final long times) {
    // acquire hands out the shared compiled statement. The finally block must release it so the
    // next call can reuse it rather than build another.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastMessageIdAndMessageText.acquire();
    __db.beginTransaction();
    try {
      // Indexes follow the ? marks in the UPDATE text: message 1, messageId 2, times 3, userId 4,
      // roomId 5.
      int _argIndex = 1;
      if (message == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, message);
      }
      _argIndex = 2;
      if (messageId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messageId);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, times);
      _argIndex = 4;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 5;
      if (roomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, roomId);
      }
      // executeUpdateDelete returns the number of rows changed, but the count is discarded. A user
      // and room pair with no row is therefore a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ending the transaction commits the write, after which the invalidation tracker can notify
      // the LiveData queries on subscription_table.
      __db.endTransaction();
      __preparedStmtOfUpdateLastMessageIdAndMessageText.release(_stmt);
    }
  }

  @Override
  public void updateUnreadNum(final String userId, final String roomId, final int unreadNum) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnreadNum.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, unreadNum);
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 3;
      if (roomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, roomId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnreadNum.release(_stmt);
    }
  }

  @Override
  public void updateBannedList(final String roomId, final List<String> bannedList) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBannedList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      // Converted through the same RoomTypeConverter call as bannedUserIds on insert, so get and
      // getSubscriptions read it back the same way.
      _tmp = RoomTypeConverter.someObjectListToString(bannedList);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (roomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, roomId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBannedList.release(_stmt);
    }
  }

  @Override
  public void updateGreetingNum(final String userId, final String roomId, final int greeting1, final int greeting2) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGreetingNum.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, greeting1);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, greeting2);
      _argIndex = 3;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 4;
      if (roomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, roomId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGreetingNum.release(_stmt);
    }
  }

  @Override
  public void updateIsSubscribed(final String userId, final String roomId, final Boolean isSubscribed) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsSubscribed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Integer _tmp;
      if (isSubscribed == null) {
        _tmp = null;
      } else {
        _tmp = isSubscribed ? 1 : 0;
      }
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 3;
      if (roomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, roomId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsSubscribed.release(_stmt);
    }
  }

  @Override
  public void delete(final String roomId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (roomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, roomId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void emptyTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfEmptyTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfEmptyTable.release(_stmt);
    }
  }

  @Override
  public LiveData<Integer> getChatMessageUnreadLiveData(final String userId) {
    // SUM over zero rows is NULL in SQL, and COALESCE turns that into 0. An aggregate with no
    // GROUP BY returns exactly one row, so this query always yields a number; for example, unread
    // values 2 and 5 give 7, and no rows give 0.
    final String _sql = "SELECT COALESCE(sum(unread), 0) from subscription_table WHERE userId = ?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<Integer>() {
      private Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          // Registered lazily on the first compute and held weakly, as in getSubscriptions, so any
          // write to subscription_table triggers a recount.
          _observer = new Observer("subscription_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // moveToFirst and isNull are checked before reading, so an empty or NULL result comes
          // back as null rather than throwing.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query must live as long as the LiveData source, so it is returned to the pool
        // only when this source is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Integer getChatMessageUnreadNum(final String userId) {
    final String _sql = "SELECT COALESCE(sum(unread), 0) from subscription_table WHERE userId = ?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released in finally together with the cursor, since this one-shot read does
      // not reuse it.
      _statement.release();
    }
  }
}
