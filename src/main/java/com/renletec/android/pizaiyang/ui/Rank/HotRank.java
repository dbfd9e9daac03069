/*
 * Holds one ranked story's title, id, popularity and length as strings read from a JSON object;
 * missing keys become empty strings.
 */
package com.renletec.android.pizaiyang.ui.Rank;

import org.json.JSONObject;

public class HotRank {
    public String title;
    public String storyId;
    public String popularity;
    public String maxLength;

    public HotRank(JSONObject story) {
        this.title = story.optString("title");
        this.storyId = story.optString("storyId");
        this.popularity = story.optString("popularity");
        this.maxLength = story.optString("maxLength");
    }
}
