/*
 * Holds one matched user's name, user id, avatar URL and pid for the match list.
 */
package com.renletec.android.pizaiyang.ui.Content;

public class MatchListModel {
    String name;
    String userId;
    String headUrl;
    String pid;

    public MatchListModel(String headUrl, String name, String pid, String userId) {
        this.headUrl = headUrl;
        this.pid = pid;
        this.userId = userId;
        this.name = name;
    }

}
