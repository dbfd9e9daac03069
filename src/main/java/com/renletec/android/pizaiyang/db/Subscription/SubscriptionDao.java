/*
 * Declares the SQL that Room backs for subscription_table: whole-row upserts, per-user reads,
 * single-column updates keyed by user and room, deletes, and unread totals in both observable and
 * blocking forms.
 */
package com.renletec.android.pizaiyang.db.Subscription;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface SubscriptionDao {

    /**
     * REPLACE removes any row with the same primary key, roomId, before inserting. A second insert
     * for the same room therefore overwrites the first even when its userId differs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Subscription subscription);

    @Query("SELECT * from subscription_table WHERE userId = :userId ORDER BY lastChatMessageAt DESC")
    LiveData<List<Subscription>> getSubscriptions(String userId);

    /**
     * Returns null when no row has this userId and roomId.
     */
    @Query("SELECT * from subscription_table WHERE userId = :userId AND roomId = :roomId")
    Subscription get(String userId, String roomId);

    /**
     * Like the other updates, this changes nothing when no row matches. lastChatMessageAt also
     * sets the newest-first order that getSubscriptions returns.
     */
    @Query("UPDATE subscription_table SET lastChatMessageText=:message, lastChatMessageId=:messageId, lastChatMessageAt=:times WHERE userId = :userId AND roomId = :roomId ")
    void updateLastMessageIdAndMessageText(String userId, String roomId, String message, String messageId, long times);

    @Query("UPDATE subscription_table SET unread=:unreadNum WHERE userId = :userId AND roomId = :roomId ")
    void updateUnreadNum(String userId, String roomId, int unreadNum);

    /**
     * Filters on roomId alone, so it applies whatever userId the row holds.
     */
    @Query("UPDATE subscription_table SET bannedUserIds=:bannedList WHERE roomId = :roomId ")
    void updateBannedList(String roomId, List<String> bannedList);

    @Query("UPDATE subscription_table SET greeting1=:greeting1, greeting2=:greeting2 WHERE userId = :userId AND roomId = :roomId ")
    void updateGreetingNum(String userId, String roomId, int greeting1, int greeting2);

    @Query("UPDATE subscription_table SET isSubscribed=:isSubscribed WHERE userId = :userId AND roomId = :roomId ")
    void updateIsSubscribed(String userId, String roomId, Boolean isSubscribed);

    @Query("DELETE FROM subscription_table WHERE roomId=:roomId")
    void delete(String roomId);

    @Query("DELETE FROM subscription_table")
    void emptyTable();

    /**
     * sum over no rows yields NULL, so COALESCE gives 0 for a user with no subscriptions instead
     * of null.
     */
    @Query("SELECT COALESCE(sum(unread), 0) from subscription_table WHERE userId = :userId;")
    LiveData<Integer> getChatMessageUnreadLiveData(String userId);

    /**
     * Blocking form of the query above; the database is built without allowing main-thread
     * queries, so call it from a background thread.
     */
    @Query("SELECT COALESCE(sum(unread), 0) from subscription_table WHERE userId = :userId;")
    Integer getChatMessageUnreadNum(String userId);


}
