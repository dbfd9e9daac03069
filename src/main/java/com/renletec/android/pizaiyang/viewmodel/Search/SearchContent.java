/*
 * Holds one search hit for display: the story title, the matched node text, ready-made level and
 * upvote labels, and the ids that locate the node; equality rests only on nodeId.
 */
package com.renletec.android.pizaiyang.viewmodel.Search;

public class SearchContent {
    public String title;
    public String text;
    public String levelText;
    public String likeNumberText;
    public String nodeId;
    public String storyId;
    public String level;
    public String parentId;

    public SearchContent(String title, String text, String levelText, String likeNumberText, String nodeId, String storyId, String level, String parentId){
        this.title = title;
        this.text = text;
        this.levelText = levelText;
        this.likeNumberText = likeNumberText;
        this.nodeId = nodeId;
        this.storyId = storyId;
        this.level = level;
        this.parentId = parentId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two hits are equal when their nodeId strings match, whatever the other fields hold,
        // which is what lets SearchViewModel's contains() checks drop repeated nodes.
        SearchContent other = (SearchContent) obj;
        return this.nodeId.equals(other.nodeId);
    }
}
