/*
 * Displays the sibling nodes of one story level, meaning the children of parentId, one node at a
 * time. Horizontal swipes or the arrows move between siblings, and vertical swipes move between
 * levels. onResume re-reads the stored user id and token, then calls init, which fetches the
 * children of parentId, hands the reply to NodeViewModel and repaints through updateUI. Level
 * changes rewrite parentId and level, clear nodeViewModel.currentNode and reload. When currentNode
 * is null, updateUI falls back to the write-new layout, where canClickContext turns a tap into a
 * create form. The swipe flags set by enableSwipeGestures decide which directions onTouchEvent
 * acts on.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityNodeBinding;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.eventbus.TaskNotificationEvent;
import com.renletec.android.pizaiyang.ui.AtPeople.AtPeopleActivity;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;
import com.renletec.android.pizaiyang.ui.Post.PostNodeActivity;
import com.renletec.android.pizaiyang.ui.Post.PostNodeFragment;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.ui.Share.ShareContentToPeople;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.HttpImageLoader;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ToastUitl.ToastUtil;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Content.NodeViewModel;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for reading and navigating story nodes. It inherits the share methods and login hooks
 * from ShareContentToPeople, and it is also the callback target for the task dialog, the task
 * guide and the post form.
 */
public class NodeActivity extends ShareContentToPeople implements TaskFragment.Callback,
        TaskGuideView.Callback,
        PostNodeFragment.CallBack {
    private ActivityNodeBinding binding;
    private SharedPreferences pref;
    /**
     * Starts as the intent's token. onResume replaces it with the stored token, or with the
     * not-exist string when none is stored.
     */
    private String token;
    /**
     * Re-read from shared preferences by onResume, isLogin and setFollowingStatus, so after any of
     * those it holds the stored login id.
     */
    private String userId;
    private String storyId;
    /**
     * Node whose children form the level on screen; getThisLevelNode sends it as the request's
     * parentId.
     */
    private String parentId;
    /**
     * Depth of the level on screen. It is -1 when the intent has no level, goes up by one going
     * down and down by one going up, and level + 1 is the level given to a child being posted.
     */
    private int level;
    private NodeViewModel nodeViewModel;
    private OkHttpClient client = new OkHttpClient();
    private TaskGuideView taskGuideView;

    /**
     * Duration in milliseconds of each slide animation.
     */
    private static final int ANIMATION_DELAY = 400;
    /**
     * Width and height in pixels of the thumbnail built by getThumb.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Each flag is named for the finger's direction. BottomToTop gates navigateToNode, TopToBottom
     * gates navigateToParent, LeftToRight gates previous, and RightToLeft gates next.
     */
    private Boolean canSwipeBottomToTop = true;
    private Boolean canSwipeTopToBottom = true;
    private Boolean canSwipeLeftToRight = true;
    private Boolean canSwipeRightToLeft = true;

    /**
     * Touch coordinates saved on finger down and finger up; onTouchEvent compares them to classify
     * a gesture.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Pixel size of the display, used as the start offsets of the slide animations.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Request code that onActivityResult matches to reload after a post made in PostNodeActivity.
     */
    private int REQUESTREFRESHCODE = 1001;
    private int CREATENEWSTORY = 1002;
    /**
     * True only while the write-new layout is showing. A tap then opens a create form for parentId
     * and level, and navigateToParent starts from tempNode instead of the cleared currentNode.
     */
    private Boolean canClickContext = false;

    private Context context;
    /**
     * Node that was current when the user last went down a level, kept so going back up from an
     * empty level still knows its place. It starts as a blank Node.
     */
    private Node tempNode = new Node();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login data (user id, token) and the one-time tip flag live in this private preference
        // file.
        pref = getApplicationContext().getSharedPreferences(
                getString(R.string.login_shared_preference), MODE_PRIVATE);
        context = getApplicationContext();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_node);
        // Tying the view model to this activity keeps its node list and index across configuration
        // changes.
        nodeViewModel = ViewModelProviders.of(this).get(NodeViewModel.class);
        binding.setNodeViewModel(nodeViewModel);

        // retrieve userId from shared preference
        userId = pref.getString(getString(R.string.login_userId),
                getString(R.string.user_not_exist));

        // retrieve token, storyId, parentId and level from intent

        Intent intent = getIntent();
        token = intent.getStringExtra(getString(R.string.login_token));
        storyId = intent.getStringExtra(getString(R.string.content_storyId));
        parentId = intent.getStringExtra(getString(R.string.content_parentId));
        // -1 marks a missing level.
        level = intent.getIntExtra(getString(R.string.level), -1);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Title and level count for storyId are read from the view model before any node request
        // is made.
        if (nodeViewModel.getStoryTitle(storyId) != "") {
            binding.contentTitle.setText(nodeViewModel.getStoryTitle(storyId));
            binding.contentLevel.setText("已有" +
                    String.valueOf(nodeViewModel.getTotalLevel(storyId)) + "楼");
        }

        // Long presses on the side arrows jump to the first or last sibling. Returning true
        // consumes the long press so the arrow's normal click does not also fire.
        binding.nodeLeftArrowImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClickPrevious();
                return true;
            }
        });

        binding.nodeRightArrowImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongClickNext();
                return true;
            }
        });

        // The guide receives the on-screen controls it can point at; two of its slots are given
        // null.
        taskGuideView = new TaskGuideView(NodeActivity.this, this, binding.taskGuideView, null,
                binding.contentFollowingButton, binding.nodeShareIcon, binding.nodeLikeIcon,
                binding.contentFollowingStory, null, binding.newNodeButton);

        // Lets taskNotificationEventBus receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Opens the task dialog with the user id and token. The dialog's Callback methods land on this
     * activity, so a chosen task comes back through toCompleteNewTask and the related overrides.
     */
    public void showTaskView() {
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("token", token);
        TaskFragment taskFragment = new TaskFragment();
        taskFragment.setCallBack(this);
        taskFragment.setArguments(bundle);
        taskFragment.show(fm, "dialog");
    }


    @Override
    public void taskShowGuideViewFromAction(int taskType) {
        taskGuideView.showGuideViewWithAction(taskType);
    }

    @Override
    public void toWriteMatchNode(int level, String storyId, String parentId) {
        presentToStoryActivity(level, storyId, parentId);
    }

    @Override
    public void toCompleteNewTask(int taskType) {
        binding.taskGuideView.setVisibility(View.INVISIBLE);
        switch (taskType) {
            case 1:
                requestFromFollowingPeople();
                break;
            case 2:
                requestFromFollowingStory();
                break;
            case 3:
                requestFromClickNodeVote();
                break;
            case 4:
            {
                // Calling finish right after starting the root screen removes this screen from the
                // stack, so the root screen takes its place.
                Intent rootNode = new Intent(this, RootActivity.class);
                startActivityForResult(rootNode, CREATENEWSTORY);
                finish();
            }
                break;
            case 5:
                postNewNodeActivity();
                break;
            case 6:
                displayShareView();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void taskNotificationEventBus(TaskNotificationEvent event) {
        if (event.activityName.equals("NodeActivity")) {
            showTaskView();
        }
        Log.d("TaskNotificationEvent", event.activityName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the credentials on every resume picks up a login made on another screen
        // before the level is reloaded.
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        init();
    }

    /**
     * Single reload entry point, used by resume, navigation and post callbacks.
     */
    private void init() {
        getThisLevelNode();
    }

    /**
     * Loads the creator's picture from the view model's cached URL. On a cache miss it fetches the
     * user's info, waiting on requestAsyncTask until the request returns, and stores the user so
     * the next call hits the cache. A reply without imgUrl, or any failure in the request or
     * parsing, puts the default picture on nodeProfileImage.
     */
    private void updateUserImage(String userId, ImageView profileImage) {
        String userImgUrl = nodeViewModel.getUserImgUrl(userId);
        if (userImgUrl == null) {
            String url = getString(R.string.server_url) +
                    getString(R.string.get_user_info_new_url);
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            // targetId is the user being looked up, and userId is the viewer.
            urlBuilder.addQueryParameter("targetId", userId);
            urlBuilder.addQueryParameter("userId", this.userId);
            url = urlBuilder.build().toString();
            try {
                // get() blocks the calling thread until doInBackground returns. A null body from a
                // failed request makes the JSON parse throw, which the catch below handles.
                String result = new requestAsyncTask().execute(url).get();
                JSONObject json = new JSONObject(result).getJSONObject("data");
                nodeViewModel.updateUserToDB(json);
                if (json.has("imgUrl")) {
                    String imgUrl = json.get("imgUrl").toString();
                    new HttpImageLoader().loadUrlImg(context, imgUrl, profileImage);
                } else {
                    binding.nodeProfileImage.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_default_profile));
                }
            } catch (Exception e) {
                e.printStackTrace();
                binding.nodeProfileImage.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_default_profile));
            }

        } else {
            new HttpImageLoader().loadUrlImg(context, userImgUrl, profileImage);
        }
    }

    /**
     * on click following story button
     */
    public void onClickFollowStory(View view) {
        requestFromFollowingStory();
    }

    /**
     * Needs a stored login and a current node. The server's isFollowingStory value drives both the
     * icon and the view model's record. optBoolean reads a missing key as false, so a reply
     * without the key shows the not-followed icon. Errors and failures leave the icon unchanged.
     */
    public void requestFromFollowingStory() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        String url = getString(R.string.server_url) +
                getString(R.string.story_follow_state_url);
        FormBody formBody = new FormBody.Builder()
                .add("storyId", nodeViewModel.currentNode.getStoryId())
                .add("userId", userId)
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                Boolean isFollowingStory = data.optBoolean("isFollowingStory");
                if (isFollowingStory) {
                    binding.contentFollowingStory.setBackground(ContextCompat
                            .getDrawable(context, R.drawable.ic_followed_story));
                } else {
                    binding.contentFollowingStory.setBackground(ContextCompat
                            .getDrawable(context, R.drawable.ic_follow_story));
                }
                nodeViewModel.updateIsFollowingStory(isFollowingStory);
            }

            @Override
            public void error() {
                return;
            }

            @Override
            public void failure(JSONObject errorBody) {
                return;
            }
        });
    }

    /**
     * The arrow handlers reuse the swipe paths, so the same index bounds and reloads apply.
     */
    public void onClickPrevious(View view) {
        previous();
    }

    public void onClickNext(View view) {
        next();
    }

    public void onClickDown(View view) {
        navigateToNode();
    }

    public void onClickUp(View view) {
        navigateToParent();
    }

    /**
     * Closes with the same slide-down transition as finishActivity.
     */
    public void onClickFinish(View view) {
        finish();
        overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
    }

    /**
     * on click following creator button
     */
    public void onClickFollowing(View view) {

        requestFromFollowingPeople();
    }

    public void onClickFeedback(View view) {
        // The nickname is the cached user name, a dash and the id; for example, name Ann with id
        // 42 gives Ann-42.
        FeedbackAPI.setUserNick(nodeViewModel.getUserName(userId) + "-" + userId);
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     * Without a stored login this returns silently and does not open the login screen. It sends
     * the viewer as followerId and the node's creator as userId. Only an isFollowed of "true"
     * hides the follow button and updates the view model; optString also turns a JSON boolean true
     * into "true". Any other reply changes nothing.
     */
    public void requestFromFollowingPeople() {
        if (!isLogin()) {
            return;
        }

        String url = getString(R.string.server_url) +
                getString(R.string.change_follow_state_url);
        FormBody formBody = new FormBody.Builder()
                .add("followerId", userId)
                .add("userId", nodeViewModel.currentNode.getCreatorId())
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data.optString("isFollowed").equals("true")) {
                    setFollowingStatus(true);
                    nodeViewModel.updateFollowed(true);
                }
            }

            @Override
            public void error() {
                return;
            }

            @Override
            public void failure(JSONObject errorBody) {
                return;
            }
        });
    }

    /**
     * Fetches the children of parentId with the current credentials and lets the view model parse
     * them and pick the current node. Every outcome ends in updateUI, so the screen is repainted
     * even when the request fails.
     */
    private void getThisLevelNode() {
        // assemble request
        String url = getString(R.string.server_url) +
                getString(R.string.content_retrieve_children_nodes_url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("parentId", parentId);

        // send request
        PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                nodeViewModel.processJSON(response, parentId);
                // An empty level shows the write-new layout. updateUI runs afterwards anyway and,
                // when currentNode is null, applies that layout again.
                if (nodeViewModel.getNodesSize() == 0) {
                    onPostThisNode();
                } else {
                    // A non-empty level leaves write mode, so taps go back to editing one's own
                    // node.
                    canClickContext = false;
                    binding.contentShareView.setVisibility(View.INVISIBLE);
                }
                updateUI();
            }

            // A failed reload also repaints from currentNode, which navigating down or up has
            // already cleared, so the write-new layout replaces the old level's node.
            @Override
            public void error() {
                updateUI();
            }

            @Override
            public void failure(JSONObject errorBody) {
                updateUI();
            }
        });
    }


    private void setFollowingStatus(Boolean isFollowing) {
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        // The follow button is hidden both when the viewer already follows the creator and when
        // the viewer is the creator.
        if (isFollowing || userId.equals(nodeViewModel.currentNode.getCreatorId())) {
            binding.contentFollowingButton.setVisibility(View.INVISIBLE);
            binding.contentFollowingButtonClickView.setVisibility(View.INVISIBLE);
        } else {
            binding.contentFollowingButton.setVisibility(View.VISIBLE);
            binding.contentFollowingButtonClickView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the empty-level layout. Only the top-to-bottom swipe, which goes up a level,
     * stays enabled, the arrows are hidden, and canClickContext lets a tap open a create form.
     * showInformationDisplayUI(false) shows nodePostNewNode, so the later line hiding it must come
     * after that call.
     */
    private void setWriteNewStoryLayout() {
        canClickContext = true;
        enableSwipeGestures(false, false, false, true);
        showInformationDisplayUI(false);
        binding.nodeContentText.setVisibility(View.VISIBLE);
        binding.nodeContentText.setText("等你来写!");
        binding.nodeContentText.setTextColor(ContextCompat.getColor(context, R.color.gray_500));
        binding.nodeContentText.setGravity(Gravity.CENTER); // 设置上下左右居中对齐
        binding.nodePostNewNode.setVisibility(View.INVISIBLE);
        binding.contentFollowingButton.setVisibility(View.INVISIBLE);
        binding.contentFollowingButtonClickView.setVisibility(View.INVISIBLE);
        showArrowImageView(false, false, false);
    }

    /**
     * Both entry points only switch to the write layout; the create form itself opens on the next
     * tap.
     */
    private void onPostThisNode() {
        setWriteNewStoryLayout();
    }

    public void onPostBetterNodeClick(View view) {
        setWriteNewStoryLayout();
    }

    /**
     * Opens a create form for a child of the current node, one level deeper. For example, at level
     * 3 the form is for level 4 under the current node's id.
     */
    public void onPostNewNodeClick(View view) {
        postNewNodeFragment(nodeViewModel.currentNode.getNodeId(), level + 1);
    }

    public void postNewNodeActivity() {
        postNewNodeFragment(nodeViewModel.currentNode.getNodeId(), level + 1);
    }

    public void onClickAtButton(View view) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), AtPeopleActivity.class);
        intent.putExtra("nodeId", nodeViewModel.currentNode.getNodeId());
        startActivity(intent);
    }

    public void onClickAIMatchButton(View view) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        // The write-new layout of an empty level has no node to match on.
        if (nodeViewModel.currentNode == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("token", token);
        bundle.putString("nodeId", nodeViewModel.currentNode.getNodeId());
        AiMatchFragment aiMatchFragment = new AiMatchFragment();
        aiMatchFragment.setArguments(bundle);
        aiMatchFragment.show(fm, "dialog");
    }

    public void onClickShareButton(View view) {
        displayShareView();
    }

    /**
     * Each share button passes the current node's id to the inherited share method for its
     * channel, so a current node must exist.
     */
    public void onClickWx(View view) {
        shareWx(nodeViewModel.currentNode.getNodeId());
    }

    public void onClickWxMini(View view) {
        shareWxMini(nodeViewModel.currentNode.getNodeId());
    }

    public void onClickWxFriends(View view) {
        shareWxFriends(nodeViewModel.currentNode.getNodeId());
    }

    public void onClickTencent(View view) {
        shareToQQ(nodeViewModel.currentNode.getNodeId());
    }

    public void onClickQzone(View view) {
        shareToQZone(nodeViewModel.currentNode.getNodeId());
    }

    /**
     * share weibo
     */
    public void onClickWeibo(View view) {
        shareToWeibo(nodeViewModel.currentNode.getNodeId());
    }

    /**
     * The panel stays visible until a tap, a non-empty reload or a move up a level hides it.
     */
    public void displayShareView() {
        binding.contentShareView.setVisibility(View.VISIBLE);
    }

    @NonNull
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, or uses the time alone when type
        // is null; for example, type "img" at time 1000 gives "img1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Decodes the launch image, scales it to 150 by 150 pixels with filtering, and returns it as
     * PNG bytes. Both bitmaps are recycled once they are no longer needed. PNG is lossless, so the
     * quality argument of 100 has no effect.
     */
    private byte[] getThumb() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.launch_image);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        thumbBmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void navigateToNewNode() {
        navigateToNode();
    }

    @Override
    public void updateNodeStory(Node node) {
        parentId = node.getParentId();
        userId = node.getCreatorId();
        level = node.getLevel();
        nodeViewModel.currentNode = null;
        init();
    }

    public void onClickNodeVote(View view) {
        requestFromClickNodeVote();
    }

    /**
     * Always sends vote "1" for the current node; the server's voteState says what the state is
     * now. A state of "1" means upvoted, so the count goes up by one (5 becomes 6), while any
     * other state takes one off (5 becomes 4) and shows the empty icon. The level is then reloaded
     * in the view model and repainted so the sibling list matches.
     */
    public void requestFromClickNodeVote() {
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        String url = getString(R.string.server_url) +
                getString(R.string.change_vote_state_url);
        FormBody formBody = new FormBody.Builder()
                .add("nodeId", nodeViewModel.currentNode.getNodeId())
                .add("storyId", nodeViewModel.currentNode.getStoryId())
                .add("userId", userId)
                .add("vote", "1")
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data.optString("voteState").equals("1")) {
                    int previousCount = nodeViewModel.currentNode.getUpvotes();
                    int currentCount = previousCount + 1;
                    nodeViewModel.currentNode.setUpvotes(currentCount);
                    nodeViewModel.updateUpvoteNumber(currentCount);
                    binding.contentLikeUpvotes.setText(String.valueOf(currentCount));

                    nodeViewModel.currentNode.setUpvoted(true);
                    nodeViewModel.updateUpvoteStatus(true);

                    binding.nodeLikeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_liked));
                } else {
                    int previousCount = nodeViewModel.currentNode.getUpvotes();
                    int currentCount = previousCount - 1;
                    nodeViewModel.currentNode.setUpvotes(currentCount);
                    nodeViewModel.updateUpvoteNumber(currentCount);
                    binding.contentLikeUpvotes.setText(String.valueOf(currentCount));

                    nodeViewModel.currentNode.setUpvoted(false);
                    nodeViewModel.updateUpvoteStatus(false);

                    binding.nodeLikeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like));
                }
                nodeViewModel.reloadThisLevelNodes(parentId);
                updateUI();
            }

            @Override
            public void error() {
                return;
            }

            @Override
            public void failure(JSONObject errorBody) {
                return;
            }
        });
    }

    /**
     * Joins the socket room keyed by the story id. Any onSuccess reply opens the chat list, but
     * the subscription is updated only when the status is success. A failed join is ignored. If
     * filling the JSON throws, the join still runs with whatever was put.
     */
    public void onClickEnterChatRoom(View view) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("roomId", storyId);
            data.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PizaiyangSocketManager.joinRoom(data, new PizaiyangSocketManager.OnEventListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data.optString("status").equals("success")) {
                    ChatUtil.shareInstance().updateSubscription(data);
                }

                Intent intent = new Intent(getApplicationContext(), ChatMessageListActivity.class);
                intent.putExtra(getString(R.string.login_token), token);
                intent.putExtra(getString(R.string.login_userId), userId);
                intent.putExtra(getString(R.string.room_id), storyId);
                intent.putExtra(getString(R.string.chat_type), getString(R.string.story));
                startActivity(intent);
            }

            @Override
            public void onFailure(Exception e) {
                return;
            }
        });
    }

    /**
     * on click profile image
     *
     * @param v {@link View}
     */
    public void onClickOtherProfile(View v) {
        token = pref.getString(getString(R.string.login_token), getString(R.string.login_token));
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), nodeViewModel.currentNode.getCreatorId());
        startActivity(intent);
    }

    /**
     * swipe to switch nodes or levels, tap to write or edit a node
     *
     * @param e {@link MotionEvent}
     * @return {@link Boolean}
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = e.getX();
                downY = e.getY();
                // Consuming the down event is what makes the matching up event reach this method.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                upX = e.getX();
                upY = e.getY();
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > 100) { // left or right
                        if (deltaX < 0) {
                            if (canSwipeLeftToRight) {
                                previous();
                            }
                            return true;
                        }
                        if (deltaX > 0) {
                            if (canSwipeRightToLeft) {
                                next();
                            }
                            return true;
                        }
                    } else {
                        // A short move that is more horizontal than vertical returns without
                        // acting, so it does not count as a tap.
                        return false;
                    }
                } else {
                    if (Math.abs(deltaY) > 100) { // top or bottom
                        if (deltaY < 0) {
                            if (canSwipeTopToBottom) {
                                navigateToParent();
                            }
                            return true;
                        }

                        if (deltaY > 0) {
                            if (canSwipeBottomToTop) {
                                navigateToNode();
                            }
                            return true;
                        }
                    } else {
                        // Tap case, reached when vertical movement is at least the horizontal and
                        // at most 100 pixels, for example down and up at the same point. In write
                        // mode it opens a create form at the current parent and level. Otherwise
                        // only the current node's creator gets the edit form. Any tap also hides
                        // the share panel.
                        if (canClickContext) {
                            postNewNodeFragment(parentId, level);
                        } else {
                            String tempUserId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
                            if (nodeViewModel.currentNode != null && nodeViewModel.currentNode.getCreatorId().equals(tempUserId)) {
                                updateNewNodeFragment();
                            }
                        }
                        binding.contentShareView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                }
                return false;
            }
        }
        // Moves and other actions get the default handling.
        return super.onTouchEvent(e);
    }

    /**
     * to previous node.
     */
    public void previous() {
        // At the first sibling this reloads the level instead of stepping. Otherwise the text
        // slides in and, 10 ms later, the view model steps back and the screen is repainted.
        if (nodeViewModel.getNodeIndex() == 0) { // if no previous at this level
            getThisLevelNode();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    nodeViewModel.previous();
                    NodeActivity.this.updateUI();
                }
            }, 10);
            moveToRightAnimation(binding.nodeContentText);
        }
    }

    /**
     * to next node.
     */
    public void next() {
        // Mirror of previous(). At the last sibling the level is reloaded, and otherwise the view
        // model steps forward after the slide starts.
        if (nodeViewModel.getNodeIndex() == nodeViewModel.getNodesSize() - 1) { // if no next at this level
            getThisLevelNode();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    nodeViewModel.next();
                    NodeActivity.this.updateUI();
                }
            }, 10);
            moveToLeftAnimation(binding.nodeContentText);
        }
    }

    /**
     * jump to PostNodeFragment
     */
    private void updateNewNodeFragment() {
        PostNodeFragment postNodeFragment = PostNodeFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("update_node_type", getString(R.string.update_node));
        bundle.putString(getString(R.string.content_storyId), nodeViewModel.currentNode.getStoryId());
        bundle.putString(getString(R.string.level), String.valueOf(nodeViewModel.currentNode.getLevel()));
        bundle.putString(getString(R.string.text), nodeViewModel.currentNode.getText());
        bundle.putString(getString(R.string.content_parentId), nodeViewModel.currentNode.getParentId());
        bundle.putString(getString(R.string.nodeId), nodeViewModel.currentNode.getNodeId());
        postNodeFragment.setArguments(bundle);
        postNodeFragment.show(getSupportFragmentManager(), "post_node_fragment");
        postNodeFragment.setCallBack(this);
    }

    /**
     * post a new node
     */
    private void postNewNodeFragment(String parentId, int level) {
        PostNodeFragment postNodeFragment = PostNodeFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("update_node_type", getString(R.string.create_node));
        bundle.putString(getString(R.string.content_storyId), storyId);
        bundle.putString(getString(R.string.level), String.valueOf(level));
        bundle.putString(getString(R.string.content_parentId), parentId);
        postNodeFragment.setArguments(bundle);
        postNodeFragment.show(getSupportFragmentManager(), "post_node_fragment");
        postNodeFragment.setCallBack(this);
    }

    /**
     * to first node.
     */
    public void onLongClickPrevious() {
        // An empty level and an index already at the first node are both no-ops.
        if (nodeViewModel.getNodesSize() == 0)
            return;
        if (nodeViewModel.getNodeIndex() == 0) {
            return;
        } else {
            nodeViewModel.start();
            updateUI();
        }
    }

    /**
     * to last node.
     */
    public void onLongClickNext() {
        // An empty level and an index already at the last node are both no-ops.
        if (nodeViewModel.getNodesSize() == 0)
            return;
        if (nodeViewModel.getNodeIndex() == nodeViewModel.getNodesSize() - 1) {
            return;
        } else {
            nodeViewModel.end();
            updateUI();
        }
    }

    /**
     * Goes up a level. In write mode it starts from tempNode, the node the user came down from.
     * level is decremented before the checks, even on paths that then finish. A node at level 2 or
     * less closes the screen, except a write-mode return to level 2. An empty grandparent id also
     * closes it. Otherwise the new parent is tempNode's parent in write mode, or the grandparent
     * id. For example, after going down from node N at level 3 with parent P, going up reloads P's
     * children, which include N.
     */
    private void navigateToParent() {
        if (canClickContext)
            nodeViewModel.currentNode = tempNode;

        if (nodeViewModel.currentNode == null)
            return;

        level = level - 1;

        int topNodeLevel = nodeViewModel.currentNode.getLevel();
        if (topNodeLevel <= 2 && !(canClickContext && topNodeLevel == 2)) {
            finishActivity();
        } else {
            if (canClickContext)
                topNodeLevel = nodeViewModel.currentNode.getLevel();

            if (nodeViewModel.getGrandParentId().equals("")) { // reach root node.
                finish();
            } else {
                parentId = canClickContext? nodeViewModel.currentNode.getParentId() :
                        nodeViewModel.getGrandParentId();
                nodeViewModel.currentNode = null;
                canClickContext = false;
                binding.contentShareView.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        init();
                    }
                }, 10);
                moveToBottomAnimation(binding.nodeContentText);
            }
        }
    }

    /**
     * Closes with a slide-down transition.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
    }

    // down slide.
    private void navigateToNode() {
        // reload this level if there is no current node
        if (nodeViewModel.currentNode == null) {
            init();
            return;
        }


        level = level + 1;
        // Saved so navigateToParent can find its way back if the child level turns out empty.
        tempNode = nodeViewModel.currentNode;
        // The current node becomes the parent of the new level; for example, node n7 at level 2
        // gives parentId n7 and level 3.
        parentId = nodeViewModel.currentNode.getNodeId();
        nodeViewModel.currentNode = null;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                init();
            }
        }, 10);

        moveToTopAnimation(binding.nodeContentText);
    }

    /**
     * Builds an AnimationSet with a zero-duration jump of one screen height down and a 400 ms
     * slide of minus one screen height. The set sums the two moves, so the text starts one screen
     * below and ends back in place. The set's true argument makes both parts share one
     * interpolator.
     */
    private void moveToTopAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, screenHeight);
        translateAnimation.setDuration(0);

        TranslateAnimation slideAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -1 * screenHeight);
        slideAnimation.setDuration(ANIMATION_DELAY);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(slideAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * Same pattern with the signs reversed: the text starts one screen above and slides down into
     * place.
     */
    private void moveToBottomAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -1 * screenHeight);
        translateAnimation.setDuration(0);

        TranslateAnimation slideAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, screenHeight);
        slideAnimation.setDuration(ANIMATION_DELAY);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(slideAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * The text starts one screen width to the left and slides right into place.
     */
    private void moveToRightAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -1 * screenWidth, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setDuration(0);

        TranslateAnimation slideAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, screenWidth, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);
        slideAnimation.setDuration(ANIMATION_DELAY);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(slideAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * The text starts one screen width to the right and slides left into place.
     */
    private void moveToLeftAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, screenWidth, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);
        translateAnimation.setDuration(0);

        TranslateAnimation slideAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, -1 * screenWidth, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);
        slideAnimation.setDuration(ANIMATION_DELAY);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(slideAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * navigate out from other activity.
     *
     * @param nextActivity {@link Class}
     * @param storyId      {@link String}
     * @param parentId     {@link String}
     */
    private void navigateOut(Class nextActivity, @NonNull String storyId,
                             @Nullable String parentId, int level) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), nextActivity);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);
        intent.putExtra(getString(R.string.content_storyId), storyId);

        if (level != -1) {
            intent.putExtra(getString(R.string.level), level);
        }

        if (parentId != null) {
            intent.putExtra(getString(R.string.content_parentId), parentId);
        }

        if (nextActivity.getName().equals(PostNodeActivity.class.getName())) {
            startActivityForResult(intent, REQUESTREFRESHCODE);
            overridePendingTransition(R.anim.activity_open, R.anim.activity_up_out);
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open, R.anim.activity_up_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * update UI
     */
    private void updateUI() {
        if (nodeViewModel.currentNode == null) {
            setWriteNewStoryLayout();
            return;
        }

        updateUserImage(nodeViewModel.currentNode.getCreatorId(),
                binding.nodeProfileImage);

        setFollowingStatus(nodeViewModel.getFollowed(nodeViewModel.currentNode.getCreatorId()));
        binding.nodeContentText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        binding.nodeContentText.setTextColor(ContextCompat.getColor(context, R.color.gray_700));
        if (nodeViewModel.currentNode.isUpvoted()) {
            binding.nodeLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_liked));
        } else {
            binding.nodeLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_like));
        }

        Boolean isFollowingStory = nodeViewModel.getIsFollowingStory(nodeViewModel.currentNode.getStoryId());
        if (isFollowingStory != null && isFollowingStory) {
            binding.contentFollowingStory.setBackground(ContextCompat
                    .getDrawable(context, R.drawable.ic_followed_story));
        } else {
            binding.contentFollowingStory.setBackground(ContextCompat
                    .getDrawable(context, R.drawable.ic_follow_story));
        }

        if (nodeViewModel.getNodesSize() == 0) { // 向同一故事新建节点
            showArrowImageView(false, false, false);
            enableSwipeGestures(false, false, false, true);
        } else if (nodeViewModel.getNodesSize() == 1) { // 向同一故事添加下一节点
            showArrowImageView(false, false, true);
            enableSwipeGestures(true, true, true, true);
        } else {
            int index = nodeViewModel.getNodeIndex();
            // With several siblings, an index of -1 hides every arrow and disables going down a
            // level. It returns before showInformationDisplayUI, so the detail views keep their
            // previous visibility.
            if (index == -1) { // 故事中间添加一节点
                showArrowImageView(false, false, false);
                enableSwipeGestures(true, true, false, true);
                return;
            } else if (index > 0 && index < nodeViewModel.getNodesSize() - 1) {
                showArrowImageView(true, true, true);
                enableSwipeGestures(true, true, true, true);
            } else if (index == nodeViewModel.getNodesSize() - 1) {
                showArrowImageView(true, false, true);
                enableSwipeGestures(true, true, true, true);
            } else if (index == 0) {
                showArrowImageView(false, true, true);
                enableSwipeGestures(true, true, true, true);
            } else {
                showArrowImageView(false, false, false);
                enableSwipeGestures(false, false, false, false);
            }
        }
        showInformationDisplayUI(true);
    }

    /**
     * Shows or hides the node's detail views together. The post button is made visible in both
     * cases, and the write layout uses a larger text size than a node's text.
     */
    private void showInformationDisplayUI(Boolean toShow) {
        binding.nodeTitle.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeContentText.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeLikeIcon.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.contentLikeUpvotes.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeShareIcon.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeChatIcon.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeProfileImage.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeCreatorUsername.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.contentFollowingStory.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodeAtIcon.setVisibility(toShow? View.VISIBLE : View.INVISIBLE);
        binding.nodePostNewNode.setVisibility(View.VISIBLE);

        if (toShow) {
            binding.nodeContentText.setTextSize(30.0f);
        } else {
            binding.nodeContentText.setTextSize(35.0f);
            binding.nodeContentText.setGravity(4);
        }
    }

    /**
     * INVISIBLE hides an arrow but keeps its space in the layout.
     */
    private void showArrowImageView(Boolean left, Boolean right, Boolean down) {
        binding.nodeLeftArrowImageView.setVisibility(left? View.VISIBLE : View.INVISIBLE);
        binding.nodeRightArrowImageView.setVisibility(right? View.VISIBLE : View.INVISIBLE);
        binding.nodeDownArrowImageView.setVisibility(down? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Arguments are in the order next, previous, down a level, up a level; for example, (false,
     * false, false, true) allows only the swipe that goes up.
     */
    private void enableSwipeGestures(Boolean right, Boolean left, Boolean bottom, Boolean top) {
        canSwipeRightToLeft = right;
        canSwipeLeftToRight = left;
        canSwipeBottomToTop = bottom;
        canSwipeTopToBottom = top;
    }

    /**
     * navigate out to login page for sign up or sign in.
     */
    @Override
    public void gotoLogin() {
        Intent loginIntent = new Intent(getApplicationContext(), EnterPhoneNumberActivity.class);
        startActivity(loginIntent);
    }

    /**
     * check if user is login.
     *
     * @return {@link Boolean}
     */
    @Override
    public Boolean isLogin() {
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        if (userId.equals(getString(R.string.user_not_exist))) { // not logined
            return false;
        } else { // logined
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            if (requestCode == REQUESTREFRESHCODE) {
                // This assumes the result intent carries a "node" extra. A result of 2 without one
                // would throw on node.getParentId().
                Node node = (Node) data.getSerializableExtra("node");
                parentId = node.getParentId();
                userId = node.getCreatorId();
                level = node.getLevel();
                nodeViewModel.currentNode = null;
                init();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!pref.getBoolean(getString(R.string.show_left_right_tip), false)) {
            ToastUtil.showToastWithImg(getString(R.string.root_task_operate_left),
                    3).show();
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putBoolean(getString(R.string.show_left_right_tip), true);
            prefEditor.apply();
        }
    }

    /**
     * this is a private subclass request.
     */
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request.Builder()
                    .url(params[0]) // url
                    .build();

            // send request & get response
            Response response;
            String result;
            try {
                response = client.newCall(request).execute();
                result = response.body().string();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
