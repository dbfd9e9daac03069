/*
 * Backs a story-browsing screen. Server JSON is turned into Node, Story and User rows through the
 * repositories, and stories read back from the store are walked with a cursor whose title, text,
 * counts and creator name go into observable fields for data binding. A page of stories flows
 * processJSON, then addToDB per entry, then loadNewStories, then resetCurrentStory, which selects
 * the first story if none is set. Navigation moves currentStory within resultStories and calls
 * resetCurrentStory, which re-reads currentNode. Methods that act on currentNode or currentStory
 * need one of these paths to have run first.
 */
package com.renletec.android.pizaiyang.viewmodel.Content;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.text.SpannableString;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.NodeRepository;
import com.renletec.android.pizaiyang.repo.StoryRepository;
import com.renletec.android.pizaiyang.repo.SubscriptionRepository;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootViewModel extends AndroidViewModel {

    private StoryRepository mStoryRepo;
    private NodeRepository mNodeRepo;
    private UserRepository mUserRepo;
    private SubscriptionRepository mSubsRepo;
    /**
     * Used both as a direction flag and as the sign multiplier for story order in addToDB, so left
     * refreshes get positive orders and right refreshes get negative ones.
     */
    private static final int LEFTSTORIES = 1;
    private static final int RIGHTSTORIES = -1;
    public Node currentNode;
    public Story currentStory;
    /**
     * Stories most recently read back by loadNewStories; the navigation methods index into it, and
     * calls such as get(0) throw when it is empty.
     */
    private List<Story> resultStories = new ArrayList<>();
    /**
     * Flipped by each changeUpdateStatus call to alternate which timestamp updateAt shows.
     */
    private Boolean isUpdateStatus = false;

    /**
     * Each field is read by the layout through its getter, so a set() here is what refreshes the
     * screen.
     */
    private ObservableField<SpannableString> titleText;
    private ObservableField<SpannableString> contentText;
    private ObservableField<String> creatorUpvotes;
    private ObservableField<String> popularity;
    private ObservableField<String> maxLength;
    private ObservableField<String> updateAt;
    private ObservableField<String> creatorUsername;
    private ObservableField<String> leftRefreshText;
    private ObservableField<String> rightRefreshText;

    public RootViewModel(@NonNull Application application) {
        super(application);
        mStoryRepo = new StoryRepository(application);
        mNodeRepo = new NodeRepository(application);
        mUserRepo = new UserRepository(application);
        mSubsRepo = new SubscriptionRepository(application);
        // Title and content start on the same placeholder resource until resetCurrentStory fills
        // them.
        titleText = new ObservableField<>(SpannableString.valueOf(getApplication().getString(R.string.user_not_exist)));
        contentText = new ObservableField<>(SpannableString.valueOf(getApplication().getString(R.string.user_not_exist)));
        creatorUpvotes = new ObservableField<>(getApplication().getString(R.string.content_upvotes_example));
        popularity = new ObservableField<>(getApplication().getString(R.string.content_popularity_example));
        maxLength = new ObservableField<>(getApplication().getString(R.string.content_max_length_example));
        updateAt = new ObservableField<>(getApplication().getString(R.string.content_update_label_example));
        creatorUsername = new ObservableField<>(getApplication().getString(R.string.default_user_name));
        leftRefreshText = new ObservableField<>(getApplication().getString(R.string.root_left_refresh_default_text));
        rightRefreshText = new ObservableField<>(getApplication().getString(R.string.root_right_refresh_default_text));
    }

    /**
     * Inserts a user with the given profile when the looked-up user is missing, and otherwise
     * updates only the name and image URL.
     */
    public void addUserProfile(String userId, String username, String imgUrl) {
        // A missing user gets a new row with all three values; an existing one keeps its other
        // fields and only has name and image URL changed.
        if (mUserRepo.get(userId) == null) {
            User user = new User();
            user.setUserId(userId);
            user.setUsername(username);
            user.setImgUrl(imgUrl);
            mUserRepo.insert(user);
        } else {
            mUserRepo.updateUsernameImageUrl(userId, username, imgUrl);
        }


    }

    /**
     * Copies a server user object into the stored row. With org.json, optString yields an empty
     * string and optInt the given 0 for absent keys, so fields of an existing row are overwritten
     * even when the JSON lacks them.
     */
    public void updateUserToDB(JSONObject object) {
        User user = mUserRepo.get(object.optString("userId"));
        if (user == null) {
            user = new User();
        }
        user.setUserId(object.optString("userId"));

        user.setImgUrl(object.optString("imgUrl"));
        user.setDeviceToken(object.optString("deviceToken"));
        user.setPhoneNumber(object.optString("phoneNumber"));
        user.setPid(object.optString("pid"));

        user.setUpdatedAt(object.optString("updatedAt"));
        user.setCreatedAt(object.optString("createdAt"));

        user.setAddedFollowers(object.optInt("addedFollowers", 0));
        user.setAddedUpvotes(object.optInt("addedUpvotes", 0));

        user.setTotalFollowing(object.optInt("totalFollowing", 0));
        user.setTotalFollowers(object.optInt("totalFollowers", 0));

        user.setTotalDownvotes(object.optInt("totalDownvotes", 0));
        user.setTotalUpvotes(object.optInt("totalUpvotes", 0));

        user.setUsername(object.optString("username"));
        user.setWeiboUid(object.optString("weiboUid"));

        user.setTencentOpenId(object.optString("tencentOpenId"));

        user.setWxUnionId(object.optString("wxUnionId"));
        user.setWxAppOpenId(object.optString("wxAppOpenId"));
        user.setWxSessionKey(object.optString("wxSessionKey"));
        user.setWxOpenId(object.optString("wxOpenId"));

        user.setEmail(object.optString("email"));

        user.setBonus(object.optString("bonus"));
        mUserRepo.insert(user);
    }

    public LiveData<List<Subscription>> getSubs(String userId) {
        return mSubsRepo.getSubscriptions(userId);
    }

    public LiveData<Integer> getChatMessageUnreadLiveData(String userId) {
        return mSubsRepo.getChatMessageUnreadLiveData(userId);
    }

    public Integer getChatMessageUnreadNum(String userId) {
        return mSubsRepo.getChatMessageUnreadNum(userId);
    }

    public String getUserImgUrl(String userId) {
        return userId != null && mUserRepo.get(userId) != null ? mUserRepo.get(userId).getImgUrl() : null;
    }

    public String getUserName(String userId) {
        return userId != null && mUserRepo.get(userId) != null ? mUserRepo.get(userId).getUsername() : null;
    }

    public Boolean getFollowed(String userId) {
        // Falls back to false when the id is null, no row exists, or the followed flag is null;
        // the repository is queried up to three times.
        return userId != null && mUserRepo.get(userId) != null && mUserRepo.get(userId).getIsFollowed() != null ? mUserRepo.get(userId).getIsFollowed() : false;
    }

    public Boolean getIsFollowingStory(String currentStoryId) {
        return mStoryRepo.getIsFollowingStory(currentStoryId);
    }

    public Boolean isValidCurrentStory() {
        return currentStory != null;
    }

    public Boolean isValidCurrentNode() {
        return currentNode != null;
    }

    /**
     * The label shown depends on the flag before the toggle: a true flag shows the update time, a
     * false one the creation time, then the flag flips so the next call shows the other.
     */
    public void changeUpdateStatus() {
        if (isUpdateStatus) {
            updateAt.set("更新于" + currentStory.getUpdatedAt());
        } else {
            updateAt.set("创建于" + currentStory.getCreatedAt());
        }
        isUpdateStatus = !isUpdateStatus;
    }

    /**
     * Expects an object of the form data.stories holding an array; each entry is stored with its
     * array position so later entries get larger order magnitudes. A JSONException is only
     * printed, leaving entries stored so far in place and the cursor untouched.
     */
    public void processJSON(JSONObject stories, int directionFlag) {
        try {
            JSONArray json = stories.getJSONObject("data").getJSONArray("stories");
            for (int i = 0; i < json.length(); i ++) {
                addToDB((JSONObject)json.get(i), directionFlag, i);
            }

            // Any flag other than LEFTSTORIES, zero included, updates the right-hand refresh text.
            if (directionFlag == LEFTSTORIES) {
                leftRefreshText.set(" 左边更新了" + json.length() + "个故事   ");
            } else {
                rightRefreshText.set("   右边更新了" + json.length() + "个故事 ");
            }

            // The cursor list is rebuilt from the store rather than from the JSON, so it also
            // holds stories saved earlier.
            resultStories = mStoryRepo.loadNewStories();

            resetCurrentStory();
        }catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Keeps an existing selection and only falls back to the first loaded story when none is set.
     * currentNode is reloaded from the story's root id on every call, so the upvote and follow
     * updates below target the node shown.
     */
    private void resetCurrentStory() {
        if (currentStory == null) {
            currentStory = resultStories.get(0);
        }

        titleText.set(ChatUtil.shareInstance().getTitleSpannableString(currentStory.getTitle()));
        popularity.set(currentStory.getPopularity());
        maxLength.set("已有" + String.valueOf(currentStory.getMaxLength()) + "楼");

        currentNode = mNodeRepo.get(currentStory.getRootId());
        contentText.set(ChatUtil.shareInstance().getContentSpannableString(currentNode.getText()));
        creatorUpvotes.set(String.valueOf(currentNode.getUpvotes()));
        // Falls back to the default name resource when the creator has no stored user row.
        if (getUserName(currentNode.getCreatorId()) != null) {
            setCreatorUsername(getUserName(currentNode.getCreatorId()));
        } else {
            creatorUsername.set(getApplication().getString(R.string.default_user_name));
        }
    }

    /**
     * The displayed name is read from the stored creator of currentNode; the argument is not used,
     * and nothing changes when no such user row exists.
     */
    public void setCreatorUsername(String name) {
        User creator = mUserRepo.get(currentNode.getCreatorId());
        if (creator != null) {
            String creatorName = creator.getUsername();
            creatorUsername.set(creatorName);
        }
    }

    public void setCreatorUpvotes(Integer count) {
        creatorUpvotes.set(String.valueOf(count));
    }


    public void presetCurrentStory(String startStoryId) {
        currentStory = mStoryRepo.get(startStoryId);
    }

    public Story getCurrentStory(String startStoryId) {
        currentStory = mStoryRepo.get(startStoryId);
        return currentStory;
    }

    /**
     * Stores a single entry with no refresh text change, then selects the story with the given id
     * rather than the first loaded one before filling the fields.
     */
    public void saveStoryToDB(JSONObject jObj, int directionFlag,
                              int i, String startStoryId) {
        addToDB(jObj, directionFlag, i);
        presetCurrentStory(startStoryId);
        currentNode = mNodeRepo.get(currentStory.getRootId());
        resetCurrentStory();
    }

    /**
     * Writes the root node, its story and a creator user row. getBoolean, getJSONObject and getInt
     * throw on missing keys, and any exception is printed and drops the rest of the entry, so a
     * node can be stored even when its story fails.
     */
    private void addToDB(JSONObject data, int directionFlag, int i) {
        try {
            JSONObject nodeJson = data.getJSONObject("root");
            Boolean isUpvoted = data.getBoolean("isUpvoted");
            Boolean isFollowed = data.getBoolean("isFollowed");
            Boolean isFollowingStory = data.getBoolean("isFollowingStory");

            Node node = new Node();
            node.setNodeId(nodeJson.optString("nodeId"));
            node.setStoryId(nodeJson.optString("storyId"));
            node.setText(nodeJson.optString("text"));
            node.setLevel(nodeJson.optInt("level", 0));
            node.setCreatorId(nodeJson.optString("creatorId"));
            node.setCreatedAt(nodeJson.optLong("createdAt", 0));
            node.setUpdatedAt(nodeJson.optLong("updatedAt", 0));
            node.setAddedChildrenNum(nodeJson.optInt("addedChildrenNum", 0));
            node.setAddedUpvotes(nodeJson.optInt("addedUpvotes", 0));
            node.setDownvotes(nodeJson.optInt("downvotes", 0));
            node.setUpvotes(nodeJson.optInt("upvotes", 0));
            node.setUpvoted(isUpvoted);
            node.setIsFollowingStory(isFollowingStory);

            mNodeRepo.insert(node);

            JSONObject storyJson = data.getJSONObject("story");
            Story story = new Story();
            story.setTitle(storyJson.optString("title"));
            story.setStoryId(storyJson.optString("storyId"));
            story.setRootId(storyJson.optString("rootId"));
            story.setUpdatedAt(storyJson.optLong("updatedAt", 0));
            story.setCreatedAt(storyJson.optLong("createdAt", 0));
            story.setTotalUpvotes(storyJson.optInt("totalUpvotes", 0));
            story.setIsFollowingStory(isFollowingStory);
            story.setPopularity(storyJson.get("popularity").toString());
            // the sign of the order follows the refresh direction
            if (directionFlag != 0) {
                story.setStoryOrder((System.currentTimeMillis() / 1000 + i) * directionFlag);
            }
            story.setMaxLength(storyJson.getInt("maxLength"));
            mStoryRepo.insert(story);

            // An unknown creator gets a row holding only its id and followed flag; a known one has
            // just that flag updated.
            if (mUserRepo.get(node.getCreatorId()) == null) {
                User user = new User();
                user.setUserId(nodeJson.get("creatorId").toString());
                user.setIsFollowed(isFollowed);
                mUserRepo.insert(user);
            } else {
                mUserRepo.updateFollowed(isFollowed, node.getCreatorId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the story is first or not found (index -1), the cursor goes to the first story. With
     * three stories and index 2 the cursor moves to index 1.
     */
    public void previous() {
        int index = getStoryIndex();
        if (index > 0) {
            index--;
            currentStory = resultStories.get(index);
            resetCurrentStory();
        } else {
            currentStory = resultStories.get(0);
            resetCurrentStory();
        }
    }

    /**
     * An index of -1 still passes the bound check and moves to the first story; at the last index,
     * such as 2 of 3, the cursor stays put.
     */
    public void next() {
        int index = getStoryIndex();
        if (index < getStoriesSize() - 1) {
            index ++;
            currentStory = resultStories.get(index);
            resetCurrentStory();
        } else {
            currentStory = resultStories.get(getStoriesSize() - 1);
            resetCurrentStory();
        }
    }

    public void start() {
        currentStory = resultStories.get(0);
        resetCurrentStory();
    }

    public void end() {
        currentStory = resultStories.get(getStoriesSize() - 1);
        resetCurrentStory();
    }

    /**
     * Matches by root id rather than by object, so a story reloaded from the store is still found;
     * returns -1 when currentStory is absent from the list.
     */
    public int getStoryIndex() {
        for (int i = 0; i < resultStories.size(); i++) {
            if (resultStories.get(i).getRootId().equals(currentStory.getRootId())) {
                return i;
            }
        }
        return -1;
    }

    public int getStoriesSize() {
        return resultStories.size();
    }

    public ObservableField<SpannableString> getTitleText() {
        return titleText;
    }

    public ObservableField<String> getPopularity() {
        return popularity;
    }

    public ObservableField<String> getMaxLength() {
        return maxLength;
    }

    public ObservableField<SpannableString> getContentText() {
        return contentText;
    }

    public ObservableField<String> getUpdateAt() {
        return updateAt;
    }

    public ObservableField<String> getCreatorUsername() {
        return creatorUsername;
    }

    public ObservableField<String> getCreatorUpvotes() {
        return creatorUpvotes;
    }

    public ObservableField<String> getLeftRefreshText() {
        return leftRefreshText;
    }

    public ObservableField<String> getRightRefreshText() {
        return rightRefreshText;
    }

    public int queryChatMessageUnread(String userId) {
        return 0;
    }

    public String getCurrentStoryCreatorId() {
        // Reads the root node fresh from the repository instead of using currentNode, so it
        // reflects the stored creator even before resetCurrentStory runs.
        return mNodeRepo.get(currentStory.getRootId()).getCreatorId();
    }

    /**
     * These four updates write through to the repositories using the ids of currentNode or
     * currentStory and do not touch the bound fields; callers set those separately, for example
     * through setCreatorUpvotes.
     */
    public void updateUpvoteStatus(boolean isUpvoted) {
        mNodeRepo.updateUpvoteStatus(currentNode.getNodeId(), isUpvoted);
    }

    public void updateUpvoteNumber(Integer count) {
        mNodeRepo.updateUpvoteNumber(currentNode.getNodeId(), count);
    }

    public void updateFollowed(boolean isFollowed) {
        mUserRepo.updateFollowed(isFollowed, currentNode.getCreatorId());
    }

    public void updateIsFollowingStory(boolean isFollowed) {
        mStoryRepo.updateIsFollowingStory(isFollowed, currentStory.getStoryId());
    }
}
