package com.renletec.android.pizaiyang.db.Story;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface StoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Story story);

    @Query("DELETE FROM story_table")
    void emptyTable();

    @Query("UPDATE story_table SET isFollowingStory=:isFollowingStory WHERE storyId = :storyId")
    void updateIsFollowingStory(Boolean isFollowingStory, String storyId);

    @Query("SELECT isFollowingStory from story_table WHERE storyId = :storyId")
    Boolean getIsFollowingStory(String storyId);

    @Query("SELECT * from story_table WHERE storyId = :storyId")
    Story getStory(String storyId);

    /**
     * Left fetches store a positive order and right fetches a negative one, so newer left batches
     * come first and newer right batches last.
     */
    @Query("SELECT * FROM story_table ORDER BY storyOrder DESC")
    List<Story> loadNewStories();
}
