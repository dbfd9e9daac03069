/*
 * Backs a profile screen by loading one user from the local store into display fields and by
 * turning server JSON into list models for messages, followed stories and authored posts. init
 * must run before updateFollowed(boolean) or updateIsFollowedBack, because it fills creatorId,
 * which both of them write to. The three counters are ObservableFields and so notify observers
 * when init sets them, while the other text fields are plain values set only by init. The three
 * list builders append to lists that the view model keeps for its whole life, and each returns
 * that same list, so results build up across calls. deleteDB and the update methods pass straight
 * through to the repositories built in the constructor.
 */
package com.renletec.android.pizaiyang.viewmodel.Profile;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.ChatMessageRepository;
import com.renletec.android.pizaiyang.repo.NodeRepository;
import com.renletec.android.pizaiyang.repo.StoryRepository;
import com.renletec.android.pizaiyang.repo.SubscriptionRepository;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.ui.Profile.Follow.Follow;
import com.renletec.android.pizaiyang.ui.Profile.Message.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewModel extends AndroidViewModel {
    ///////////////////////////////////
    // Models
    //////////////////////////////////
    private UserRepository mUserRepo;
    /**
     * Used by the followed-story parser to read the deepest stored level of a story, by
     * getDeepestNode, and by deleteDB.
     */
    private NodeRepository mNodeRepo;
    private StoryRepository mStoryRepo;
    private SubscriptionRepository mSubscriptinRepo;
    private ChatMessageRepository mChatMessageRepo;

    /**
     * Holds one authored post row as strings; every field starts as "" so a value left unset shows
     * as empty text instead of null.
     */
    public class PostAuthorListModel {
        public String title = "";
        public String content = "";
        public String date = "";
        public String level = "";
        public String upvotes = "";
        public String parentId = "";
        public String storyId = "";
        public String nodeId = "";
    }

    ///////////////////////////////////
    // Observable fields
    //////////////////////////////////
    private ObservableField <String> totalFollowing;
    /**
     * Each counter starts at the R.string.zero resource and is replaced only when init finds the
     * user.
     */
    private ObservableField <String> totalUpvotes;
    private ObservableField <String> totalFollowers;

    /**
     * These plain fields send no change notification, so they hold null until init has run with a
     * user that exists.
     */
    private String usernameText;
    private String phoneText;
    private String signatureText;
    private String pidText;
    private String bonusText;
    private boolean isFollowed = false;
    private boolean isFollowedBack = false;
    public String imgUrl = ""; //Java side only, no need to observe

    //data
    private List<PostAuthorListModel> postList;
    private List<Message> messageList;
    private List<Follow> followList;
    /**
     * Id of the user loaded by init; it stays "" if init never ran or found no user, and the
     * follow-status writers below then pass that empty id to the repository.
     */
    private String creatorId = "";

    ///////////////////////////////////
    // Constructor / Initiator
    //////////////////////////////////


    public ProfileViewModel(@NonNull Application application) {
        // Each repository is built from the same Application, so they share its lifetime and not
        // that of any screen.
        super(application);

        mUserRepo = new UserRepository(application);
        mNodeRepo = new NodeRepository(application);
        mStoryRepo = new StoryRepository(application);
        mSubscriptinRepo = new SubscriptionRepository(application);
        mChatMessageRepo = new ChatMessageRepository(application);

        this.totalFollowing = new ObservableField<>(getApplication().getString(R.string.zero));
        totalUpvotes = new ObservableField<>(getApplication().getString(R.string.zero));
        totalFollowers = new ObservableField<>(getApplication().getString(R.string.zero));

        // These lists are created once and are never cleared here, so each parse method adds to
        // what earlier calls left.
        postList = new ArrayList<>();
        messageList = new ArrayList<>();
        followList = new ArrayList<>();
    }

    ///////////////////////////////////
    // Processor
    //////////////////////////////////

    public void init(String uid) {
        // A missing user makes init return at once and leaves every field at its constructor
        // default: zero counters, null texts and both flags false.
        User user = mUserRepo.get(uid);
        if (user == null) return;

        setUsernameText(user.getUsername());
        setPhoneText(user.getPhoneNumber());
        setSignatureText(user.getSignature());
        setBonusText(user.getBonus());
        setPidText(user.getPid());
        setIsFollowed(user.getIsFollowed());
        setIsFollowedBack(user.getIsFollowedBack());
        imgUrl = user.getImgUrl();
        // Stored for the follow-status writers, so that they can update this user without being
        // given an id.
        creatorId = user.getUserId();

        // The totals are numbers on User and are turned into strings here, e.g. 42 becomes "42",
        // so the bound text can show them as they are.
        totalUpvotes.set(String.valueOf(user.getTotalUpvotes()));
        totalFollowers.set(String.valueOf(user.getTotalFollowers()));
        totalFollowing.set(String.valueOf(user.getTotalFollowing()));
    }

    ///////////////////////////////////
    // Getter / Setters
    //////////////////////////////////


    public ObservableField<String> getTotalFollowing() {
        return totalFollowing;
    }

    public ObservableField<String> getTotalUpvotes() {
        return totalUpvotes;
    }

    public ObservableField<String> getTotalFollowers() {
        return totalFollowers;
    }

    public String getUsernameText() {
        return usernameText;
    }

    private void setUsernameText(String usernameText) {
        this.usernameText = usernameText;
    }

    public String getPhoneText() {
        return phoneText;
    }

    private void setPhoneText(String phoneText) {
        this.phoneText = phoneText;
    }

    public String getSignatureText() {
        return signatureText;
    }

    private void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    public String getPidText() {
        return pidText;
    }

    private void setPidText(String pidText) {
        this.pidText = pidText;
    }

    public String getBonusText() {
        return bonusText;
    }

    private void setBonusText(String bonusText) {
        this.bonusText = bonusText;
    }

    public boolean getIsFollowed() {
        return isFollowed;
    }

    private void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean getIsFollowedBack() { return isFollowedBack; }

    private void setIsFollowedBack(boolean isFollowedBack) {
        this.isFollowedBack = isFollowedBack;
    }



    // update stored data of a user

    public void updateProfile(String uid, String username, String imgUrl) {
        // Writes the new name and image URL to the store only; usernameText and imgUrl in this
        // view model stay as they were until init runs again.
        mUserRepo.updateUsernameImageUrl(uid, username, imgUrl);
    }

    public void updatePid (String userId, String pid) {
        // The repository takes the new value first and the id second, so the arguments are passed
        // in the reverse of this method's order.
        mUserRepo.updatePid(pid, userId);
    }

    public void updateUserName (String username, String userId) {
        mUserRepo.updateUserName(username, userId);
    }

    public void updateSignature (String userId, String signature) {
        mUserRepo.updateSignature(signature, userId);
    }

    public void updateFollowed (String userId, boolean isFollowed) {
        mUserRepo.updateFollowed(isFollowed, userId);
    }

    ///////////////////////////////////
    // Update Followed status
    //////////////////////////////////
    public void updateFollowed( boolean isFollowed) {
        // The flag is set in memory as well as stored, so getIsFollowed shows the change without a
        // reload; this needs creatorId from init.
        this.isFollowed = isFollowed;
        mUserRepo.updateFollowed(isFollowed, creatorId);
    }

    ///////////////////////////////////
    // Update IsFollowedBack status
    //////////////////////////////////
    public void updateIsFollowedBack(boolean isFollowedBack) {
        this.isFollowedBack = isFollowedBack;
        mUserRepo.updateIsFollowedBack(isFollowedBack, creatorId);
    }

    ///////////////////////////////////
    // JSON processor
    //////////////////////////////////

    public List<Message> processMessageJSON(JSONArray json) {

        try {
            for (int i = 0; i < json.length(); i++) {
                // The cast expects every array entry to be an object, and only JSONException is
                // caught below, so an entry of any other type ends the call with a
                // ClassCastException.
                JSONObject data = (JSONObject) json.get(i);

                // getJSONObject throws when a key is missing or is not an object; the catch then
                // stops the loop and returns the messages added so far.
                JSONObject message = data.getJSONObject("message");
                JSONObject author = data.getJSONObject("user");
                JSONObject story = data.getJSONObject("story");
                JSONObject node = data.getJSONObject("node");

                // The message type picks which fields reach the Message: FOLLOW fills only the
                // author's name and id, story-related types fill title, level and text, and the
                // fallback leaves out the title but keeps upvotes and the author id.
                if (message.optString("type").equals("FOLLOW")) {
                    messageList.add(new Message(message.optString("type"),
                            author.optString("username"),
                            "",
                            "", "", "",
                            message.optString("message"),
                            message.optBoolean("isRead"),
                            author.optString("userId"),
                            message.optString("storyId"),
                            message.optString("messageId"),
                            message.optString("nodeId"),
                            node.optString("parentId"),
                            message.optJSONArray("payload")));

                    // Only FOLLOW messages write their author into the local user table, so that
                    // the follower's profile can later be loaded by id.
                    updateUserToDB(author);
                }
                else if (message.optString("type").equals("NEW_SENTENCE") ) {
                    // NEW_SENTENCE, AT and LIKE fill the same fields: title, level and text, with
                    // upvotes and the author id left empty.
                    messageList.add(new Message(message.optString("type"),
                            author.optString("username"),
                            story.optString("title"),
                            node.optString("level"),
                            node.optString("text"),
                            "", message.optString("message"),
                            message.optBoolean("isRead"),
                            "",
                            message.optString("storyId"),
                            message.optString("messageId"),
                            message.optString("nodeId"),
                            node.optString("parentId"),
                            message.optJSONArray("payload")));
                }

                else if (message.optString("type").equals("AT")) {
                    messageList.add(new Message(message.optString("type"),
                            author.optString("username"),
                            story.optString("title"),
                            node.optString("level"),
                            node.optString("text"),
                            "", message.optString("message"),
                            message.optBoolean("isRead"),
                            "",
                            message.optString("storyId"),
                            message.optString("messageId"),
                            message.optString("nodeId"),
                            node.optString("parentId"),
                            message.optJSONArray("payload")));
                }

                else if(message.optString("type").equals("FOLLOW_STORY")){
                    // FOLLOW_STORY is the only named type that also passes the node's upvotes.
                    messageList.add(new Message(message.optString("type"),
                            author.optString("username"),
                            story.optString("title"),
                            node.optString("level"),
                            node.optString("text"),
                            node.optString("upvotes"),
                            message.optString("message"),
                            message.optBoolean("isRead"),
                            "",
                            message.optString("storyId"),
                            message.optString("messageId"),
                            message.optString("nodeId"),
                            node.optString("parentId"),
                            message.optJSONArray("payload")));
                }

                else if (message.optString("type").equals("LIKE")) {
                    messageList.add(new Message(message.optString("type"),
                            author.optString("username"),
                            story.optString("title"),
                            node.optString("level"),
                            node.optString("text"),
                            "",
                            message.optString("message"),
                            message.optBoolean("isRead"),
                            "",
                            message.optString("storyId"),
                            message.optString("messageId"),
                            message.optString("nodeId"),
                            node.optString("parentId"),
                            message.optJSONArray("payload")));
                }
                else {
                    // Any other type, and a message with no type, lands here; the title is left
                    // empty, and the author id is kept as in FOLLOW.
                    messageList.add(new Message(message.optString("type"),
                            author.optString("username"),
                            "",
                            node.optString("level"),
                            node.optString("text"),
                            node.optString("upvotes"),
                            message.optString("message"),
                            message.optBoolean("isRead"),
                            author.optString("userId"),
                            message.optString("storyId"),
                            message.optString("messageId"),
                            message.optString("nodeId"),
                            node.optString("parentId"),
                            message.optJSONArray("payload")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same list object is returned each time, so parsing the same array twice gives each
        // message twice.
        return messageList;
    }

    public List<Follow> processFollowJSON(JSONArray json) {

        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject data = (JSONObject) json.get(i);
                JSONObject story = data.getJSONObject("story");
                JSONObject node = data.getJSONObject("node");
                // The deepest level comes from the local node store, not from the JSON; a story
                // with no stored nodes gets level "1".
                String level = mNodeRepo.getDeepestLevel(story.optString("storyId"));
                String parentId = node.optString("parentId");
                // Max length is shown with optInt, which gives "0" when the key is missing, while
                // getUpdateLevel below parses the raw string and has no such default.
                followList.add(new Follow( story.optString("title"),
                        level = level != null ? level : "1",
                        String.valueOf(story.optInt("maxLength")),
                        node.optString("updatedAt"),
                        story.optString("popularity"),
                        getUpdateLevel(story.optString("storyId"), story.optString("maxLength")),
                        story.optString("storyId"),
                        parentId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return followList;
    }

    public User getUser (String userId) {
        return mUserRepo.get(userId);
    }

    public void addUserToDB (JSONObject json) {
        User user = new User();

        user.setUserId(json.optString("userId"));
        user.setImgUrl(json.optString("imgUrl"));
        user.setDeviceToken(json.optString("deviceToken"));
        user.setPhoneNumber(json.optString("phoneNumber"));
        user.setPid(json.optString("pid"));
        user.setUpdatedAt(json.optString("updatedAt"));
        user.setCreatedAt(json.optString("createdAt"));
        user.setAddedFollowers(json.optInt("addedFollowers"));
        user.setAddedUpvotes(json.optInt("addedUpvotes"));
        user.setTotalFollowing(json.optInt("totalFollowing"));
        user.setTotalFollowers(json.optInt("totalFollowers"));
        user.setTotalDownvotes(json.optInt("totalDownvotes"));
        user.setTotalUpvotes(json.optInt("totalUpvotes"));
        user.setUsername(json.optString("username"));
        user.setWeiboUid(json.optString("weiboUid"));
        user.setTencentOpenId(json.optString("tencentOpenId"));
        user.setWxUnionId(json.optString("wxUnionId"));
        user.setWxAppOpenId(json.optString("wxAppOpenId"));
        user.setWxSessionKey(json.optString("wxSessionKey"));
        user.setWxOpenId(json.optString("wxOpenId"));
        user.setEmail(json.optString("email"));
        user.setBonus(json.optString("bonus"));

        mUserRepo.insert(user);
    }

    public void updateUserToDB (JSONObject json) {
        // The stored user is loaded first so that fields this mapping never sets, such as the
        // isFollowed flag and the signature, keep their stored values; a new User is made only
        // when none is stored.
        User user = mUserRepo.get(json.optString("userId"));
        if (user == null) user = new User();

        user.setUserId(json.optString("userId"));
        user.setImgUrl(json.optString("imgUrl"));
        user.setDeviceToken(json.optString("deviceToken"));
        user.setPhoneNumber(json.optString("phoneNumber"));
        user.setPid(json.optString("pid"));
        user.setUpdatedAt(json.optString("updatedAt"));
        user.setCreatedAt(json.optString("createdAt"));
        user.setAddedFollowers(json.optInt("addedFollowers"));
        user.setAddedUpvotes(json.optInt("addedUpvotes"));
        user.setTotalFollowing(json.optInt("totalFollowing"));
        user.setTotalFollowers(json.optInt("totalFollowers"));
        // Unlike addUserToDB, this path also copies isFollowedBack from the JSON; a missing key
        // gives false.
        user.setIsFollowedBack(json.optBoolean("isFollowedBack"));
        user.setTotalDownvotes(json.optInt("totalDownvotes"));
        user.setTotalUpvotes(json.optInt("totalUpvotes"));
        user.setUsername(json.optString("username"));
        user.setWeiboUid(json.optString("weiboUid"));
        user.setTencentOpenId(json.optString("tencentOpenId"));
        user.setWxUnionId(json.optString("wxUnionId"));
        user.setWxAppOpenId(json.optString("wxAppOpenId"));
        user.setWxSessionKey(json.optString("wxSessionKey"));
        user.setWxOpenId(json.optString("wxOpenId"));
        user.setEmail(json.optString("email"));
        user.setBonus(json.optString("bonus"));

        mUserRepo.insert(user);
    }


    public List<PostAuthorListModel> processAuthorPostJSON(JSONObject response) {
        JSONArray data;
        try {
            // The posts are read from data.posts; if either key is missing, the exception is
            // caught below and the list comes back with nothing new added.
            data = response.getJSONObject("data").getJSONArray("posts");

            //read each node
            for (  int j =0; j< data.length();j++){

                JSONObject node_response = data.getJSONObject(j);


                // A post whose story or node is JSON null is skipped rather than shown half
                // filled; a missing key makes get throw instead, which ends the loop through the
                // catch.
                if((node_response.get("story") == JSONObject.NULL)||(node_response.get("node") == JSONObject.NULL)){
                    continue;
                }

                JSONObject node = node_response.getJSONObject("node");
                JSONObject story = node_response.getJSONObject("story");
                PostAuthorListModel model = new PostAuthorListModel();

                model.content = node.optString("text");
                model.date = node.optString("createdAt");
                model.title = story.optString("title");
                model.level = node.optString("level");
                model.upvotes = node.optString("upvotes");
                model.storyId = node.optString("storyId");
                model.nodeId = node.optString("nodeId");

                // parentId is read only when the key exists, so a post with no parent keeps the
                // default "".
                if (node.has("parentId")) {
                    model.parentId = node.optString("parentId");
                }

                postList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As with the other parsers, posts add to earlier results in the same list.
        return postList;
    }

    public Node getDeepestNode (String storyId) {
        return mNodeRepo.getDeepestNode(storyId);
    }

    private String getUpdateLevel (String storyId, String maxLength) {
        // Uses the same "1" fallback as processFollowJSON, so the level shown and the remaining
        // count agree.
        String level = mNodeRepo.getDeepestLevel(storyId);
        level = level != null ? level : "1";
        // Gives the number of levels left; for example maxLength "10" with deepest level "3" gives
        // "7". Both strings must parse as integers, and a NumberFormatException is not caught by
        // the JSON handlers and reaches the caller.
        return String.valueOf(Integer.parseInt(maxLength) - Integer.parseInt(level));
    }

    public void deleteSubscription(String storyId) {
        mSubscriptinRepo.delete(storyId);
    }

    public void deleteDB () {
        // Empties the story, node, chat message and subscription tables; the user table is not
        // touched, so profiles loaded by init stay available.
        mStoryRepo.emptyTable();
        mNodeRepo.emptyTable();
        mChatMessageRepo.emptyTable();
        mSubscriptinRepo.emptyTable();
    }

}
