/*
 * Builds SearchContent hits from a search response and gathers them in searchList across calls.
 * processJSON reads title matches first, then text matches, and maps each pair's story and
 * scriptNode into a SearchContent. It skips any hit whose nodeId is already held, through
 * SearchContent.equals. It returns only the hits that are new to this call, while getSearchList
 * exposes everything collected so far.
 */
package com.renletec.android.pizaiyang.viewmodel.Search;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewModel extends AndroidViewModel {
    /**
     * Never cleared, so it keeps every distinct node seen since this view model was created.
     */
    private List<SearchContent> searchList;

    public SearchViewModel(@NonNull Application application) {
        super(application);
        searchList = new ArrayList<>();
    }

    public List<SearchContent> getSearchList() {
        return searchList;
    }


    /**
     * Both arrays are fetched before either loop, so a response missing one adds nothing and
     * yields an empty list. Example: a first call with nodes A and B returns [A, B]; a second with
     * B and C returns [C] and leaves searchList as [A, B, C].
     */
    public List<SearchContent> processJSON(String dataJSON) {
        try {
            List<SearchContent> tempList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(dataJSON);
            JSONObject data = jsonObject.getJSONObject("data");

            JSONArray titleMatchPairs = data.getJSONArray("titleMatchPairs");
            JSONArray textMatchPairs = data.getJSONArray("textMatchPairs");

            for (int i = 0; i < titleMatchPairs.length(); i++) {
                JSONObject matchPair = (JSONObject) titleMatchPairs.get(i);
                JSONObject scriptNode = matchPair.getJSONObject("scriptNode");
                JSONObject story = matchPair.getJSONObject("story");

                String title = story.optString("title");
                String storyId = story.optString("storyId");
                String text = scriptNode.optString("text");
                String level = scriptNode.optString("level");
                // A missing level gives the label "1楼" while the level field itself stays an empty
                // string; level 3 becomes "3楼".
                String levelText = scriptNode.optString("level", "1") + "楼";
                String likeNumberText = scriptNode.optString("upvotes", "0");

                String nodeId = scriptNode.optString("nodeId");
                String parentId = scriptNode.optString("parentId");
                SearchContent searchContent = new SearchContent(title, text, levelText, likeNumberText, nodeId, storyId, level, parentId);
                // A node found in both arrays is kept once, and the title-match pair wins because
                // this loop runs first.
                if (!tempList.contains(searchContent) && !searchList.contains(searchContent)) {
                    searchList.add(searchContent);
                    tempList.add(searchContent);
                }
            }

            for (int i = 0; i < textMatchPairs.length(); i++) {
                JSONObject matchPair = (JSONObject) textMatchPairs.get(i);
                JSONObject scriptNode = matchPair.getJSONObject("scriptNode");
                JSONObject story = matchPair.getJSONObject("story");

                String title = story.optString("title");
                String storyId = story.optString("storyId");
                String text = scriptNode.optString("text");
                String levelText = scriptNode.optString("level", "1") + "楼";
                String likeNumberText = scriptNode.optString("upvotes", "0");


                String nodeId = scriptNode.optString("nodeId");
                String level = scriptNode.optString("level");
                String parentId = scriptNode.optString("parentId");
                SearchContent searchContent = new SearchContent(title, text, levelText, likeNumberText, nodeId, storyId, level, parentId);
                if (!tempList.contains(searchContent) && !searchList.contains(searchContent)) {
                    searchList.add(searchContent);
                    tempList.add(searchContent);
                }
            }

            return tempList;

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
