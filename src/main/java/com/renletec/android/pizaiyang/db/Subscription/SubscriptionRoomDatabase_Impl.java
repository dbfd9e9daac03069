/*
 * Implements SubscriptionRoomDatabase over the single table subscription_table, keyed by roomId.
 * createOpenHelper wraps a delegate in RoomOpenHelper. The delegate creates the table and records
 * the schema hash on first open. When the database opens it installs the open database and the
 * invalidation tracker, then runs user callbacks. After a migration it checks the live schema
 * against the expected one. Writes through SubscriptionDao_Impl, which subscriptionDao builds once
 * per instance, reach the invalidation tracker. The tracker then re-runs LiveData queries such as
 * getSubscriptions and the unread total.
 */
package com.renletec.android.pizaiyang.db.Subscription;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class SubscriptionRoomDatabase_Impl extends SubscriptionRoomDatabase {
  /**
   * Set only inside the lock in subscriptionDao; volatile so readers on other threads never see a
   * partly constructed DAO.
   */
  private volatile SubscriptionDao _subscriptionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here must match the @Database version. RoomOpenHelper checks the stored identity
    // hash against both strings after the delegate and refuses to open a file whose stored hash
    // matches neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only roomId is the primary key, so each room has at most one row whatever its userId.
        // The counters, flags and timestamps are NOT NULL, so every row must supply them.
        // bannedUserIds, which SubscriptionDao sets from a List<String>, is a single TEXT column,
        // so the list is stored as one string value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subscription_table` (`roomId` TEXT NOT NULL, `userId` TEXT, `type` TEXT, `name` TEXT, `compoundKey` TEXT, `roomThumbnailImageUrl` TEXT, `userMentions` INTEGER NOT NULL, `groupMentions` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `greeting1` INTEGER NOT NULL, `greeting2` INTEGER NOT NULL, `isSubscribed` INTEGER NOT NULL, `inRoom` INTEGER NOT NULL, `historyTimeStamp` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `lastChatMessageAt` INTEGER NOT NULL, `lastChatMessageText` TEXT, `totalChatMessages` INTEGER NOT NULL, `lastChatMessageId` TEXT, `mutedUserIds` TEXT, `adminUserIds` TEXT, `userIds` TEXT, `bannedUserIds` TEXT, PRIMARY KEY(`roomId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps one hash row; if the table already exists the row
        // is overwritten, not duplicated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f9180d1290350f77bb8f3d4250141704\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity table; room_master_table stays and is rewritten by createAllTables
        // on the next creation.
        _db.execSQL("DROP TABLE IF EXISTS `subscription_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Guards against a null callback list, then gives each registered callback the new
        // database in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker must be ready before user callbacks run, or a
        // callback that queries or observes this database would find neither set up.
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
        // Builds the expected schema: the boolean in each Column means NOT NULL, and the trailing
        // number is the primary-key position, 1 for roomId and 0 for every other column. The
        // capacity 24 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsSubscriptionTable = new HashMap<String, TableInfo.Column>(24);
        _columnsSubscriptionTable.put("roomId", new TableInfo.Column("roomId", "TEXT", true, 1));
        _columnsSubscriptionTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsSubscriptionTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsSubscriptionTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSubscriptionTable.put("compoundKey", new TableInfo.Column("compoundKey", "TEXT", false, 0));
        _columnsSubscriptionTable.put("roomThumbnailImageUrl", new TableInfo.Column("roomThumbnailImageUrl", "TEXT", false, 0));
        _columnsSubscriptionTable.put("userMentions", new TableInfo.Column("userMentions", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("groupMentions", new TableInfo.Column("groupMentions", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("greeting1", new TableInfo.Column("greeting1", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("greeting2", new TableInfo.Column("greeting2", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("isSubscribed", new TableInfo.Column("isSubscribed", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("inRoom", new TableInfo.Column("inRoom", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("historyTimeStamp", new TableInfo.Column("historyTimeStamp", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("lastChatMessageAt", new TableInfo.Column("lastChatMessageAt", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("lastChatMessageText", new TableInfo.Column("lastChatMessageText", "TEXT", false, 0));
        _columnsSubscriptionTable.put("totalChatMessages", new TableInfo.Column("totalChatMessages", "INTEGER", true, 0));
        _columnsSubscriptionTable.put("lastChatMessageId", new TableInfo.Column("lastChatMessageId", "TEXT", false, 0));
        _columnsSubscriptionTable.put("mutedUserIds", new TableInfo.Column("mutedUserIds", "TEXT", false, 0));
        _columnsSubscriptionTable.put("adminUserIds", new TableInfo.Column("adminUserIds", "TEXT", false, 0));
        _columnsSubscriptionTable.put("userIds", new TableInfo.Column("userIds", "TEXT", false, 0));
        _columnsSubscriptionTable.put("bannedUserIds", new TableInfo.Column("bannedUserIds", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscriptionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscriptionTable = new TableInfo("subscription_table", _columnsSubscriptionTable, _foreignKeysSubscriptionTable, _indicesSubscriptionTable);
        // Reads columns, foreign keys and indices from the live file; none of the latter two are
        // expected, so an extra index or key also counts as a mismatch.
        final TableInfo _existingSubscriptionTable = TableInfo.read(_db, "subscription_table");
        // Any mismatch, such as a migration that leaves greeting2 out or makes unread nullable,
        // fails the open with both schemas in the message.
        if (! _infoSubscriptionTable.equals(_existingSubscriptionTable)) {
          throw new IllegalStateException("Migration didn't properly handle subscription_table(com.renletec.android.pizaiyang.db.Subscription.Subscription).\n"
                  + " Expected:\n" + _infoSubscriptionTable + "\n"
                  + " Found:\n" + _existingSubscriptionTable);
        }
      }
    }, "f9180d1290350f77bb8f3d4250141704", "caf01fa6c3c541a75054b5612808713e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only subscription_table is watched. An insert, update or delete on it re-runs
    // getSubscriptions and getChatMessageUnreadLiveData for their active observers.
    return new InvalidationTracker(this, "subscription_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because deleting, checkpointing and vacuuming block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `subscription_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the delete is already settled; the full WAL checkpoint moves
      // logged pages into the main file so VACUUM can compact it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had opened an
      // outer transaction, and the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SubscriptionDao subscriptionDao() {
    // Returns the cached DAO without locking; the repeated null check under the lock ensures two
    // racing first calls still share one SubscriptionDao_Impl.
    if (_subscriptionDao != null) {
      return _subscriptionDao;
    } else {
      synchronized(this) {
        if(_subscriptionDao == null) {
          _subscriptionDao = new SubscriptionDao_Impl(this);
        }
        return _subscriptionDao;
      }
    }
  }
}
