/*
 * Declares the queries on user_table, and Room generates the code behind each method. Each update
 * changes the named columns of the one row chosen by userId and does nothing when no row has that
 * id, so a row must be inserted before it can be updated.
 */
package com.renletec.android.pizaiyang.db.User;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User user);

    @Query("DELETE FROM user_table")
    void deleteAll();

    /**
     * userId comes first here but last in the other updates, so arguments must follow each
     * signature exactly.
     */
    @Query("UPDATE user_table SET username=:userName, imgUrl=:imgUrl WHERE userId = :userId")
    void updateUserNameImageUrl(String userId, String userName, String imgUrl);

    @Query("UPDATE user_table SET isFollowed=:isFollowed WHERE userId = :userId")
    void updateIsFollowed(Boolean isFollowed, String userId);

    @Query("UPDATE user_table SET isFollowedBack=:isFollowedBack WHERE userId = :userId")
    void updateIsFollowedBack(Boolean isFollowedBack, String userId);

    /**
     * The flag is always set to 1 here; no query in this interface sets it back to 0.
     */
    @Query("UPDATE user_table SET isSearchCache= 1 WHERE userId = :userId ")
    void updateUserIsSearchCache(String userId);

    @Query("UPDATE user_table SET username=:userName WHERE userId = :userId")
    void updateUserName(String userName, String userId);

    @Query("UPDATE user_table SET pid=:pid WHERE userId = :userId")
    void updatePid(String pid, String userId);

    @Query("UPDATE user_table SET signature=:signature WHERE userId = :userId")
    void updateSignature(String signature, String userId);

    /**
     * Returns null when no row has that userId.
     */
    @Query("SELECT * from user_table WHERE userId = :userId")
    User getUser(String userId);

    /**
     * Returns at most ten flagged rows, ordered by updatedAt compared as text, newest first.
     */
    @Query("SELECT * from user_table WHERE isSearchCache = 1 ORDER BY updatedAt DESC LIMIT 10")
    List<User> getSearchUserCache();
}
