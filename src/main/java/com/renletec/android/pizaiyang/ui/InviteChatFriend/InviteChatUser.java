/*
 * Holds one user row for the invite lists, filled from JSON with optString and optBoolean so
 * missing keys become empty strings or false instead of throwing; itemClick reads
 * isSelectedChatUser to add or remove userId.
 */
package com.renletec.android.pizaiyang.ui.InviteChatFriend;

import org.json.JSONObject;

/**
 * @description: 聊天室成员消息体
 */

public class InviteChatUser {

    public String imgUrl;       // 用户头像的url
    public String userName;     // 用户名称
    public String userId;       // 用户ID
    public String pid;          // 用户pid
    public Boolean isFollowed;         // 是否已关注
    public Boolean isSelectedChatUser; // 是否被选中邀请


    public InviteChatUser(JSONObject jsonObject) {
        this.imgUrl = jsonObject.optString("imgUrl");
        this.userName = jsonObject.optString("username");
        this.userId = jsonObject.optString("userId");
        this.pid = jsonObject.optString("pid");
        this.isFollowed = jsonObject.optBoolean("isFollowed");
        this.isSelectedChatUser = jsonObject.optBoolean("isSelectedChatUser");
    }
}
