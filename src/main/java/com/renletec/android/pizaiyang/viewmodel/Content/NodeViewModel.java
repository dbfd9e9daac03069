/*
 * Holds one list of story nodes and a current node, and copies the current node's text, level,
 * upvote count and creator name into observable fields for data binding. Server JSON enters
 * through processJSON, which stores each entry's node and creator through the repositories,
 * reloads the list from the node repository and refreshes the fields. The navigation methods move
 * currentNode within resultNodes by matching node ids, then call resetCurrentNode to push the new
 * values to the view. Methods that read currentNode expect it to be set already, either by
 * presetCurrentNode or by loading a non-empty list.
 */
package com.renletec.android.pizaiyang.viewmodel.Content;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.text.SpannableString;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.NodeRepository;
import com.renletec.android.pizaiyang.repo.StoryRepository;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeViewModel extends AndroidViewModel {

    /**
     * Starts at 15 and is overwritten with the entry count of each processed response.
     */
    private int length = 15;


    private NodeRepository mNodeRepo;

    private StoryRepository mStoryRepo;

    private UserRepository mUserRepo;


    private ObservableField<String> titleText;




    private ObservableField<SpannableString> contentText;


    private ObservableField<String> creatorUsername;



    private ObservableField<String> creatorUpvotes;

    /**
     * Starts empty so that size and isEmpty checks work before any load; it is replaced by the
     * repository's list on each load, or cleared when a response has no entries.
     */
    private List<Node> resultNodes = new ArrayList<>();

    /**
     * Null until set; resetCurrentNode fills it with the first loaded node only while it is still
     * null.
     */
    public Node currentNode;

    public NodeViewModel(@NonNull Application application) {
        super(application);
        mNodeRepo = new NodeRepository(application);
        mStoryRepo = new StoryRepository(application);
        mUserRepo = new UserRepository(application);

        // These placeholder resource strings stay on screen until a node has been loaded and
        // resetCurrentNode has run.
        this.titleText = new ObservableField<>(getApplication().getString(R.string.content_title_example));

        this.contentText = new ObservableField<>(SpannableString.valueOf(getApplication().getString(R.string.user_not_exist)));
        this.creatorUsername = new ObservableField<>(getApplication().getString(R.string.default_user_name));
        this.creatorUpvotes = new ObservableField<>(getApplication().getString(R.string.content_upvotes_example));
    }

    public ObservableField<String> getTitleText() {
        return titleText;
    }

    /**
     * Replaces the field object itself; resetCurrentNode writes into whichever object is held at
     * the time it runs.
     */
    public void setTitleText(ObservableField<String> titleText) {
        this.titleText = titleText;
    }


    public void setCreatorUpvotes(ObservableField<String> creatorUpvotes) {
        this.creatorUpvotes = creatorUpvotes;
    }

    public ObservableField<SpannableString> getContentText() {

        return contentText;
    }

    public void setContentText(ObservableField<SpannableString> contentText) {
        this.contentText = contentText;
    }

    public ObservableField<String> getCreatorUsername() {
        return creatorUsername;
    }

    public ObservableField<String> getCreatorUpvotes() {
        return creatorUpvotes;
    }


    /**
     * If the response has no "data" array, the JSONException is printed before anything is stored,
     * and resultNodes and the fields keep their old values.
     */
    public void processJSON(JSONObject response, String storyId) {
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            // The response's count; next() is bounded by the list loaded below, which can differ
            // from it when some entries fail to store.
            length = jsonArray.length();
            for (int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                addToDB(jsonObject);
            }
            // The list is loaded by story id only when entries arrived, and an empty response
            // empties the list so that the navigation methods find nothing.
            if (jsonArray.length() > 0) {
                resultNodes = mNodeRepo.loadNewNodes(storyId);
            } else {
                resultNodes.clear();
            }
            // An existing currentNode is kept even if it is not in the new list, so the fields
            // show that node rather than the first one.
            resetCurrentNode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Get new nodes
    public void reloadThisLevelNodes(String parentId) {
        resultNodes = mNodeRepo.loadNewNodes(parentId);
    }

    public void refreshCurrentNode() {
        // Throws IndexOutOfBoundsException on an empty list, because the empty check in
        // resetCurrentNode comes after this read.
        currentNode = resultNodes.get(0);
        resetCurrentNode();
    }

    private void resetCurrentNode() {
        // On an empty list the fields keep whatever they showed before.
        if (resultNodes.isEmpty()) {
            return;
        }
        if (currentNode == null) {
            currentNode = resultNodes.get(0);
        }
        this.contentText.set(ChatUtil.shareInstance().getContentSpannableString(currentNode.getText()));
        // The level is followed by a fixed suffix, so a node at level 3 shows as "3楼".
        this.titleText.set(String.valueOf(currentNode.getLevel()) + "楼");
        this.creatorUpvotes.set(String.valueOf(currentNode.getUpvotes()));
        // The name falls back to the default string when the creator id is null, the user is not
        // stored, or the stored user has no name.
        if (getUserName(currentNode.getCreatorId()) != null) {
            setCreatorUsername(getUserName(currentNode.getCreatorId()));
        } else {
            this.creatorUsername.set(getApplication().getString(R.string.default_user_name));
        }

    }

    // Loads the node with the given id and makes it the current node
    public Node presetCurrentNode(String nodeId){
        currentNode = mNodeRepo.get(nodeId);
        return currentNode;
    }




    /**
     * Users created by addToDB carry only an id and a follow flag, so this can return null for a
     * known user as well.
     */
    public String getUserName(String userId) {
        if (userId == null || mUserRepo.get(userId) == null) {
            return null;
        }
        return mUserRepo.get(userId).getUsername();
    }


    /**
     * Takes the name from the stored record of currentNode's creator; the caller checks that this
     * record exists before calling.
     */
    private void setCreatorUsername(String name) {
        String username = mUserRepo.get(currentNode.getCreatorId()).getUsername();
        this.creatorUsername.set(username);
    }


    /**
     * The "node" object and the isUpvoted and isFollowed flags are required, because the get calls
     * throw when they are missing. Node fields use opt defaults, so missing strings become "" and
     * missing numbers become 0. Any exception, including one from a repository, is printed and
     * only this entry is skipped.
     */
    private void addToDB (JSONObject jsonObject) {
        try {
            Node node = new Node();
            Boolean isUpvoted = jsonObject.getBoolean("isUpvoted");
            Boolean isFollowed = jsonObject.getBoolean("isFollowed");
            JSONObject nodeJsonObject = jsonObject.getJSONObject("node");

            node.setNodeId(nodeJsonObject.optString("nodeId"));
            node.setStoryId(nodeJsonObject.optString("storyId"));
            node.setText(nodeJsonObject.optString("text"));
            node.setLevel(nodeJsonObject.optInt("level"));
            node.setParentId(nodeJsonObject.optString("parentId"));
            node.setCreatorId(nodeJsonObject.optString("creatorId"));
            node.setCreatedAt(nodeJsonObject.optLong("createdAt", 0));
            node.setUpdatedAt(nodeJsonObject.optLong("updatedAt", 0));
            node.setAddedChildrenNum(nodeJsonObject.optInt("addedChildrenNum", 0));
            node.setAddedUpvotes(nodeJsonObject.optInt("addedUpvotes", 0));
            node.setDownvotes(nodeJsonObject.optInt("downvotes", 0));
            node.setUpvotes(nodeJsonObject.optInt("upvotes", 0));
            node.setUpvoted(isUpvoted);

            // The node is stored before the user step, so a failure there still leaves the node
            // saved.
            mNodeRepo.insert(node);

            // A new creator gets a record with only its id and follow flag. For an existing
            // creator only the flag changes, so the stored name and image stay as they were.
            if (mUserRepo.get(node.getCreatorId()) == null) {
                User user = new User();
                user.setUserId(nodeJsonObject.optString("creatorId"));

                user.setIsFollowed(isFollowed);

                mUserRepo.insert(user);
            } else {
                mUserRepo.updateFollowed(isFollowed, node.getCreatorId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public Boolean getIsFollowingStory(String storyId) {
        return mStoryRepo.getIsFollowingStory(storyId);
    }



    /**
     * When currentNode is not in the list the index is -1 and nothing moves.
     */
    public void previous() {
        int currentIndex = getNodeIndex(resultNodes, currentNode);
        if (currentIndex > 0) {
            currentNode = resultNodes.get(currentIndex - 1);
            resetCurrentNode();
        }
    }

    public void next() {
        // When currentNode is not in a list of three, the index is -1, which is below 2, so this
        // moves to the node at index 0.
        int currentIndex = getNodeIndex(resultNodes, currentNode);
        // Stops one before the loaded list's end, so the last node has no successor.
        if (currentIndex < resultNodes.size() - 1) {
            currentNode = resultNodes.get(currentIndex + 1);
            resetCurrentNode();
        }
    }


    /**
     * Nodes are compared by nodeId rather than by reference, so copies reloaded from the
     * repository still match; the first match wins, and a null target or id throws
     * NullPointerException.
     */
    private int getNodeIndex(List<Node> nodes, Node target) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getNodeId().equals(target.getNodeId())) {
                return i;
            }
        }
        return -1;
    }

    public int getNodeIndex() {
        return getNodeIndex(resultNodes, currentNode);
    }

    public String getGrandParentId() {
        Node parentNode = mNodeRepo.get(currentNode.getParentId());
        // Returns "" when the parent is not stored or has no parent of its own.
        return parentNode == null || parentNode.getParentId() == null ? "" : parentNode.getParentId();
    }

    public int getNodesSize() {
        return resultNodes.size();
    }


    public String getUserImgUrl(String userId) {
        if (userId == null || mUserRepo.get(userId) == null) {
            return null;
        }
        return mUserRepo.get(userId).getImgUrl();
    }

    /**
     * For an existing user only the name and image URL change, and the follow flag is kept.
     */
    public void addUserProfile(String userId, String username, String userImgUrl) {
        if (mUserRepo.get(userId) == null) {
            User user = new User();
            user.setUserId(userId);
            user.setUsername(username);
            user.setImgUrl(userImgUrl);

            mUserRepo.insert(user);
        } else {
            mUserRepo.updateUsernameImageUrl(userId, username, userImgUrl);
        }

    }


    /**
     * Reuses the stored record when one exists, so fields not set here, such as the follow flag,
     * keep their values. Every listed field is overwritten, with "" or 0 when the key is absent.
     */
    public void updateUserToDB(JSONObject jsonObject) {
        User user = mUserRepo.get(jsonObject.optString("userId"));
        if (user == null) {
            user = new User();
        }

        user.setUserId(jsonObject.optString("userId"));
        user.setImgUrl(jsonObject.optString("imgUrl"));
        user.setDeviceToken(jsonObject.optString("deviceToken"));

        user.setPhoneNumber(jsonObject.optString("phoneNumber"));
        user.setPid(jsonObject.optString("pid"));
        user.setUpdatedAt(jsonObject.optString("updatedAt"));
        user.setCreatedAt(jsonObject.optString("createdAt"));
        user.setAddedFollowers(jsonObject.optInt("addedFollowers"));
        user.setAddedUpvotes(jsonObject.optInt("addedUpvotes"));
        user.setTotalFollowing(jsonObject.optInt("totalFollowing"));
        user.setTotalFollowers(jsonObject.optInt("totalFollowers"));
        user.setTotalDownvotes(jsonObject.optInt("totalDownvotes"));
        user.setTotalUpvotes(jsonObject.optInt("totalUpvotes"));
        user.setUsername(jsonObject.optString("username"));
        user.setWeiboUid(jsonObject.optString("weiboUid"));
        user.setTencentOpenId(jsonObject.optString("tencentOpenId"));
        user.setWxUnionId(jsonObject.optString("wxUnionId"));
        user.setWxAppOpenId(jsonObject.optString("wxAppOpenId"));
        user.setWxSessionKey(jsonObject.optString("wxSessionKey"));
        user.setWxOpenId(jsonObject.optString("wxOpenId"));
        user.setEmail(jsonObject.optString("email"));
        user.setBonus(jsonObject.optString("bonus"));

        mUserRepo.insert(user);
    }


    /**
     * These update methods use currentNode's ids and throw NullPointerException when no node is
     * current.
     */
    public void updateUpvoteStatus(boolean isUpvoted) {
        mNodeRepo.updateUpvoteStatus(currentNode.getNodeId(), isUpvoted);
    }

    public void updateUpvoteNumber(Integer upvotesNumber) {
        mNodeRepo.updateUpvoteNumber(currentNode.getNodeId(), upvotesNumber);
    }

    public void updateFollowed(boolean isFollowed) {
        mUserRepo.updateFollowed(isFollowed, currentNode.getCreatorId());
    }

    /**
     * Returns false when the id is null, the user is unknown, or the flag was never set.
     */
    public Boolean getFollowed(String userId) {
        if (userId != null && mUserRepo.get(userId) != null && mUserRepo.get(userId).getIsFollowed() != null) {
            return mUserRepo.get(userId).getIsFollowed();
        }
        return false;
    }

    public void updateIsFollowingStory(boolean isFollowingStory) {
        mStoryRepo.updateIsFollowingStory(isFollowingStory, currentNode.getStoryId());
    }

    public String getStoryTitle() {
        // Throws when the story is not stored, unlike the overload below, which returns "".
        return mStoryRepo.get(currentNode.getStoryId()).getTitle();
    }

    public String getStoryTitle(String storyId) {
        return mStoryRepo.get(storyId) == null ? "" : mStoryRepo.get(storyId).getTitle();
    }

    public int getTotalLevel(String storyId) {
        // Throws NullPointerException for a story that is not stored.
        return mStoryRepo.get(storyId).getMaxLength();
    }

    public void start() {
        // Throws IndexOutOfBoundsException on an empty list.
        currentNode = resultNodes.get(0);
        resetCurrentNode();
    }

    public void end() {
        // For a list of four nodes this selects index 3; on an empty list it throws.
        currentNode = resultNodes.get(getNodesSize() - 1);
        resetCurrentNode();
    }
}
