/*
 * Room database for node_table, built on schema version 1. createOpenHelper wires a RoomOpenHelper
 * delegate that creates the tables, records an identity hash, and checks the table layout after a
 * migration. onOpen keeps the open connection and starts the invalidation tracker, which watches
 * only node_table. nodeDao lazily creates a single NodeDao_Impl that all callers share, and
 * clearAllTables empties the table and then compacts the file.
 */
package com.renletec.android.pizaiyang.db.Node;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class NodeRoomDatabase_Impl extends NodeRoomDatabase {
  /**
   * volatile, so the double-checked creation in nodeDao publishes a fully built DAO to every
   * thread.
   */
  private volatile NodeDao _nodeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate describes schema version 1. RoomOpenHelper compares the two hash strings passed
    // at the end of this call with the hash stored in the database, to detect a schema that
    // differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primitive fields get NOT NULL here, while the Strings and the boxed isFollowingStory
        // stay nullable. The DDL uses the column names isUpvoted and isDownvoted, not the Java
        // field names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `node_table` (`nodeId` TEXT NOT NULL, `storyId` TEXT, `parentId` TEXT, `text` TEXT, `creatorId` TEXT, `level` INTEGER NOT NULL, `upvotes` INTEGER NOT NULL, `isUpvoted` INTEGER NOT NULL, `isDownvoted` INTEGER NOT NULL, `downvotes` INTEGER NOT NULL, `addedUpvotes` INTEGER NOT NULL, `addedChildrenNum` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `isFollowingStory` INTEGER, PRIMARY KEY(`nodeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at one row, and the identity hash it writes
        // has to equal the first hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"708bbe77dac93467e1b1e6ff5c013d93\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only node_table is dropped here; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `node_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so this step is skipped in that
        // case.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored, and the tracker initialised, before the registered callbacks
        // run, so those callbacks already see an initialised database.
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
        // This builds the expected layout. Each Column takes a name, a type, a notNull flag and a
        // primary-key position: nodeId is position 1 and every other column is 0.
        final HashMap<String, TableInfo.Column> _columnsNodeTable = new HashMap<String, TableInfo.Column>(15);
        _columnsNodeTable.put("nodeId", new TableInfo.Column("nodeId", "TEXT", true, 1));
        _columnsNodeTable.put("storyId", new TableInfo.Column("storyId", "TEXT", false, 0));
        _columnsNodeTable.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        _columnsNodeTable.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsNodeTable.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0));
        _columnsNodeTable.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsNodeTable.put("upvotes", new TableInfo.Column("upvotes", "INTEGER", true, 0));
        _columnsNodeTable.put("isUpvoted", new TableInfo.Column("isUpvoted", "INTEGER", true, 0));
        _columnsNodeTable.put("isDownvoted", new TableInfo.Column("isDownvoted", "INTEGER", true, 0));
        _columnsNodeTable.put("downvotes", new TableInfo.Column("downvotes", "INTEGER", true, 0));
        _columnsNodeTable.put("addedUpvotes", new TableInfo.Column("addedUpvotes", "INTEGER", true, 0));
        _columnsNodeTable.put("addedChildrenNum", new TableInfo.Column("addedChildrenNum", "INTEGER", true, 0));
        _columnsNodeTable.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsNodeTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        _columnsNodeTable.put("isFollowingStory", new TableInfo.Column("isFollowingStory", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNodeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNodeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNodeTable = new TableInfo("node_table", _columnsNodeTable, _foreignKeysNodeTable, _indicesNodeTable);
        final TableInfo _existingNodeTable = TableInfo.read(_db, "node_table");
        // Any difference in columns, types, nullability, key, foreign keys or indices between the
        // expected table and the one on disk throws here, which stops the open instead of running
        // against an unexpected schema.
        if (! _infoNodeTable.equals(_existingNodeTable)) {
          throw new IllegalStateException("Migration didn't properly handle node_table(com.renletec.android.pizaiyang.db.Node.Node).\n"
                  + " Expected:\n" + _infoNodeTable + "\n"
                  + " Found:\n" + _existingNodeTable);
        }
      }
    }, "708bbe77dac93467e1b1e6ff5c013d93", "da88f072fd2cfc9458466b26985580f6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration decides which SQLite implementation backs the
    // helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only node_table is tracked, so observers are notified only of changes to this table.
    return new InvalidationTracker(this, "node_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if this is called on the main thread, because the delete, checkpoint and VACUUM below
    // are blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `node_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the delete is committed or rolled back. VACUUM cannot run inside
      // a transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NodeDao nodeDao() {
    // The first check reads without locking. The lock and the second check make sure that racing
    // threads build only one NodeDao_Impl.
    if (_nodeDao != null) {
      return _nodeDao;
    } else {
      synchronized(this) {
        if(_nodeDao == null) {
          _nodeDao = new NodeDao_Impl(this);
        }
        return _nodeDao;
      }
    }
  }
}
