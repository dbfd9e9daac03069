/*
 * Holds one message row as parsed from the server, with every field public and mutable, so
 * itemClick can flip isRead in place. The constructor copies its arguments and turns the optional
 * JSON array of matches into MatchListModel entries for the AI match dialog.
 */
package com.renletec.android.pizaiyang.ui.Profile.Message;

import com.renletec.android.pizaiyang.ui.Content.MatchListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public String type;
    public String username;
    public String title;
    public String level;
    public String text;
    public String upvotes;
    public String message;
    public Boolean isRead;
    public String userId;
    public String storyId;
    public String messageId;
    public String parentId;
    public String nodeId;
    /**
     * Stays empty when the constructor receives a null array.
     */
    public List<MatchListModel> playload = new ArrayList<MatchListModel>();

    /**
     * nodeId comes before parentId in the parameters; both are strings, so swapped arguments still
     * compile.
     */
    public Message(String type, String username, String title, String level, String text, String upvotes, String message, Boolean isRead, String userId, String storyId, String messageId, String nodeId, String parentId, JSONArray jsonArray) {
        this.type = type;
        this.username = username;
        this.title = title;
        this.level = level;
        this.text = text;
        this.upvotes = upvotes;
        this.message = message;
        this.isRead = isRead;
        this.parentId = parentId;
        this.userId = userId;
        this.storyId = storyId;
        this.messageId = messageId;
        this.nodeId = nodeId;

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each element needs a "user" object, and optString turns missing keys into
                    // empty strings; an element without "user" throws JSONException, which is
                    // caught, so only that match is skipped.
                    JSONObject user =  ((JSONObject)jsonArray.get(i)).getJSONObject("user");
                    MatchListModel matchListModel = new MatchListModel(user.optString("imgUrl"), user.optString("username"), user.optString("pid"), user.optString("userId"));
                    playload.add(matchListModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
