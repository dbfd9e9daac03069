/*
 * Backs the screen for adding a node to a story. It holds a data-bound content text field and
 * exposes story, node and node-list lookups from the two repositories. processJSON parses the
 * server's reply for a created node, stores it through NodeRepository and remembers it so
 * getInsertNode can return it. The constructor builds the text field before the repositories.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNodeViewModel extends AndroidViewModel {
    private NodeRepository mNodeRepo;
    private StoryRepository mStoryRepo;
    /**
     * Created in updateStatus during construction, so it is non-null before any setter or getter
     * is called.
     */
    private ObservableField<String> contentText;

    /**
     * Null until processJSON succeeds once. A later failed parse leaves the previous node in
     * place.
     */
    private Node insertNode;

    public PostNodeViewModel(@NonNull Application application) {
        super(application);
        updateStatus();
        mStoryRepo = new StoryRepository(application);
        mNodeRepo = new NodeRepository(application);
    }

    public Story getStory(String storyId) {
        return mStoryRepo.get(storyId);
    }

    public Node getNode(String nodeId) {
        return mNodeRepo.get(nodeId);
    }

    /**
     * Returns whatever NodeRepository.loadNewNodes gives for this id, with no filtering here.
     */
    public List<Node> getNodeList(String nodeId) {
        return mNodeRepo.loadNewNodes(nodeId);
    }

    private void updateStatus() {
        contentText = new ObservableField<>();
    }


    public ObservableField<String> getContentText() {
        return contentText;
    }


    /**
     * Replaces the whole field. Anything still holding the old instance no longer sees values
     * written through setContentText(String).
     */
    public void setContentText(ObservableField<String> contentText) {
        this.contentText = contentText;
    }


    public void setContentText(String text) {
        this.contentText.set(text);
    }

    public void processJSON(String response){
        try {

            JSONObject obj = new JSONObject(response);
            JSONObject data = obj.getJSONObject("data");


            Node newNode = new Node();
            newNode.setNodeId(data.optString("nodeId"));
            newNode.setStoryId(data.optString("storyId"));
            newNode.setText(data.optString("text"));
            newNode.setParentId(data.optString("parentId"));
            // Missing level defaults to 0, and missing timestamps default to 0 below.
            newNode.setLevel(data.optInt("level", 0));
            newNode.setCreatorId(data.optString("creatorId"));
            newNode.setCreatedAt(data.optLong("createdAt",0));
            newNode.setUpdatedAt(data.optLong("updatedAt",0));

            // If the reply lacks "data", parsing stops before this insert and insertNode is not
            // changed.
            mNodeRepo.insert(newNode);

            insertNode = newNode;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Node getInsertNode() {
        return insertNode;
    }
}
