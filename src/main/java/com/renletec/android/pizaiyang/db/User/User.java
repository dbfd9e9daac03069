/*
 * Holds one user's profile as a row of user_table, keyed on userId. Room maps each private field,
 * through its getter and setter pair, to a column of the same name. UserDao writes whole rows with
 * insert and changes single columns by userId, and the generated database class creates the table
 * with one column per field. Counters are primitive ints and so non-null columns, while the two
 * follow flags are nullable Boolean columns.
 */
package com.renletec.android.pizaiyang.db.User;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The follow flags start as false: the profile screens unbox them, and rows written at login
 * never set them.
 */
@Entity(tableName = "user_table")
public class User {

    /**
     * userId is the primary key and may not be null. Inserting a User whose id already exists
     * replaces that whole row, and every UPDATE in UserDao finds its row by this value.
     */
    @PrimaryKey
    @NonNull
    private String userId;

    /**
     * The String fields map to TEXT columns that allow NULL, so any of them can be left unset when
     * a row is written.
     */
    private String phoneNumber;
    private String username;
    private String imgUrl;
    private String email;
    /**
     * Counters are primitive int, so their columns are INTEGER NOT NULL and a User built without
     * setting them stores 0, never NULL.
     */
    private int totalUpvotes;
    private String createdAt;
    /**
     * Stored as plain TEXT. getSearchUserCache sorts on it newest first by comparing the strings,
     * not parsed dates.
     */
    private String updatedAt;
    private int totalDownvotes;
    /**
     * Being a Boolean object rather than a boolean, this maps to a nullable INTEGER column, so a
     * null passed to the setter is stored as NULL and reads back as null.
     */
    private Boolean isFollowed = false;
    private String weiboUid;
    private int totalFollowing;
    private String deviceToken;
    private String signature;
    private String wxUnionId;
    private String wxOpenId;
    private String tencentOpenId;
    private String pid;
    private String wxAppOpenId;
    private int addedUpvotes;
    private int totalFollowers;
    private String wxSessionKey;
    private int addedFollowers;
    private String bonus;
    /**
     * Used as a 0/1 flag. updateUserIsSearchCache sets it to 1, and getSearchUserCache returns
     * only rows where it is 1. Because insert replaces the whole row, inserting a freshly built
     * User for an id already marked 1 stores 0 and drops that user from the search cache.
     */
    private int isSearchCache;
    /**
     * Changed on its own by updateIsFollowedBack, independently of isFollowed, which has its own
     * update query.
     */
    private Boolean isFollowedBack = false;

    /**
     * Room needs a getter and a setter for each private field. Here and below they only read or
     * write the field, with no checks or conversion.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getTotalUpvotes() {
        return totalUpvotes;
    }

    public void setTotalUpvotes(int totalUpvotes) {
        this.totalUpvotes = totalUpvotes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getTotalDownvotes() {
        return totalDownvotes;
    }

    public void setTotalDownvotes(int totalDownvotes) {
        this.totalDownvotes = totalDownvotes;
    }

    /**
     * May return null, since the field and its column both allow it. Callers that unbox the result
     * to a boolean would throw on a null.
     */
    public Boolean getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(Boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getWeiboUid() {
        return weiboUid;
    }

    public void setWeiboUid(String weiboUid) {
        this.weiboUid = weiboUid;
    }

    public int getTotalFollowing() {
        return totalFollowing;
    }

    public void setTotalFollowing(int totalFollowing) {
        this.totalFollowing = totalFollowing;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getWxUnionId() {
        return wxUnionId;
    }

    public void setWxUnionId(String wxUnionId) {
        this.wxUnionId = wxUnionId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public String getTencentOpenId() {
        return tencentOpenId;
    }

    public void setTencentOpenId(String tencentOpenId) {
        this.tencentOpenId = tencentOpenId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getWxAppOpenId() {
        return wxAppOpenId;
    }

    public void setWxAppOpenId(String wxAppOpenId) {
        this.wxAppOpenId = wxAppOpenId;
    }

    public int getAddedUpvotes() {
        return addedUpvotes;
    }

    public void setAddedUpvotes(int addedUpvotes) {
        this.addedUpvotes = addedUpvotes;
    }

    public int getTotalFollowers() {
        return totalFollowers;
    }

    public void setTotalFollowers(int totalFollowers) {
        this.totalFollowers = totalFollowers;
    }

    public String getWxSessionKey() {
        return wxSessionKey;
    }

    public void setWxSessionKey(String wxSessionKey) {
        this.wxSessionKey = wxSessionKey;
    }

    public int getAddedFollowers() {
        return addedFollowers;
    }

    public void setAddedFollowers(int addedFollowers) {
        this.addedFollowers = addedFollowers;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    /**
     * Returns the raw int. Only the value 1 counts for getSearchUserCache, so any other number
     * behaves like 0.
     */
    public int getIsSearchCache() {
        return isSearchCache;
    }

    public void setIsSearchCache(int isSearchCache) {
        this.isSearchCache = isSearchCache;
    }

    public Boolean getIsFollowedBack() {
        return isFollowedBack;
    }

    public void setIsFollowedBack(Boolean isFollowedBack) {
        this.isFollowedBack = isFollowedBack;
    }
}
