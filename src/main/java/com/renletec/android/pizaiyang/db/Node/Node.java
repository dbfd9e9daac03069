/*
 * Room entity holding one row of node_table, with every column kept as a private field behind a
 * plain getter and setter. Primitive fields become NOT NULL columns, while the String fields and
 * the boxed isFollowingStory can hold NULL, which matches the table created in
 * NodeRoomDatabase_Impl.
 */
package com.renletec.android.pizaiyang.db.Node;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Serializable because screens pass a node as an intent extra.
 */
@Entity(tableName = "node_table")
public class Node implements Serializable {

    @PrimaryKey
    @NonNull
    private String nodeId;

    /**
     * These String ids and the text may be null, and each maps to a nullable TEXT column.
     */
    private String storyId;
    private String parentId;
    private String text;
    private String creatorId;
    /**
     * Primitive ints and longs map to NOT NULL INTEGER columns, so a field that was never set is
     * stored as 0 rather than as NULL.
     */
    private int level;
    private int upvotes;

    /**
     * The field is named upvoted but its column is isUpvoted, so any SQL against node_table has to
     * use isUpvoted. It is stored as INTEGER NOT NULL.
     */
    @ColumnInfo(name = "isUpvoted")
    private boolean upvoted;

    /**
     * The same rule applies here: the field is downvoted but the column is isDownvoted.
     */
    @ColumnInfo(name = "isDownvoted")
    private boolean downvoted;

    private int downvotes;
    private int addedUpvotes;
    private int addedChildrenNum;
    private long updatedAt;
    private long createdAt;
    /**
     * This flag is a boxed Boolean, unlike upvoted and downvoted, so its column allows NULL and a
     * node can hold unset as well as true or false.
     */
    private Boolean isFollowingStory;

    @NonNull
    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(@NonNull String nodeId) {
        this.nodeId = nodeId;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(int upvotes) {
        this.upvotes = upvotes;
    }

    public boolean isUpvoted() {
        return upvoted;
    }

    public void setUpvoted(boolean upvoted) {
        this.upvoted = upvoted;
    }

    public boolean isDownvoted() {
        return downvoted;
    }

    public void setDownvoted(boolean downvoted) {
        this.downvoted = downvoted;
    }

    public int getDownvotes() {
        return downvotes;
    }

    public void setDownvotes(int downvotes) {
        this.downvotes = downvotes;
    }

    public int getAddedUpvotes() {
        return addedUpvotes;
    }

    public void setAddedUpvotes(int addedUpvotes) {
        this.addedUpvotes = addedUpvotes;
    }

    public int getAddedChildrenNum() {
        return addedChildrenNum;
    }

    public void setAddedChildrenNum(int addedChildrenNum) {
        this.addedChildrenNum = addedChildrenNum;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getIsFollowingStory() {
        return isFollowingStory;
    }

    public void setIsFollowingStory(Boolean isFollowingStory) {
        this.isFollowingStory = isFollowingStory;
    }
}
