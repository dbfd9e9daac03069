/*
 * Persists and loads User rows in the SQLite table user_table through a Room RoomDatabase. An
 * insertion adapter binds all 26 User fields into one INSERT OR REPLACE, and eight shared
 * statements do a full delete and single-column or two-column updates keyed by userId. Every write
 * follows the same order: acquire the compiled statement, open a transaction, bind the arguments,
 * execute, mark the transaction successful, then end it and release the statement in a finally
 * block. The two reads build a pooled RoomSQLiteQuery, copy each cursor row onto a new User by
 * looking up columns by name, and close the cursor and release the query whether or not mapping
 * succeeds. The nullable Boolean flags isFollowed and isFollowedBack are stored as 1, 0 or NULL,
 * so all three states survive a round trip.
 */
package com.renletec.android.pizaiyang.db.User;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserDao over the single RoomDatabase passed to the constructor; the write statements
 * are created once there and reused by every call, while each read builds its query per call.
 */
@SuppressWarnings("unchecked")
public class UserDao_Impl implements UserDao {
  /**
   * Database that owns every statement below and supplies the transactions each write runs in.
   */
  private final RoomDatabase __db;

  /**
   * Raw-typed adapter whose createQuery and bind override how a User becomes one INSERT OR REPLACE
   * row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Each SharedSQLiteStatement field holds one fixed SQL text; acquire hands out a compiled
   * statement and release returns it, so every method that acquires one must release it in finally
   * or the statement is not handed back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserNameImageUrl;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsFollowed;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsFollowedBack;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserIsSearchCache;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserName;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePid;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSignature;

  /**
   * Nothing is queried here; the constructor only ties each anonymous statement subclass to __db
   * and supplies its SQL through createQuery.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // If the new row collides with a unique or primary key, OR REPLACE makes SQLite delete the
        // old row and insert this one, so every column takes the User's value, nulls included, and
        // no old value is kept. The column list fixes the 1-based positions that bind uses, so
        // adding or moving a column means changing both in step.
        return "INSERT OR REPLACE INTO `user_table`(`userId`,`phoneNumber`,`username`,`imgUrl`,`email`,`totalUpvotes`,`createdAt`,`updatedAt`,`totalDownvotes`,`isFollowed`,`weiboUid`,`totalFollowing`,`deviceToken`,`signature`,`wxUnionId`,`wxOpenId`,`tencentOpenId`,`pid`,`wxAppOpenId`,`addedUpvotes`,`totalFollowers`,`wxSessionKey`,`addedFollowers`,`bonus`,`isSearchCache`,`isFollowedBack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Positions follow the column list in createQuery; bindString does not accept null, so
        // every reference field is checked first and written as SQL NULL when absent.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImgUrl());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        // Primitive int fields are bound straight through bindLong, widened to long, so these
        // columns never receive NULL from this adapter.
        stmt.bindLong(6, value.getTotalUpvotes());
        if (value.getCreatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdatedAt());
        }
        stmt.bindLong(9, value.getTotalDownvotes());
        // Converts the Boolean to a nullable Integer: true gives 1, false gives 0 and null stays
        // null, which is bound as NULL so the unknown state stays distinct from false.
        final Integer _tmp;
        if (value.getIsFollowed() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsFollowed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        if (value.getWeiboUid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWeiboUid());
        }
        stmt.bindLong(12, value.getTotalFollowing());
        if (value.getDeviceToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeviceToken());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSignature());
        }
        if (value.getWxUnionId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getWxUnionId());
        }
        if (value.getWxOpenId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getWxOpenId());
        }
        if (value.getTencentOpenId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTencentOpenId());
        }
        if (value.getPid() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPid());
        }
        if (value.getWxAppOpenId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getWxAppOpenId());
        }
        stmt.bindLong(20, value.getAddedUpvotes());
        stmt.bindLong(21, value.getTotalFollowers());
        if (value.getWxSessionKey() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getWxSessionKey());
        }
        stmt.bindLong(23, value.getAddedFollowers());
        if (value.getBonus() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getBonus());
        }
        // isSearchCache is stored as a plain integer, not a Boolean, and it is what
        // getSearchUserCache filters on with the value 1.
        stmt.bindLong(25, value.getIsSearchCache());
        // Same three-way conversion as isFollowed, for column 26.
        final Integer _tmp_1;
        if (value.getIsFollowedBack() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getIsFollowedBack() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, _tmp_1);
        }
      }
    };
    // Has no WHERE clause, so every row is removed, search-cache rows included.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_table";
        return _query;
      }
    };
    // SQL placeholder order is username, imgUrl, then userId, which is not the Java parameter
    // order; updateUserNameImageUrl binds by these positions.
    this.__preparedStmtOfUpdateUserNameImageUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET username=?, imgUrl=? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsFollowed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET isFollowed=? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsFollowedBack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET isFollowedBack=? WHERE userId = ?";
        return _query;
      }
    };
    // The value 1 is part of the SQL, so only userId is bound; no statement in this class sets the
    // flag back to 0, leaving insert with a User whose isSearchCache is 0 as the only way to clear
    // it short of deleteAll.
    this.__preparedStmtOfUpdateUserIsSearchCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET isSearchCache= 1 WHERE userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET username=? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET pid=? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSignature = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_table SET signature=? WHERE userId = ?";
        return _query;
      }
    };
  }

  /**
   * The adapter's insert runs inside a transaction; setTransactionSuccessful is reached only if
   * insert returns, so an exception skips it and endTransaction rolls the change back.
   */
  @Override
  public void insert(final User user) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released after it ends, so it
    // returns to its owner even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Updates username and imgUrl of the row with the given userId; the count returned by
   * executeUpdateDelete is discarded, so an unknown userId changes nothing and reports nothing.
   */
  @Override
  public void updateUserNameImageUrl(final String userId, final String userName,
      final String imgUrl) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserNameImageUrl.acquire();
    __db.beginTransaction();
    try {
      // Argument indexes follow the SQL placeholders, not the method's parameter order: userName
      // is 1, imgUrl is 2 and userId is 3.
      int _argIndex = 1;
      if (userName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userName);
      }
      _argIndex = 2;
      if (imgUrl == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, imgUrl);
      }
      _argIndex = 3;
      // A null userId binds NULL, and the comparison userId = NULL is never true in SQL, so no row
      // is updated.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserNameImageUrl.release(_stmt);
    }
  }

  @Override
  public void updateIsFollowed(final Boolean isFollowed, final String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsFollowed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Example: Boolean.TRUE gives 1, Boolean.FALSE gives 0 and null gives NULL at position 1.
      final Integer _tmp;
      if (isFollowed == null) {
        _tmp = null;
      } else {
        _tmp = isFollowed ? 1 : 0;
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
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsFollowed.release(_stmt);
    }
  }

  @Override
  public void updateIsFollowedBack(final Boolean isFollowedBack, final String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsFollowedBack.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Integer _tmp;
      if (isFollowedBack == null) {
        _tmp = null;
      } else {
        _tmp = isFollowedBack ? 1 : 0;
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
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsFollowedBack.release(_stmt);
    }
  }

  @Override
  public void updateUserIsSearchCache(final String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserIsSearchCache.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserIsSearchCache.release(_stmt);
    }
  }

  @Override
  public void updateUserName(final String userName, final String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userName);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserName.release(_stmt);
    }
  }

  @Override
  public void updatePid(final String pid, final String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (pid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, pid);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePid.release(_stmt);
    }
  }

  @Override
  public void updateSignature(final String signature, final String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSignature.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (signature == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, signature);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSignature.release(_stmt);
    }
  }

  @Override
  public User getUser(final String userId) {
    final String _sql = "SELECT * from user_table WHERE userId = ?";
    // Takes a pooled query object sized for one argument; release in finally returns it to the
    // pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before any row is read, so a renamed or
      // missing column throws IllegalArgumentException here instead of reading the wrong data.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfTotalUpvotes = _cursor.getColumnIndexOrThrow("totalUpvotes");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfTotalDownvotes = _cursor.getColumnIndexOrThrow("totalDownvotes");
      final int _cursorIndexOfIsFollowed = _cursor.getColumnIndexOrThrow("isFollowed");
      final int _cursorIndexOfWeiboUid = _cursor.getColumnIndexOrThrow("weiboUid");
      final int _cursorIndexOfTotalFollowing = _cursor.getColumnIndexOrThrow("totalFollowing");
      final int _cursorIndexOfDeviceToken = _cursor.getColumnIndexOrThrow("deviceToken");
      final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
      final int _cursorIndexOfWxUnionId = _cursor.getColumnIndexOrThrow("wxUnionId");
      final int _cursorIndexOfWxOpenId = _cursor.getColumnIndexOrThrow("wxOpenId");
      final int _cursorIndexOfTencentOpenId = _cursor.getColumnIndexOrThrow("tencentOpenId");
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfWxAppOpenId = _cursor.getColumnIndexOrThrow("wxAppOpenId");
      final int _cursorIndexOfAddedUpvotes = _cursor.getColumnIndexOrThrow("addedUpvotes");
      final int _cursorIndexOfTotalFollowers = _cursor.getColumnIndexOrThrow("totalFollowers");
      final int _cursorIndexOfWxSessionKey = _cursor.getColumnIndexOrThrow("wxSessionKey");
      final int _cursorIndexOfAddedFollowers = _cursor.getColumnIndexOrThrow("addedFollowers");
      final int _cursorIndexOfBonus = _cursor.getColumnIndexOrThrow("bonus");
      final int _cursorIndexOfIsSearchCache = _cursor.getColumnIndexOrThrow("isSearchCache");
      final int _cursorIndexOfIsFollowedBack = _cursor.getColumnIndexOrThrow("isFollowedBack");
      final User _result;
      // moveToFirst is false on an empty result, which yields null; if several rows matched, only
      // the first is mapped.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.setPhoneNumber(_tmpPhoneNumber);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _result.setUsername(_tmpUsername);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _result.setImgUrl(_tmpImgUrl);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final int _tmpTotalUpvotes;
        _tmpTotalUpvotes = _cursor.getInt(_cursorIndexOfTotalUpvotes);
        _result.setTotalUpvotes(_tmpTotalUpvotes);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final int _tmpTotalDownvotes;
        _tmpTotalDownvotes = _cursor.getInt(_cursorIndexOfTotalDownvotes);
        _result.setTotalDownvotes(_tmpTotalDownvotes);
        final Boolean _tmpIsFollowed;
        final Integer _tmp;
        // isNull is checked first because getInt alone cannot report NULL; example: stored 1 gives
        // true, 0 gives false, any other nonzero value also gives true, and NULL gives null.
        if (_cursor.isNull(_cursorIndexOfIsFollowed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFollowed);
        }
        if (_tmp == null) {
          _tmpIsFollowed = null;
        } else {
          _tmpIsFollowed = _tmp != 0;
        }
        _result.setIsFollowed(_tmpIsFollowed);
        final String _tmpWeiboUid;
        _tmpWeiboUid = _cursor.getString(_cursorIndexOfWeiboUid);
        _result.setWeiboUid(_tmpWeiboUid);
        final int _tmpTotalFollowing;
        _tmpTotalFollowing = _cursor.getInt(_cursorIndexOfTotalFollowing);
        _result.setTotalFollowing(_tmpTotalFollowing);
        final String _tmpDeviceToken;
        _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
        _result.setDeviceToken(_tmpDeviceToken);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        _result.setSignature(_tmpSignature);
        final String _tmpWxUnionId;
        _tmpWxUnionId = _cursor.getString(_cursorIndexOfWxUnionId);
        _result.setWxUnionId(_tmpWxUnionId);
        final String _tmpWxOpenId;
        _tmpWxOpenId = _cursor.getString(_cursorIndexOfWxOpenId);
        _result.setWxOpenId(_tmpWxOpenId);
        final String _tmpTencentOpenId;
        _tmpTencentOpenId = _cursor.getString(_cursorIndexOfTencentOpenId);
        _result.setTencentOpenId(_tmpTencentOpenId);
        final String _tmpPid;
        _tmpPid = _cursor.getString(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final String _tmpWxAppOpenId;
        _tmpWxAppOpenId = _cursor.getString(_cursorIndexOfWxAppOpenId);
        _result.setWxAppOpenId(_tmpWxAppOpenId);
        final int _tmpAddedUpvotes;
        _tmpAddedUpvotes = _cursor.getInt(_cursorIndexOfAddedUpvotes);
        _result.setAddedUpvotes(_tmpAddedUpvotes);
        final int _tmpTotalFollowers;
        _tmpTotalFollowers = _cursor.getInt(_cursorIndexOfTotalFollowers);
        _result.setTotalFollowers(_tmpTotalFollowers);
        final String _tmpWxSessionKey;
        _tmpWxSessionKey = _cursor.getString(_cursorIndexOfWxSessionKey);
        _result.setWxSessionKey(_tmpWxSessionKey);
        final int _tmpAddedFollowers;
        _tmpAddedFollowers = _cursor.getInt(_cursorIndexOfAddedFollowers);
        _result.setAddedFollowers(_tmpAddedFollowers);
        final String _tmpBonus;
        _tmpBonus = _cursor.getString(_cursorIndexOfBonus);
        _result.setBonus(_tmpBonus);
        final int _tmpIsSearchCache;
        _tmpIsSearchCache = _cursor.getInt(_cursorIndexOfIsSearchCache);
        _result.setIsSearchCache(_tmpIsSearchCache);
        final Boolean _tmpIsFollowedBack;
        final Integer _tmp_1;
        // Same NULL-aware decoding as isFollowed, for isFollowedBack.
        if (_cursor.isNull(_cursorIndexOfIsFollowedBack)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFollowedBack);
        }
        if (_tmp_1 == null) {
          _tmpIsFollowedBack = null;
        } else {
          _tmpIsFollowedBack = _tmp_1 != 0;
        }
        _result.setIsFollowedBack(_tmpIsFollowedBack);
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
  public List<User> getSearchUserCache() {
    // updatedAt is read as a String, so the ordering is textual: values compare character by
    // character, and "9" sorts above "10" in this descending order. Other nonzero values of
    // isSearchCache do not match.
    final String _sql = "SELECT * from user_table WHERE isSearchCache = 1 ORDER BY updatedAt DESC LIMIT 10";
    // Zero argument slots, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("imgUrl");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfTotalUpvotes = _cursor.getColumnIndexOrThrow("totalUpvotes");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfTotalDownvotes = _cursor.getColumnIndexOrThrow("totalDownvotes");
      final int _cursorIndexOfIsFollowed = _cursor.getColumnIndexOrThrow("isFollowed");
      final int _cursorIndexOfWeiboUid = _cursor.getColumnIndexOrThrow("weiboUid");
      final int _cursorIndexOfTotalFollowing = _cursor.getColumnIndexOrThrow("totalFollowing");
      final int _cursorIndexOfDeviceToken = _cursor.getColumnIndexOrThrow("deviceToken");
      final int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
      final int _cursorIndexOfWxUnionId = _cursor.getColumnIndexOrThrow("wxUnionId");
      final int _cursorIndexOfWxOpenId = _cursor.getColumnIndexOrThrow("wxOpenId");
      final int _cursorIndexOfTencentOpenId = _cursor.getColumnIndexOrThrow("tencentOpenId");
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfWxAppOpenId = _cursor.getColumnIndexOrThrow("wxAppOpenId");
      final int _cursorIndexOfAddedUpvotes = _cursor.getColumnIndexOrThrow("addedUpvotes");
      final int _cursorIndexOfTotalFollowers = _cursor.getColumnIndexOrThrow("totalFollowers");
      final int _cursorIndexOfWxSessionKey = _cursor.getColumnIndexOrThrow("wxSessionKey");
      final int _cursorIndexOfAddedFollowers = _cursor.getColumnIndexOrThrow("addedFollowers");
      final int _cursorIndexOfBonus = _cursor.getColumnIndexOrThrow("bonus");
      final int _cursorIndexOfIsSearchCache = _cursor.getColumnIndexOrThrow("isSearchCache");
      final int _cursorIndexOfIsFollowedBack = _cursor.getColumnIndexOrThrow("isFollowedBack");
      // The initial capacity comes from the cursor's row count, at most 10 given the LIMIT.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in the query's
      // order.
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _item.setPhoneNumber(_tmpPhoneNumber);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _item.setUsername(_tmpUsername);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final int _tmpTotalUpvotes;
        _tmpTotalUpvotes = _cursor.getInt(_cursorIndexOfTotalUpvotes);
        _item.setTotalUpvotes(_tmpTotalUpvotes);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final int _tmpTotalDownvotes;
        _tmpTotalDownvotes = _cursor.getInt(_cursorIndexOfTotalDownvotes);
        _item.setTotalDownvotes(_tmpTotalDownvotes);
        final Boolean _tmpIsFollowed;
        final Integer _tmp;
        // Same NULL-aware Boolean decoding as in getUser, applied to every row.
        if (_cursor.isNull(_cursorIndexOfIsFollowed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFollowed);
        }
        if (_tmp == null) {
          _tmpIsFollowed = null;
        } else {
          _tmpIsFollowed = _tmp != 0;
        }
        _item.setIsFollowed(_tmpIsFollowed);
        final String _tmpWeiboUid;
        _tmpWeiboUid = _cursor.getString(_cursorIndexOfWeiboUid);
        _item.setWeiboUid(_tmpWeiboUid);
        final int _tmpTotalFollowing;
        _tmpTotalFollowing = _cursor.getInt(_cursorIndexOfTotalFollowing);
        _item.setTotalFollowing(_tmpTotalFollowing);
        final String _tmpDeviceToken;
        _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
        _item.setDeviceToken(_tmpDeviceToken);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        _item.setSignature(_tmpSignature);
        final String _tmpWxUnionId;
        _tmpWxUnionId = _cursor.getString(_cursorIndexOfWxUnionId);
        _item.setWxUnionId(_tmpWxUnionId);
        final String _tmpWxOpenId;
        _tmpWxOpenId = _cursor.getString(_cursorIndexOfWxOpenId);
        _item.setWxOpenId(_tmpWxOpenId);
        final String _tmpTencentOpenId;
        _tmpTencentOpenId = _cursor.getString(_cursorIndexOfTencentOpenId);
        _item.setTencentOpenId(_tmpTencentOpenId);
        final String _tmpPid;
        _tmpPid = _cursor.getString(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpWxAppOpenId;
        _tmpWxAppOpenId = _cursor.getString(_cursorIndexOfWxAppOpenId);
        _item.setWxAppOpenId(_tmpWxAppOpenId);
        final int _tmpAddedUpvotes;
        _tmpAddedUpvotes = _cursor.getInt(_cursorIndexOfAddedUpvotes);
        _item.setAddedUpvotes(_tmpAddedUpvotes);
        final int _tmpTotalFollowers;
        _tmpTotalFollowers = _cursor.getInt(_cursorIndexOfTotalFollowers);
        _item.setTotalFollowers(_tmpTotalFollowers);
        final String _tmpWxSessionKey;
        _tmpWxSessionKey = _cursor.getString(_cursorIndexOfWxSessionKey);
        _item.setWxSessionKey(_tmpWxSessionKey);
        final int _tmpAddedFollowers;
        _tmpAddedFollowers = _cursor.getInt(_cursorIndexOfAddedFollowers);
        _item.setAddedFollowers(_tmpAddedFollowers);
        final String _tmpBonus;
        _tmpBonus = _cursor.getString(_cursorIndexOfBonus);
        _item.setBonus(_tmpBonus);
        final int _tmpIsSearchCache;
        _tmpIsSearchCache = _cursor.getInt(_cursorIndexOfIsSearchCache);
        _item.setIsSearchCache(_tmpIsSearchCache);
        final Boolean _tmpIsFollowedBack;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFollowedBack)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFollowedBack);
        }
        if (_tmp_1 == null) {
          _tmpIsFollowedBack = null;
        } else {
          _tmpIsFollowedBack = _tmp_1 != 0;
        }
        _item.setIsFollowedBack(_tmpIsFollowedBack);
        // Items are appended in cursor order, so the list keeps the descending updatedAt ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the query returned in every
      // case.
      _cursor.close();
      _statement.release();
    }
  }
}
