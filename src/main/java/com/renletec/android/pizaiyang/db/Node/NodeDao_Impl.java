/*
 * Implements NodeDao against node_table. Writes go through one insertion adapter or four reusable
 * shared statements, each run inside a transaction that commits only if execution finished without
 * throwing. Reads bind their single argument into a pooled RoomSQLiteQuery, run it, and copy each
 * cursor row into a new Node field by field. All statement objects are built once in the
 * constructor and shared by every call. Booleans are stored as 1 or 0, and the nullable following
 * flag can also hold NULL.
 */
package com.renletec.android.pizaiyang.db.Node;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class NodeDao_Impl implements NodeDao {
  /**
   * Database every statement and query runs against, and owner of the transactions the write
   * methods begin.
   */
  private final RoomDatabase __db;

  /**
   * Binds a Node into the fifteen placeholders of an INSERT OR REPLACE, so a row that clashes on a
   * key is replaced rather than rejected.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNode;

  /**
   * One compiled DELETE, used by both deleteAll and emptyTable.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUpvoteStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUpvoteNumber;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsFollowingNode;

  public NodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions follow the column order in this query string, so adding or reordering
    // a column means changing both the list and every bind index below.
    this.__insertionAdapterOfNode = new EntityInsertionAdapter<Node>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `node_table`(`nodeId`,`storyId`,`parentId`,`text`,`creatorId`,`level`,`upvotes`,`isUpvoted`,`isDownvoted`,`downvotes`,`addedUpvotes`,`addedChildrenNum`,`updatedAt`,`createdAt`,`isFollowingStory`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Node value) {
        // A null String becomes SQL NULL through bindNull; only non-null values reach bindString.
        if (value.getNodeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNodeId());
        }
        if (value.getStoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoryId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentId());
        }
        if (value.getText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getText());
        }
        if (value.getCreatorId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatorId());
        }
        // Level, counts and both timestamps bind as 64-bit integers with no null check.
        stmt.bindLong(6, value.getLevel());
        stmt.bindLong(7, value.getUpvotes());
        final int _tmp;
        // True is stored as 1 and false as 0; for example isUpvoted true binds 1 into column 8.
        _tmp = value.isUpvoted() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDownvoted() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        stmt.bindLong(10, value.getDownvotes());
        stmt.bindLong(11, value.getAddedUpvotes());
        stmt.bindLong(12, value.getAddedChildrenNum());
        stmt.bindLong(13, value.getUpdatedAt());
        stmt.bindLong(14, value.getCreatedAt());
        // The following flag has three states: null binds NULL, true binds 1 and false binds 0.
        final Integer _tmp_2;
        if (value.getIsFollowingStory() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getIsFollowingStory() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_2);
        }
      }
    };
    // This DELETE has no placeholders, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM node_table";
        return _query;
      }
    };
    // Each update statement is compiled once, and its placeholders are bound fresh on every call.
    this.__preparedStmtOfUpdateUpvoteStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE node_table SET isUpvoted=? WHERE nodeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUpvoteNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE node_table SET upvotes=? WHERE nodeId = ?";
        return _query;
      }
    };
    // Filters on storyId, not nodeId, so one execution can change many rows.
    this.__preparedStmtOfUpdateIsFollowingNode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE node_table SET isFollowingStory=? WHERE storyId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Node node) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNode.insert(node);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally, so it is handed
    // back for reuse whether or not the delete succeeded.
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

  @Override
  public void updateUpvoteStatus(String nodeId, boolean upvoteStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUpvoteStatus.acquire();
    __db.beginTransaction();
    try {
      // Argument 1 is the new flag as 1 or 0 and argument 2 the node id, matching the order of the
      // ? marks in the UPDATE.
      int _argIndex = 1;
      final int _tmp;
      _tmp = upvoteStatus ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // A null nodeId binds NULL, and since nodeId = NULL is never true in SQL, the update then
      // changes no row.
      if (nodeId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, nodeId);
      }
      // An id with no row is not an error: zero rows change and the count executeUpdateDelete
      // returns is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUpvoteStatus.release(_stmt);
    }
  }

  @Override
  public void updateUpvoteNumber(String nodeId, Integer upvotes) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUpvoteNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null upvotes value writes SQL NULL into the column rather than zero.
      if (upvotes == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, upvotes);
      }
      _argIndex = 2;
      if (nodeId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, nodeId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUpvoteNumber.release(_stmt);
    }
  }

  @Override
  public void updateIsFollowingNode(Boolean isFollowingStory, String storyId) {
    // One call sets the flag on all nodes of the story; a null flag writes NULL into each of them.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsFollowingNode.acquire();
    __db.beginTransaction();
    try {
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
      if (storyId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, storyId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsFollowingNode.release(_stmt);
    }
  }

  @Override
  public void emptyTable() {
    // Same shared statement and same steps as deleteAll, so the two calls behave identically.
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

  @Override
  public Node getNode(String nodeId) {
    // Takes a pooled query sized for one argument; it is released in finally so the pool can hand
    // it out again.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * from node_table WHERE nodeId = ?", 1);
    int _argIndex = 1;
    if (nodeId == null) {
      _sql.bindNull(_argIndex);
    } else {
      _sql.bindString(_argIndex, nodeId);
    }
    // Reads run without beginTransaction, unlike the write methods above.
    final Cursor _cursor = __db.query(_sql);
    try {
      // Column indexes are looked up by name once; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing, so a schema mismatch fails here instead
      // of yielding wrong fields.
      final int _cursorIndexOfNodeId = _cursor.getColumnIndexOrThrow("nodeId");
      final int _cursorIndexOfStoryId = _cursor.getColumnIndexOrThrow("storyId");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfUpvotes = _cursor.getColumnIndexOrThrow("upvotes");
      final int _cursorIndexOfUpvoted = _cursor.getColumnIndexOrThrow("isUpvoted");
      final int _cursorIndexOfDownvoted = _cursor.getColumnIndexOrThrow("isDownvoted");
      final int _cursorIndexOfDownvotes = _cursor.getColumnIndexOrThrow("downvotes");
      final int _cursorIndexOfAddedUpvotes = _cursor.getColumnIndexOrThrow("addedUpvotes");
      final int _cursorIndexOfAddedChildrenNum = _cursor.getColumnIndexOrThrow("addedChildrenNum");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfIsFollowingStory = _cursor.getColumnIndexOrThrow("isFollowingStory");
      final Node _result;
      // Only the first row is used; with no matching row the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new Node();
        _result.setNodeId(_cursor.getString(_cursorIndexOfNodeId));
        _result.setStoryId(_cursor.getString(_cursorIndexOfStoryId));
        _result.setParentId(_cursor.getString(_cursorIndexOfParentId));
        _result.setText(_cursor.getString(_cursorIndexOfText));
        _result.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setUpvotes(_cursor.getInt(_cursorIndexOfUpvotes));
        final int _tmp;
        // Any nonzero stored value reads back as true, so 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfUpvoted);
        _result.setUpvoted(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDownvoted);
        _result.setDownvoted(_tmp_1 != 0);
        _result.setDownvotes(_cursor.getInt(_cursorIndexOfDownvotes));
        _result.setAddedUpvotes(_cursor.getInt(_cursorIndexOfAddedUpvotes));
        _result.setAddedChildrenNum(_cursor.getInt(_cursorIndexOfAddedChildrenNum));
        // Timestamps are read with getLong, so values beyond the int range are kept whole.
        _result.setUpdatedAt(_cursor.getLong(_cursorIndexOfUpdatedAt));
        _result.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        final Boolean _tmp_2;
        final Integer _tmp_3;
        // NULL is checked before getInt so a missing following flag returns as null rather than
        // false; 0 gives false and any other value true.
        if (_cursor.isNull(_cursorIndexOfIsFollowingStory)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollowingStory);
        }
        _tmp_2 = _tmp_3 == null ? null : _tmp_3 != 0;
        _result.setIsFollowingStory(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, so neither the cursor nor the pooled query stays
      // held.
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public List<Node> loadNewNodes(String parentNodeId) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM node_table WHERE parentId = ? ORDER BY upvotes DESC", 1);
    int _argIndex = 1;
    // A null parentNodeId binds NULL, which matches no row, so the list comes back empty.
    if (parentNodeId == null) {
      _sql.bindNull(_argIndex);
    } else {
      _sql.bindString(_argIndex, parentNodeId);
    }
    final Cursor _cursor = __db.query(_sql);
    try {
      final int _cursorIndexOfNodeId = _cursor.getColumnIndexOrThrow("nodeId");
      final int _cursorIndexOfStoryId = _cursor.getColumnIndexOrThrow("storyId");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfUpvotes = _cursor.getColumnIndexOrThrow("upvotes");
      final int _cursorIndexOfUpvoted = _cursor.getColumnIndexOrThrow("isUpvoted");
      final int _cursorIndexOfDownvoted = _cursor.getColumnIndexOrThrow("isDownvoted");
      final int _cursorIndexOfDownvotes = _cursor.getColumnIndexOrThrow("downvotes");
      final int _cursorIndexOfAddedUpvotes = _cursor.getColumnIndexOrThrow("addedUpvotes");
      final int _cursorIndexOfAddedChildrenNum = _cursor.getColumnIndexOrThrow("addedChildrenNum");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfIsFollowingStory = _cursor.getColumnIndexOrThrow("isFollowingStory");
      // Capacity comes from the row count, so adding rows never resizes the list; with no rows the
      // result is an empty list, never null.
      final List<Node> _result = new ArrayList<Node>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row in the query's
      // upvote-descending order.
      while(_cursor.moveToNext()) {
        final Node _item;
        _item = new Node();
        _item.setNodeId(_cursor.getString(_cursorIndexOfNodeId));
        _item.setStoryId(_cursor.getString(_cursorIndexOfStoryId));
        _item.setParentId(_cursor.getString(_cursorIndexOfParentId));
        _item.setText(_cursor.getString(_cursorIndexOfText));
        _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setUpvotes(_cursor.getInt(_cursorIndexOfUpvotes));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpvoted);
        _item.setUpvoted(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDownvoted);
        _item.setDownvoted(_tmp_1 != 0);
        _item.setDownvotes(_cursor.getInt(_cursorIndexOfDownvotes));
        _item.setAddedUpvotes(_cursor.getInt(_cursorIndexOfAddedUpvotes));
        _item.setAddedChildrenNum(_cursor.getInt(_cursorIndexOfAddedChildrenNum));
        _item.setUpdatedAt(_cursor.getLong(_cursorIndexOfUpdatedAt));
        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        final Boolean _tmp_2;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsFollowingStory)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollowingStory);
        }
        _tmp_2 = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.setIsFollowingStory(_tmp_2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public String getNodeDeepestLevel(String storyId) {
    // MAX over no rows still yields one row holding NULL, so a story without nodes returns null;
    // otherwise the number comes back as text, for example a maximum level of 3 gives "3".
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT MAX(level) FROM node_table WHERE storyId = ?", 1);
    int _argIndex = 1;
    if (storyId == null) {
      _sql.bindNull(_argIndex);
    } else {
      _sql.bindString(_argIndex, storyId);
    }
    final Cursor _cursor = __db.query(_sql);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the single MAX(level) value, read as a String to match the return type.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public Node getNodeDeepest(String storyId) {
    // Sorting by level descending and keeping one row returns a node at the greatest level; when
    // several nodes share that level, the query does not fix which one comes back.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM node_table WHERE storyId = ? ORDER BY level DESC LIMIT 1", 1);
    int _argIndex = 1;
    if (storyId == null) {
      _sql.bindNull(_argIndex);
    } else {
      _sql.bindString(_argIndex, storyId);
    }
    final Cursor _cursor = __db.query(_sql);
    try {
      final int _cursorIndexOfNodeId = _cursor.getColumnIndexOrThrow("nodeId");
      final int _cursorIndexOfStoryId = _cursor.getColumnIndexOrThrow("storyId");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfUpvotes = _cursor.getColumnIndexOrThrow("upvotes");
      final int _cursorIndexOfUpvoted = _cursor.getColumnIndexOrThrow("isUpvoted");
      final int _cursorIndexOfDownvoted = _cursor.getColumnIndexOrThrow("isDownvoted");
      final int _cursorIndexOfDownvotes = _cursor.getColumnIndexOrThrow("downvotes");
      final int _cursorIndexOfAddedUpvotes = _cursor.getColumnIndexOrThrow("addedUpvotes");
      final int _cursorIndexOfAddedChildrenNum = _cursor.getColumnIndexOrThrow("addedChildrenNum");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfIsFollowingStory = _cursor.getColumnIndexOrThrow("isFollowingStory");
      final Node _result;
      // A story with no nodes leaves the cursor empty, and null is returned.
      if(_cursor.moveToFirst()) {
        _result = new Node();
        _result.setNodeId(_cursor.getString(_cursorIndexOfNodeId));
        _result.setStoryId(_cursor.getString(_cursorIndexOfStoryId));
        _result.setParentId(_cursor.getString(_cursorIndexOfParentId));
        _result.setText(_cursor.getString(_cursorIndexOfText));
        _result.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setUpvotes(_cursor.getInt(_cursorIndexOfUpvotes));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpvoted);
        _result.setUpvoted(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDownvoted);
        _result.setDownvoted(_tmp_1 != 0);
        _result.setDownvotes(_cursor.getInt(_cursorIndexOfDownvotes));
        _result.setAddedUpvotes(_cursor.getInt(_cursorIndexOfAddedUpvotes));
        _result.setAddedChildrenNum(_cursor.getInt(_cursorIndexOfAddedChildrenNum));
        _result.setUpdatedAt(_cursor.getLong(_cursorIndexOfUpdatedAt));
        _result.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        final Boolean _tmp_2;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsFollowingStory)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFollowingStory);
        }
        _tmp_2 = _tmp_3 == null ? null : _tmp_3 != 0;
        _result.setIsFollowingStory(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }
}
