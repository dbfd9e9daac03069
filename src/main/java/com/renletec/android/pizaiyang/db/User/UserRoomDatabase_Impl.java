/*
 * Implements UserRoomDatabase for Room. It creates user_table with one column per User field,
 * opens the file through the configured SQLite helper factory, and hands out a single
 * UserDao_Impl. RoomOpenHelper calls back into the delegate: createAllTables for a new file,
 * onOpen each time the file opens, and validateMigration after a migration. The identity hash
 * stored in room_master_table and passed to RoomOpenHelper lets Room tell whether an existing file
 * was made for this schema.
 */
package com.renletec.android.pizaiyang.db.User;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class UserRoomDatabase_Impl extends UserRoomDatabase {
  /**
   * Created on first use by userDao and shared by every caller after that.
   */
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the version on the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order and nullability follow the User fields: int fields are NOT NULL, while
        // String and Boolean fields may be NULL. userId is both NOT NULL and the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`userId` TEXT NOT NULL, `phoneNumber` TEXT, `username` TEXT, `imgUrl` TEXT, `email` TEXT, `totalUpvotes` INTEGER NOT NULL, `createdAt` TEXT, `updatedAt` TEXT, `totalDownvotes` INTEGER NOT NULL, `isFollowed` INTEGER, `weiboUid` TEXT, `totalFollowing` INTEGER NOT NULL, `deviceToken` TEXT, `signature` TEXT, `wxUnionId` TEXT, `wxOpenId` TEXT, `tencentOpenId` TEXT, `pid` TEXT, `wxAppOpenId` TEXT, `addedUpvotes` INTEGER NOT NULL, `totalFollowers` INTEGER NOT NULL, `wxSessionKey` TEXT, `addedFollowers` INTEGER NOT NULL, `bonus` TEXT, `isSearchCache` INTEGER NOT NULL, `isFollowedBack` INTEGER, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at one row holding the identity
        // hash, even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dc37c591e004254d061394761e23d83c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added when the database was built. It may be null, so each
        // loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database and starts change tracking on it before any builder callback
        // is told about the open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the shape user_table is expected to have, with 26 columns. In each Column, the
        // third argument is the NOT NULL flag and the last is the position in the primary key: 1
        // for userId and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(26);
        _columnsUserTable.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUserTable.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
        _columnsUserTable.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsUserTable.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0));
        _columnsUserTable.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsUserTable.put("totalUpvotes", new TableInfo.Column("totalUpvotes", "INTEGER", true, 0));
        _columnsUserTable.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0));
        _columnsUserTable.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0));
        _columnsUserTable.put("totalDownvotes", new TableInfo.Column("totalDownvotes", "INTEGER", true, 0));
        _columnsUserTable.put("isFollowed", new TableInfo.Column("isFollowed", "INTEGER", false, 0));
        _columnsUserTable.put("weiboUid", new TableInfo.Column("weiboUid", "TEXT", false, 0));
        _columnsUserTable.put("totalFollowing", new TableInfo.Column("totalFollowing", "INTEGER", true, 0));
        _columnsUserTable.put("deviceToken", new TableInfo.Column("deviceToken", "TEXT", false, 0));
        _columnsUserTable.put("signature", new TableInfo.Column("signature", "TEXT", false, 0));
        _columnsUserTable.put("wxUnionId", new TableInfo.Column("wxUnionId", "TEXT", false, 0));
        _columnsUserTable.put("wxOpenId", new TableInfo.Column("wxOpenId", "TEXT", false, 0));
        _columnsUserTable.put("tencentOpenId", new TableInfo.Column("tencentOpenId", "TEXT", false, 0));
        _columnsUserTable.put("pid", new TableInfo.Column("pid", "TEXT", false, 0));
        _columnsUserTable.put("wxAppOpenId", new TableInfo.Column("wxAppOpenId", "TEXT", false, 0));
        _columnsUserTable.put("addedUpvotes", new TableInfo.Column("addedUpvotes", "INTEGER", true, 0));
        _columnsUserTable.put("totalFollowers", new TableInfo.Column("totalFollowers", "INTEGER", true, 0));
        _columnsUserTable.put("wxSessionKey", new TableInfo.Column("wxSessionKey", "TEXT", false, 0));
        _columnsUserTable.put("addedFollowers", new TableInfo.Column("addedFollowers", "INTEGER", true, 0));
        _columnsUserTable.put("bonus", new TableInfo.Column("bonus", "TEXT", false, 0));
        _columnsUserTable.put("isSearchCache", new TableInfo.Column("isSearchCache", "INTEGER", true, 0));
        _columnsUserTable.put("isFollowedBack", new TableInfo.Column("isFollowedBack", "INTEGER", false, 0));
        // No foreign keys or indices are expected. An existing table that has any of them will
        // fail the comparison below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        // Reads the table as the migrated file actually has it. A difference in any column's name,
        // type, NOT NULL flag or key position makes the two unequal.
        final TableInfo _existingUserTable = TableInfo.read(_db, "user_table");
        if (! _infoUserTable.equals(_existingUserTable)) {
          // Throwing stops the database from opening after a migration that left user_table in a
          // shape User cannot read. The message shows both the expected and the found shape.
          throw new IllegalStateException("Migration didn't properly handle user_table(com.renletec.android.pizaiyang.db.User.User).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
      }
    }, "dc37c591e004254d061394761e23d83c", "ac8396b540f3315a42610dc304daa207");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The file name and the callback above go to whichever helper factory the configuration holds,
    // and Room opens the file through the helper it returns.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only user_table is tracked, so observers are told about writes to that table alone.
    return new InvalidationTracker(this, "user_table");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deletes every row inside one transaction. If setTransactionSuccessful is not reached,
      // endTransaction in the finally block rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, this checkpoints the write-ahead log. VACUUM then compacts the
      // file only when no outer transaction is still open, because SQLite does not allow VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // The volatile read skips the lock once the DAO exists. The second check under the lock keeps
    // racing first calls from creating two instances.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
