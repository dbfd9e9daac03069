/*
 * Declares the operations on node_table: an insert that replaces on conflict, deletes that clear
 * every row, updates of upvote and following fields, and lookups by node id, by parent id ranked
 * by upvotes, and of the deepest node in a story.
 */
package com.renletec.android.pizaiyang.db.Node;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface NodeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Node node);

    @Query("DELETE FROM node_table")
    void deleteAll();

    @Query("UPDATE node_table SET isUpvoted=:upvoteStatus WHERE nodeId = :nodeId")
    void updateUpvoteStatus(String nodeId, boolean upvoteStatus);

    @Query("UPDATE node_table SET upvotes=:upvotes WHERE nodeId = :nodeId")
    void updateUpvoteNumber(String nodeId, Integer upvotes);

    @Query("UPDATE node_table SET isFollowingStory=:isFollowingStory WHERE storyId = :storyId")
    void updateIsFollowingNode(Boolean isFollowingStory, String storyId);

    /**
     * Runs the same DELETE as deleteAll, so both clear every row.
     */
    @Query("DELETE FROM node_table")
    void emptyTable();

    @Query("SELECT * from node_table WHERE nodeId = :nodeId")
    Node getNode(String nodeId);

    @Query("SELECT * FROM node_table WHERE parentId = :parentNodeId ORDER BY upvotes DESC")
    List<Node> loadNewNodes(String parentNodeId);

    /**
     * Returns the maximum level as text, or null when the story has no nodes.
     */
    @Query("SELECT MAX(level) FROM node_table WHERE storyId = :storyId")
    String getNodeDeepestLevel(String storyId);

    @Query("SELECT * FROM node_table WHERE storyId = :storyId ORDER BY level DESC LIMIT 1")
    Node getNodeDeepest(String storyId);
}
