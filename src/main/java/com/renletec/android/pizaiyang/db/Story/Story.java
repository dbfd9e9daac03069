/*
 * Room entity holding one row of story_table, with private fields behind plain getters and setters
 * and storyId as the non-null primary key. Primitive ints and longs store 0 when they are never
 * set. The boxed isFollowingStory is stored as NULL, 1 or 0, so it can mean unset, following or
 * not following. StoryDao.loadNewStories orders rows by storyOrder, and
 * StoryDao.updateIsFollowingStory changes only the follow flag of a row that already exists.
 */
package com.renletec.android.pizaiyang.db.Story;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "story_table")
public class Story {

    /**
     * This key is the only lookup column used by getStory, getIsFollowingStory and
     * updateIsFollowingStory.
     */
    @PrimaryKey
    @NonNull
    private String storyId;

    private String title;
    private String rootId;
    private int maxLength;
    private int totalNodes;
    private int totalUpvotes;
    private int numActiveUsers;
    /**
     * storyOrder is a long, so it can hold negative values as well as positive ones. It is the
     * only column loadNewStories sorts by.
     */
    private long storyOrder;
    private long updatedAt;
    private long createdAt;
    /**
     * popularity is kept as free text, not as a number, so it sorts and compares as a string.
     */
    private String popularity;
    /**
     * Boxed so that the column allows NULL. StoryDao_Impl reads any nonzero integer back as true.
     */
    private Boolean isFollowingStory;

    @NonNull
    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(@NonNull String storyId) {
        this.storyId = storyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getTotalNodes() {
        return totalNodes;
    }

    public void setTotalNodes(int totalNodes) {
        this.totalNodes = totalNodes;
    }

    public int getTotalUpvotes() {
        return totalUpvotes;
    }

    public void setTotalUpvotes(int totalUpvotes) {
        this.totalUpvotes = totalUpvotes;
    }

    public int getNumActiveUsers() {
        return numActiveUsers;
    }

    public void setNumActiveUsers(int numActiveUsers) {
        this.numActiveUsers = numActiveUsers;
    }

    public long getStoryOrder() {
        return storyOrder;
    }

    public void setStoryOrder(long storyOrder) {
        this.storyOrder = storyOrder;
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

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public Boolean getIsFollowingStory() {
        return isFollowingStory;
    }

    public void setIsFollowingStory(Boolean isFollowingStory) {
        this.isFollowingStory = isFollowingStory;
    }
}
