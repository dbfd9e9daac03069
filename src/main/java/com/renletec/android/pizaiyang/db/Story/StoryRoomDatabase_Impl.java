/*
 * Implements the Room database for StoryRoomDatabase, whose only table is story_table, keyed by
 * storyId. createOpenHelper builds a RoomOpenHelper around a delegate that creates the schema on
 * first open, checks the schema after a migration and forwards lifecycle events to registered
 * callbacks. The invalidation tracker watches story_table so observers hear about writes. storyDao
 * lazily builds one StoryDao_Impl, bound to this instance and shared by every caller.
 */
package com.renletec.android.pizaiyang.db.Story;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class StoryRoomDatabase_Impl extends StoryRoomDatabase {
  /**
   * Written only inside the lock in storyDao; volatile so a thread reading it outside the lock
   * sees a fully built DAO rather than a half-published reference.
   */
  private volatile StoryDao _storyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version this helper expects. RoomOpenHelper compares the two hash
    // strings after the delegate with the hash stored in room_master_table, and an existing file
    // whose stored hash matches neither fails to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeat call harmless. Only storyId, maxLength, the counters,
        // storyOrder and the two timestamps are NOT NULL; title, rootId, popularity and
        // isFollowingStory may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story_table` (`storyId` TEXT NOT NULL, `title` TEXT, `rootId` TEXT, `maxLength` INTEGER NOT NULL, `totalNodes` INTEGER NOT NULL, `totalUpvotes` INTEGER NOT NULL, `numActiveUsers` INTEGER NOT NULL, `storyOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `popularity` TEXT, `isFollowingStory` INTEGER, PRIMARY KEY(`storyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table to one row, so running creation
        // again overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b387495f888aa2ae00353281ca35b0b5\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `story_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was registered, hence the guard; each callback's
        // onCreate runs in registration order and sees the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before any user callback runs, so a
        // callback that reads or writes through this database already has both in place.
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
        // Describes the expected schema. In each Column the boolean means NOT NULL and the last
        // number is the column's position in the primary key: 1 for storyId and 0 for the rest.
        // The capacity 12 matches the column count.
        final HashMap<String, TableInfo.Column> _columnsStoryTable = new HashMap<String, TableInfo.Column>(12);
        _columnsStoryTable.put("storyId", new TableInfo.Column("storyId", "TEXT", true, 1));
        _columnsStoryTable.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsStoryTable.put("rootId", new TableInfo.Column("rootId", "TEXT", false, 0));
        _columnsStoryTable.put("maxLength", new TableInfo.Column("maxLength", "INTEGER", true, 0));
        _columnsStoryTable.put("totalNodes", new TableInfo.Column("totalNodes", "INTEGER", true, 0));
        _columnsStoryTable.put("totalUpvotes", new TableInfo.Column("totalUpvotes", "INTEGER", true, 0));
        _columnsStoryTable.put("numActiveUsers", new TableInfo.Column("numActiveUsers", "INTEGER", true, 0));
        _columnsStoryTable.put("storyOrder", new TableInfo.Column("storyOrder", "INTEGER", true, 0));
        _columnsStoryTable.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsStoryTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsStoryTable.put("popularity", new TableInfo.Column("popularity", "TEXT", false, 0));
        _columnsStoryTable.put("isFollowingStory", new TableInfo.Column("isFollowingStory", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoryTable = new TableInfo("story_table", _columnsStoryTable, _foreignKeysStoryTable, _indicesStoryTable);
        // Reads the live table's columns, foreign keys and indices; the expected sets for the last
        // two are empty, so any extra key or index also counts as a mismatch.
        final TableInfo _existingStoryTable = TableInfo.read(_db, "story_table");
        // Any difference, such as a migration that drops a column or changes a column's
        // nullability, fails the open and prints both schemas.
        if (! _infoStoryTable.equals(_existingStoryTable)) {
          throw new IllegalStateException("Migration didn't properly handle story_table(com.renletec.android.pizaiyang.db.Story.Story).\n"
                  + " Expected:\n" + _infoStoryTable + "\n"
                  + " Found:\n" + _existingStoryTable);
        }
      }
    }, "b387495f888aa2ae00353281ca35b0b5", "8349b3e1a98ab06ebd1e02ef29e1870c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only story_table is tracked, so observable queries over it re-run after writes to that
    // table.
    return new InvalidationTracker(this, "story_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `story_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // endTransaction runs first so the delete is committed or rolled back; the full WAL
      // checkpoint then moves logged pages into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so the step is skipped when the caller still
      // holds an outer transaction and the file is left uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StoryDao storyDao() {
    // Fast path with no locking once the DAO exists; the second null check inside the lock stops
    // two racing threads from each building a StoryDao_Impl.
    if (_storyDao != null) {
      return _storyDao;
    } else {
      synchronized(this) {
        if(_storyDao == null) {
          _storyDao = new StoryDao_Impl(this);
        }
        return _storyDao;
      }
    }
  }
}
