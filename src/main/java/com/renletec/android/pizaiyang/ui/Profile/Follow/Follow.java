/*
 * Holds one followed story for the profile follow list, with every server value kept as text that
 * the adapter parses or formats when it binds a row.
 */
package com.renletec.android.pizaiyang.ui.Profile.Follow;

public class Follow {
    public String title;
    public String lastLevel;
    public String totalLevel;
    public String updateLevel;
    public String date;
    public String fireNums;
    public String storyId;
    public Boolean isFollowingStory;
    public String parentId;

    /**
     * updateLevel comes after fireNums in this parameter order, and the follow flag always starts
     * true.
     */
    public Follow(String title, String lastLevel, String totalLevel, String date, String fireNums, String updateLevel, String storyId, String parentId) {
        this.title = title;
        this.lastLevel = lastLevel;
        this.totalLevel = totalLevel;
        this.updateLevel = updateLevel;
        this.date = date;
        this.fireNums = fireNums;
        this.storyId = storyId;
        this.isFollowingStory = true;
        this.parentId = parentId;
    }
}
