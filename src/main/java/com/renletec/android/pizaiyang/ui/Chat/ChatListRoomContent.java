/*
 * Plain data holder with three public, mutable string fields and no behaviour.
 */
package com.renletec.android.pizaiyang.ui.Chat;

public class ChatListRoomContent {
    public String roomIcon;
    public String mTitle;
    public String mText;
}
