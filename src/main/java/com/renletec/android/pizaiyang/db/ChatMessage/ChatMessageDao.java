package com.renletec.android.pizaiyang.db.ChatMessage;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ChatMessageDao {

    /**
     * Messages are stored again to update them, so a known messageId replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ChatMessage chatMessage);

    /**
     * Oldest first: the chat screen shows the newest message at the bottom.
     */
    @Query("SELECT * from chat_message_table WHERE roomId = :roomId ORDER BY createdAt ASC")
    LiveData<List<ChatMessage>> getChatMessages(String roomId);

    @Query("SELECT * from chat_message_table WHERE messageId = :messageId")
    ChatMessage getChatMessage(String messageId);

    /**
     * The oldest flagged message of the room, where the next fetch of older history starts.
     */
    @Query("SELECT * from chat_message_table WHERE roomId = :roomId AND isRequest = :isRequest ORDER BY createdAt ASC LIMIT 1")
    ChatMessage getIsRequestChatMessage(String roomId, boolean isRequest);

    @Query("DELETE FROM chat_message_table")
    void emptyTable();
}
