/*
 * Room entity holding one row of subscription_table, keyed by a non-null roomId. Scalar fields are
 * private and go through getters and setters. The four List<String> fields are public and also
 * have accessors, and they pass through the RoomTypeConverter named in @TypeConverters. Primitive
 * fields store 0 or false when never set, and the String fields may be null.
 */
package com.renletec.android.pizaiyang.db.Subscription;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.renletec.android.pizaiyang.util.RoomTypeConverter;

import java.util.List;

/**
 * The four id lists are stored as JSON text through RoomTypeConverter. They are public because
 * the chat code reads them directly.
 */
@TypeConverters(RoomTypeConverter.class)
@Entity(tableName = "subscription_table")
public class Subscription {

    @PrimaryKey
    @NonNull
    private String roomId;

    private String userId;
    private String type;
    private String name;
    private String compoundKey;
    private String roomThumbnailImageUrl;
    /**
     * These counters are primitive ints, so they can never be null and start at 0.
     */
    private int userMentions;
    private int groupMentions;
    private int unread;
    private int greeting1;
    private int greeting2;
    /**
     * Column names come from field names, so this column is named isSubscribed, while the next one
     * is named inRoom.
     */
    private boolean isSubscribed;
    private boolean inRoom;
    /**
     * All four times are primitive longs and stay 0 until they are set.
     */
    private long historyTimeStamp;
    private long createdAt;
    private long updatedAt;
    private long lastChatMessageAt;
    private String lastChatMessageText;
    private int totalChatMessages;
    private String lastChatMessageId;
    /**
     * Because these lists are public, callers can replace or change them without going through the
     * setters, and any such change is shared with every holder of this object.
     */
    public List<String> mutedUserIds;
    public List<String> adminUserIds;
    public List<String> userIds;
    public List<String> bannedUserIds;

    @NonNull
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(@NonNull String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompoundKey() {
        return compoundKey;
    }

    public void setCompoundKey(String compoundKey) {
        this.compoundKey = compoundKey;
    }

    public String getRoomThumbnailImageUrl() {
        return roomThumbnailImageUrl;
    }

    public void setRoomThumbnailImageUrl(String roomThumbnailImageUrl) {
        this.roomThumbnailImageUrl = roomThumbnailImageUrl;
    }

    public int getUserMentions() {
        return userMentions;
    }

    public void setUserMentions(int userMentions) {
        this.userMentions = userMentions;
    }

    public int getGroupMentions() {
        return groupMentions;
    }

    public void setGroupMentions(int groupMentions) {
        this.groupMentions = groupMentions;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getGreeting1() {
        return greeting1;
    }

    public void setGreeting1(int greeting1) {
        this.greeting1 = greeting1;
    }

    public int getGreeting2() {
        return greeting2;
    }

    public void setGreeting2(int greeting2) {
        this.greeting2 = greeting2;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    /**
     * This setter is named setSubscribed, but it writes the isSubscribed field.
     */
    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public void setInRoom(boolean inRoom) {
        this.inRoom = inRoom;
    }

    public long getHistoryTimeStamp() {
        return historyTimeStamp;
    }

    public void setHistoryTimeStamp(long historyTimeStamp) {
        this.historyTimeStamp = historyTimeStamp;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getLastChatMessageAt() {
        return lastChatMessageAt;
    }

    public void setLastChatMessageAt(long lastChatMessageAt) {
        this.lastChatMessageAt = lastChatMessageAt;
    }

    public String getLastChatMessageText() {
        return lastChatMessageText;
    }

    public void setLastChatMessageText(String lastChatMessageText) {
        this.lastChatMessageText = lastChatMessageText;
    }

    public int getTotalChatMessages() {
        return totalChatMessages;
    }

    public void setTotalChatMessages(int totalChatMessages) {
        this.totalChatMessages = totalChatMessages;
    }

    public String getLastChatMessageId() {
        return lastChatMessageId;
    }

    public void setLastChatMessageId(String lastChatMessageId) {
        this.lastChatMessageId = lastChatMessageId;
    }

    /**
     * Returns the stored list itself, not a copy, so changing the returned list changes this
     * object's field.
     */
    public List<String> getMutedUserIds() {
        return mutedUserIds;
    }

    /**
     * Stores the caller's list object as it is, so later changes the caller makes to that list
     * also show up here.
     */
    public void setMutedUserIds(List<String> mutedUserIds) {
        this.mutedUserIds = mutedUserIds;
    }

    public List<String> getAdminUserIds() {
        return adminUserIds;
    }

    public void setAdminUserIds(List<String> adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getBannedUserIds() {
        return bannedUserIds;
    }

    public void setBannedUserIds(List<String> bannedUserIds) {
        this.bannedUserIds = bannedUserIds;
    }
}
