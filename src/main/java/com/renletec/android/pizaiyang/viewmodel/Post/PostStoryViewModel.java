/*
 * Backs the screen for starting a new story. It holds data-bound title and content fields and
 * parses the server's creation reply. From that reply it stores the root node through
 * NodeRepository and then the story through StoryRepository. Both fields are created in the
 * constructor before the repositories.
 */
package com.renletec.android.pizaiyang.viewmodel.Post;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.repo.NodeRepository;
import com.renletec.android.pizaiyang.repo.StoryRepository;

import org.json.JSONException;
import org.json.JSONObject;

public class PostStoryViewModel extends AndroidViewModel {
    private NodeRepository mNodeRepo;
    private StoryRepository mStoryRepo;
    private ObservableField<String> titleText;
    private ObservableField<String> contentText;


    public PostStoryViewModel(@NonNull Application application) {
        super(application);
        updateStatus();
        mStoryRepo = new StoryRepository(application);
        mNodeRepo = new NodeRepository(application);
    }

    private void updateStatus() {
        titleText = new ObservableField<>();
        contentText = new ObservableField<>();
    }

    public void processJSON(String response){
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject data = obj.getJSONObject("data");
            // The root node is read from data.root. A missing "data" or "root" throws before
            // anything is stored.
            JSONObject node = data.getJSONObject("root");

            //save Node
            Node newNode = new Node();
            // No parentId is set for the root node, unlike the nodes saved by PostNodeViewModel.
            newNode.setNodeId(node.optString("nodeId"));
            newNode.setStoryId(node.optString("storyId"));
            newNode.setText(node.optString("text"));
            newNode.setLevel(node.optInt("level",0));
            newNode.setCreatorId(node.optString("creatorId"));
            newNode.setCreatedAt(node.optLong("createdAt",0));
            newNode.setUpdatedAt(node.optLong("updatedAt",0));
            // The node is inserted before the story object is read. If data.story is missing, the
            // node stays stored and no story is saved.
            mNodeRepo.insert(newNode);


            //save Story
            JSONObject story = data.getJSONObject("story");
            Story newStory = new Story();
            newStory.setTitle(story.optString("title"));
            newStory.setStoryId(story.optString("storyId"));
            newStory.setRootId(story.optString("rootId"));
            // optLong with no default gives 0 for a missing timestamp.
            newStory.setUpdatedAt(story.optLong("updatedAt"));
            newStory.setCreatedAt(story.optLong("createdAt"));
            mStoryRepo.insert(newStory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ObservableField<String> getTitleText() {
        return titleText;
    }

    /**
     * Replaces the field object itself. setTitle writes into whichever field is current at that
     * moment.
     */
    public void setTitleText(ObservableField<String> titleText) {
        this.titleText = titleText;
    }

    public ObservableField<String> getContentText() {
        return contentText;
    }

    public void setContentText(ObservableField<String> contentText) {
        this.contentText = contentText;
    }

    /**
     * Calls set on the current titleText field, unlike setTitleText, which swaps the field object.
     */
    public void setTitle(String title) { this.titleText.set(title); }

    /**
     * Same as setTitle, but for the content field created in updateStatus.
     */
    public void setContentText(String text) {
        this.contentText.set(text);
    }
}
