/*
 * Room entity for one row of chat_message_table: plain fields with getters and setters, which
 * ChatMessageDao_Impl reads and writes column by column. messageId is the primary key, so storing
 * a message with a known id replaces the stored row. createdAt orders a room's messages, and the
 * boolean flag is stored as the integer 0 or 1.
 */
package com.renletec.android.pizaiyang.db.ChatMessage;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * isRequest marks the message where the next history fetch of its room starts.
 */
@Entity(tableName = "chat_message_table")
public class ChatMessage {

    /**
     * Must be non-null, since the column is the primary key and declared TEXT NOT NULL.
     */
    @PrimaryKey
    @NonNull
    private String messageId;

    private String roomId;
    private String type;
    private String message;
    /**
     * Both timestamps are INTEGER NOT NULL columns. A message never given a time keeps 0, which
     * sorts before all others in createdAt order.
     */
    private long updatedAt;
    private long createdAt;
    private String userId;
    private String imgUrl;
    private String username;
    /**
     * Read through isRequest() and written through setRequest(), the pair the DAO uses when
     * binding and reading this column.
     */
    private boolean isRequest;

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(@NonNull String messageId) {
        this.messageId = messageId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isRequest() {
        return isRequest;
    }

    public void setRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }
}
