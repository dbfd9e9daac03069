/*
 * Implements StoryDao over story_table by binding SQL arguments by hand. Writes take a statement
 * and run it inside a transaction on __db. The INSERT adapter and the two shared statements are
 * built once in the constructor and reused, each acquired and released around a call. Reads
 * acquire a pooled RoomSQLiteQuery, bind the storyId, copy cursor columns into new Story objects,
 * and close the cursor and release the query in finally. The nullable isFollowingStory is mapped
 * both ways as null to NULL, true to 1 and false to 0, and any nonzero integer reads back as true.
 */
package com.renletec.android.pizaiyang.db.Story;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class StoryDao_Impl implements StoryDao {
  /**
   * Owns the connection and the transactions; every statement and query in this class runs through
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a Story whose storyId already exists replaces the whole
   * row. That includes isFollowingStory: re-inserting a Story whose flag is null turns a stored 1
   * back into NULL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfStory;

  private final SharedSQLiteStatement __preparedStmtOfEmptyTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsFollowingStory;

  public StoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStory = new EntityInsertionAdapter<Story>(__db) {
      @Override
      public String createQuery() {
        // The twelve placeholders are numbered in this column order, and the bind indices below
        // have to follow it exactly.
        return "INSERT OR REPLACE INTO `story_table`(`storyId`,`title`,`rootId`,`maxLength`,`totalNodes`,`totalUpvotes`,`numActiveUsers`,`storyOrder`,`updatedAt`,`createdAt`,`popularity`,`isFollowingStory`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Story value) {
        // Each String is bound as NULL when it is null and as text otherwise.
        if (value.getStoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStoryId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getRootId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRootId());
        }
        // The int and long fields cannot be null, so they are bound directly as 64-bit integers.
        stmt.bindLong(4, value.getMaxLength());
        stmt.bindLong(5, value.getTotalNodes());
        stmt.bindLong(6, value.getTotalUpvotes());
        stmt.bindLong(7, value.getNumActiveUsers());
        stmt.bindLong(8, value.getStoryOrder());
        stmt.bindLong(9, value.getUpdatedAt());
        stmt.bindLong(10, value.getCreatedAt());
        if (value.getPopularity() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPopularity());
        }
        // Three-way mapping: null binds NULL, true binds 1 and false binds 0. For example,
        // Boolean.FALSE is stored as 0, not as NULL.
        final Integer _tmp;
        if (value.getIsFollowingStory() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsFollowingStory() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and hands out that same statement whenever it
    // is free. Each acquire has to be matched by a release.
    this.__preparedStmtOfEmptyTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM story_table";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsFollowingStory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE story_table SET isFollowingStory=? WHERE storyId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Story story) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStory.insert(story);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void emptyTable() {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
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
  public void updateIsFollowingStory(final Boolean isFollowingStory, final String storyId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsFollowingStory.acquire();
    __db.beginTransaction();
    try {
      // Arguments follow placeholder order: the flag is bound at 1 and storyId at 2.
      int _argIndex = 1;
      final Integer _tmp;
      if (isFollowingStory == null) {
        _tmp = null;
      } else {
        _tmp = isFollowingStory ? 1 : 0;
      }
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      // A null storyId binds NULL, and storyId = NULL matches no row in SQL, so the update then
      // changes nothing.
      if (storyId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, storyId);
      }
      // When no row has that storyId, zero rows are updated and no error is raised; the returned
      // count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsFollowingStory.release(_stmt);
    }
  }

  @Override
  public Boolean getIsFollowingStory(final String storyId) {
    final String _sql = "SELECT isFollowingStory from story_table WHERE storyId = ?";
    // The pooled query is sized for one argument and released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (storyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Boolean _result;
      // Returns null both when no row has that storyId and when the row's column is NULL, so
      // callers cannot tell these two cases apart. Otherwise 0 gives false and any other value,
      // such as 1, gives true.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp == null ? null : _tmp != 0;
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
  public Story getStory(final String storyId) {
    // Column indexes are looked up by name, so the fixed column order of SELECT * does not matter.
    final String _sql = "SELECT * from story_table WHERE storyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (storyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each index is resolved once before the row is read, and getColumnIndexOrThrow throws if
      // story_table lacks that column.
      final int _cursorIndexOfStoryId = _cursor.getColumnIndexOrThrow("storyId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfRootId = _cursor.getColumnIndexOrThrow("rootId");
      final int _cursorIndexOfMaxLength = _cursor.getColumnIndexOrThrow("maxLength");
      final int _cursorIndexOfTotalNodes = _cursor.getColumnIndexOrThrow("totalNodes");
      final int _cursorIndexOfTotalUpvotes = _cursor.getColumnIndexOrThrow("totalUpvotes");
      final int _cursorIndexOfNumActiveUsers = _cursor.getColumnIndexOrThrow("numActiveUsers");
      final int _cursorIndexOfStoryOrder = _cursor.getColumnIndexOrThrow("storyOrder");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfPopularity = _cursor.getColumnIndexOrThrow("popularity");
      final int _cursorIndexOfIsFollowingStory = _cursor.getColumnIndexOrThrow("isFollowingStory");
      final Story _result;
      // Only the first row is read, and since storyId is the primary key at most one row can
      // match. When none matches, the method returns null instead of an empty Story.
      if(_cursor.moveToFirst()) {
        _result = new Story();
        final String _tmpStoryId;
        _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        _result.setStoryId(_tmpStoryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpRootId;
        _tmpRootId = _cursor.getString(_cursorIndexOfRootId);
        _result.setRootId(_tmpRootId);
        final int _tmpMaxLength;
        _tmpMaxLength = _cursor.getInt(_cursorIndexOfMaxLength);
        _result.setMaxLength(_tmpMaxLength);
        final int _tmpTotalNodes;
        _tmpTotalNodes = _cursor.getInt(_cursorIndexOfTotalNodes);
        _result.setTotalNodes(_tmpTotalNodes);
        final int _tmpTotalUpvotes;
        _tmpTotalUpvotes = _cursor.getInt(_cursorIndexOfTotalUpvotes);
        _result.setTotalUpvotes(_tmpTotalUpvotes);
        final int _tmpNumActiveUsers;
        _tmpNumActiveUsers = _cursor.getInt(_cursorIndexOfNumActiveUsers);
        _result.setNumActiveUsers(_tmpNumActiveUsers);
        final long _tmpStoryOrder;
        _tmpStoryOrder = _cursor.getLong(_cursorIndexOfStoryOrder);
        _result.setStoryOrder(_tmpStoryOrder);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpPopularity;
        _tmpPopularity = _cursor.getString(_cursorIndexOfPopularity);
        _result.setPopularity(_tmpPopularity);
        final Boolean _tmpIsFollowingStory;
        final Integer _tmp;
        // Uses the same NULL, 0 and nonzero mapping as getIsFollowingStory.
        if (_cursor.isNull(_cursorIndexOfIsFollowingStory)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFollowingStory);
        }
        if (_tmp == null) {
          _tmpIsFollowingStory = null;
        } else {
          _tmpIsFollowingStory = _tmp != 0;
        }
        _result.setIsFollowingStory(_tmpIsFollowingStory);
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
  public List<Story> loadNewStories() {
    final String _sql = "SELECT * FROM story_table ORDER BY storyOrder DESC";
    // The query has no placeholders, so it is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStoryId = _cursor.getColumnIndexOrThrow("storyId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfRootId = _cursor.getColumnIndexOrThrow("rootId");
      final int _cursorIndexOfMaxLength = _cursor.getColumnIndexOrThrow("maxLength");
      final int _cursorIndexOfTotalNodes = _cursor.getColumnIndexOrThrow("totalNodes");
      final int _cursorIndexOfTotalUpvotes = _cursor.getColumnIndexOrThrow("totalUpvotes");
      final int _cursorIndexOfNumActiveUsers = _cursor.getColumnIndexOrThrow("numActiveUsers");
      final int _cursorIndexOfStoryOrder = _cursor.getColumnIndexOrThrow("storyOrder");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfPopularity = _cursor.getColumnIndexOrThrow("popularity");
      final int _cursorIndexOfIsFollowingStory = _cursor.getColumnIndexOrThrow("isFollowingStory");
      // The list is sized to the row count, so an empty table gives an empty list, never null.
      final List<Story> _result = new ArrayList<Story>(_cursor.getCount());
      // Rows are added in cursor order, which is storyOrder descending, so the list keeps the SQL
      // order. Rows with equal storyOrder come back in an order SQL does not fix.
      while(_cursor.moveToNext()) {
        final Story _item;
        _item = new Story();
        final String _tmpStoryId;
        _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
        _item.setStoryId(_tmpStoryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpRootId;
        _tmpRootId = _cursor.getString(_cursorIndexOfRootId);
        _item.setRootId(_tmpRootId);
        final int _tmpMaxLength;
        _tmpMaxLength = _cursor.getInt(_cursorIndexOfMaxLength);
        _item.setMaxLength(_tmpMaxLength);
        final int _tmpTotalNodes;
        _tmpTotalNodes = _cursor.getInt(_cursorIndexOfTotalNodes);
        _item.setTotalNodes(_tmpTotalNodes);
        final int _tmpTotalUpvotes;
        _tmpTotalUpvotes = _cursor.getInt(_cursorIndexOfTotalUpvotes);
        _item.setTotalUpvotes(_tmpTotalUpvotes);
        final int _tmpNumActiveUsers;
        _tmpNumActiveUsers = _cursor.getInt(_cursorIndexOfNumActiveUsers);
        _item.setNumActiveUsers(_tmpNumActiveUsers);
        final long _tmpStoryOrder;
        _tmpStoryOrder = _cursor.getLong(_cursorIndexOfStoryOrder);
        _item.setStoryOrder(_tmpStoryOrder);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpPopularity;
        _tmpPopularity = _cursor.getString(_cursorIndexOfPopularity);
        _item.setPopularity(_tmpPopularity);
        final Boolean _tmpIsFollowingStory;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFollowingStory)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFollowingStory);
        }
        if (_tmp == null) {
          _tmpIsFollowingStory = null;
        } else {
          _tmpIsFollowingStory = _tmp != 0;
        }
        _item.setIsFollowingStory(_tmpIsFollowingStory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
