/*
 * Runs the main story-browsing screen. On create it reads the login id and token from shared
 * preferences, opens the socket when logged in, and either fetches a batch of stories or, when
 * started with a story id, shows only that story with navigation hidden. Taps, swipes and long
 * presses move the RootViewModel's current story. Each move ends in updateUI, which redraws
 * follow, like and avatar state and sets which arrows show and which swipe directions onTouchEvent
 * will act on. Server calls carry token and userId, and their success callbacks write results back
 * into the view model and the bound views.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityRootBinding;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.eventbus.TaskNotificationEvent;
import com.renletec.android.pizaiyang.ui.AtPeople.AtPeopleActivity;
import com.renletec.android.pizaiyang.ui.Chat.ChatListRoomActivity;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Post.PostNodeFragment;
import com.renletec.android.pizaiyang.ui.Post.PostStoryActivity;
import com.renletec.android.pizaiyang.ui.Post.PostStoryFragment;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.ui.Rank.HotRankActivity;
import com.renletec.android.pizaiyang.ui.Search.SearchStoryAndPeopleActivity;
import com.renletec.android.pizaiyang.ui.Share.ShareContentToPeople;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.HttpImageLoader;
import com.renletec.android.pizaiyang.util.MathUtils;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ToastUitl.ToastUtil;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the screen itself, this activity acts as the callback target for the task dialog, the
 * task guide overlay and the node and story posting dialogs. Those dialogs call back into the same
 * request methods that the on-screen buttons use.
 */
public class RootActivity extends ShareContentToPeople implements TaskFragment.Callback, TaskGuideView.Callback, PostNodeFragment.CallBack, PostStoryFragment.ItemClickListener{

    /**
     * Generated binding for activity_root. Every view change in this class goes through it, so it
     * must be set in onCreate before any listener or network callback can run.
     */
    private ActivityRootBinding binding;
    private RootViewModel rootViewModel;
    private Context context;
    /**
     * Login token and user id cached from shared preferences. When nobody is logged in, both hold
     * the user_not_exist string. They are reread in onResume so a login made on another screen
     * takes effect when the user returns.
     */
    private String token;
    private String userId;
    /**
     * Story id passed in the launch intent. When it is non-null the screen is in single-story
     * mode: there is no left/right browsing, and only the swipe up into the node screen is
     * allowed.
     */
    private String storyId;
    /**
     * Screen width in dp, rounded. For example, 1080 px at density 3.0 gives 360.
     */
    private float dpScreenWidth;

    /**
     * Touch-down coordinates saved on ACTION_DOWN and compared with the ACTION_UP point in
     * onTouchEvent to classify the gesture.
     */
    private float downX;
    private float downY;
    /**
     * Direction sign passed to getStories, processJSON and refreshAnimation. LEFTSTORIES is used
     * for the initial load and when paging back past index 0. RIGHTSTORIES is used when paging
     * forward past the last index.
     */
    private static final int LEFTSTORIES = 1;
    private static final int RIGHTSTORIES = -1;

    private OkHttpClient client = new OkHttpClient();
    private SharedPreferences pref;
    private TaskGuideView taskGuideView;
    /**
     * Gesture permissions read by onTouchEvent. They are rewritten only through
     * enableSwipeGestures, whose argument order is right-to-left, left-to-right, bottom-to-top,
     * top-to-bottom.
     */
    private Boolean canSwipeBottomToTop = true;
    private Boolean canSwipeTopToBottom = true;
    private Boolean canSwipeLeftToRight = true;
    private Boolean canSwipeRightToLeft = true;
    /**
     * True while the task panel is pulled down. The content container is then shifted 110 dp
     * lower, and an upward swipe closes the panel instead of opening the node screen.
     */
    private Boolean showTask = false;
    private Handler handler = new Handler();
    /**
     * Screen width in pixels, used as the travel distance of the slide-in animations for the title
     * and content views.
     */
    private float screenWidth;
    //分享
    private static final int THUMB_SIZE = 150;
    /**
     * Duration in milliseconds of the visible half of each slide-in animation.
     */
    private static final int ANIMATION_DELAY = 500;
    private Boolean isExecuteChatMsgUnreadMethod = true;
    /**
     * False when the screen was opened for a single story. updateFunctionBarIndicators then leaves
     * the badge views untouched.
     */
    private Boolean isMainRootActivity = true;
    /**
     * Compared against the result code, not the request code, in onActivityResult. A returning
     * activity that sets this result reopens the new-story dialog.
     */
    private int CREATENEWSTORY = 1002;

    private float upX;
    private float upY;
    /**
     * Time stamps used by navigateToNode to ignore repeat navigations within one second.
     */
    long currentClickTime = 0l;
    long lastClickTime = 0l;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts with the keyboard hidden and panning
        // instead of resizing when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_root);
        rootViewModel = ViewModelProviders.of(this).get(RootViewModel.class);
        binding.setRootViewModel(rootViewModel);
        context = getApplicationContext();
        // All login state lives in the login_shared_preference file. If an id or token is missing,
        // the user_not_exist string is returned, and later checks compare against that string.
        pref = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        // Connects the socket only for a logged-in user and only if it is not already connected.
        // This keeps repeated creations of this screen from opening a second connection.
        if(!userId.equals(getString(R.string.user_not_exist)) && !PizaiyangSocketManager.isConnected()){
            PizaiyangSocketManager.addSocketListeners();
            PizaiyangSocketManager.establishConnection();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dpScreenWidth  = Math.round(metrics.widthPixels/ metrics.density);
        screenWidth = metrics.widthPixels;

        Intent intent = getIntent();
        if (intent != null) {
            storyId = intent.getStringExtra(getString(R.string.content_storyId));
            String nodeId = intent.getStringExtra(getString(R.string.content_parentId));
            int level = intent.getIntExtra(getString(R.string.level), -1);
            // A story id in the intent switches to single-story mode. The search, task and arrow
            // controls are hidden, the finish button is shown, and the story is fetched only when
            // the view model has no valid current node for it yet.
            if(storyId != null) {
                isMainRootActivity = false;
                rootViewModel.presetCurrentStory(storyId);
                binding.contentSearchIcon.setVisibility(View.INVISIBLE);
                binding.contentFinish.setVisibility(View.VISIBLE);
                binding.contentFinishTouchButton.setVisibility(View.VISIBLE);
                binding.taskPullDownArrow.setVisibility(View.INVISIBLE);
                binding.showTaskImageView.setVisibility(View.INVISIBLE);
                binding.leftArrowImageView.setVisibility(View.INVISIBLE);
                binding.rightArrowImageView.setVisibility(View.INVISIBLE);
                if(!rootViewModel.isValidCurrentNode()){
                    retrieveStory();
                }
            }
            else{
                // Without a story id, the screen starts by fetching a batch with the LEFTSTORIES
                // sign. The same happens when there is no intent at all.
                getStories(LEFTSTORIES);
            }
        }
        else
            getStories(LEFTSTORIES);

        setUpFunctionBarIndicatorObserver();

        // Registration is paired with the unregister call in onDestroy. The two @Subscribe methods
        // only receive events between those calls.
        EventBus.getDefault().register(this);

        binding.leftArrowImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickPrevious(v);
                return true;
            }
        });
        binding.rightArrowImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickNext(v);
                return true;
            }
        });
        // Returning true consumes every touch on the fire container, so touches there never reach
        // views underneath or the activity's onTouchEvent. Clicks are handled by the child
        // listeners below.
        binding.containerFire.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        binding.contentFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HotRankActivity.class);
                startActivity(intent);
            }
        });
        binding.contentPopularityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HotRankActivity.class);
                startActivity(intent);
            }
        });
        // The guide overlay is given the views it needs to highlight for each task action. It
        // reports back through the TaskGuideView.Callback methods on this activity.
        taskGuideView = new TaskGuideView(this, this, binding.taskGuideView, binding.taskButton, binding.contentFollowingButton, binding.contentShareIcon, binding.contentLikeIcon, binding.contentFollowingStory, binding.contentRootNewStory, binding.contentRootNewNode);
        toShowSwipeUpTip();
        // The update check runs once per process. The shared networking singleton's flag is
        // cleared after the first call, so later instances of this screen skip it.
        if(PizaiyangAndroidNetworking.getInstance().isCheckUpdateApp) {
            lookVersionUpdate();
            PizaiyangAndroidNetworking.getInstance().isCheckUpdateApp = false;
        }
    }


    /**
     * POSTING mode runs this on the thread that posted the event. It refetches both badge counts
     * and redraws the current story.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshRedDotNumEventBus(RefreshRedDotNum event) {
        retrieveUserTaskRedDotNum();
        retrieveRedDotNum();
        updateUI();
    }
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void taskNotificationEventBus(TaskNotificationEvent event) {
        // Only events aimed at "RootActivity" open the task dialog. Events for other screens are
        // just logged.
        if(event.activityName.equals("RootActivity")) {
            showTaskView();
        }
        Log.d("TaskNotificationEvent",event.activityName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads credentials so that logging in or out on another screen is reflected in the
        // badge requests and updateUI below.
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        retrieveRedDotNum();
        retrieveUserTaskRedDotNum();
        updateUI();

        // Must come after updateUI, which would otherwise re-enable horizontal swipes based on the
        // story list. In single-story mode only the swipe up stays allowed.
        if(storyId != null){
            enableSwipeGestures(false, false, true, false);
        }

        // first_login defaults to true. firstLoginToDelayShowGuideView writes false, so the guide
        // appears only on the first resume after that flag is missing.
        if(pref.getBoolean(getString(R.string.first_login), true)){
            firstLoginToDelayShowGuideView();
        }
    }

    /**
     * Whenever the unread chat count changes, this combines it with the last task count saved by
     * retrieveUserTaskRedDotNum. That saved count may be one response behind.
     */
    public void setUpFunctionBarIndicatorObserver(){
        rootViewModel.getChatMessageUnreadLiveData(userId).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable final Integer unreadNum) {
                Integer unreadTaskNum = pref.getInt("taskRedDotNum",0);
                updateFunctionBarIndicators(unreadNum, unreadTaskNum);

            }
        });
    }
    /**
     * The four branches reduce to these rules. The chat dot follows unreadMsgNum > 0 and the task
     * dot follows unreadTaskNum > 0. The task icon is visible when either count is positive, and
     * it uses the red drawable only when there are unread messages. For example, 0 messages and 2
     * tasks shows the task dot and the plain icon.
     */
    private void updateFunctionBarIndicators(Integer unreadMsgNum, Integer unreadTaskNum) {
        if(!isMainRootActivity){
            return;
        }
        if (unreadMsgNum > 0) {
            if (unreadTaskNum > 0) {
                binding.chatCircleImageView.setVisibility(View.VISIBLE);
                binding.taskCircleImageView.setVisibility(View.VISIBLE);
                binding.showTaskImageView.setVisibility(View.VISIBLE);
                binding.showTaskImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_task_red_operation));
            }else {
                binding.chatCircleImageView.setVisibility(View.VISIBLE);
                binding.taskCircleImageView.setVisibility(View.INVISIBLE);
                binding.showTaskImageView.setVisibility(View.VISIBLE);
                binding.showTaskImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_task_red_operation));
            }
        }else{
            if (unreadTaskNum > 0) {
                binding.chatCircleImageView.setVisibility(View.INVISIBLE);
                binding.taskCircleImageView.setVisibility(View.VISIBLE);
                binding.showTaskImageView.setVisibility(View.VISIBLE);
                binding.showTaskImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_task_operation));
            }else {
                binding.chatCircleImageView.setVisibility(View.INVISIBLE);
                binding.taskCircleImageView.setVisibility(View.INVISIBLE);
                binding.showTaskImageView.setVisibility(View.INVISIBLE);
                binding.showTaskImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_task_operation));
            }
        }
    }

    /**
     * Pulls the content down first, then saves first_login as false before the delay so a quick
     * second onResume will not schedule the guide again. A background thread waits 1000 ms and
     * hands off to the handler below, which runs on the main thread.
     */
    public void firstLoginToDelayShowGuideView(){
        swipeDownRootView();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getString(R.string.first_login), false);
        editor.apply();
        new Thread(){
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1;
                firstLoginHandleToDelayShowGuideView.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. Message 1 marks the task panel as open, hides the pull-down arrow and shows
     * the task-button guide.
     */
    private Handler firstLoginHandleToDelayShowGuideView = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showTask = true;
                    binding.taskPullDownArrow.setVisibility(View.INVISIBLE);
                    taskGuideView.displayTaskButtonGuideView();
                    break;
            }
        }
    };

    /**
     * When logged out, the badge is hidden and reset to "0" without a request. Otherwise
     * data.redDotNumber from the server is shown, and a value of zero or less hides the badge. A
     * JSON error leaves the badge as it was.
     */
    private void retrieveRedDotNum(){
        if(userId.equals(getString(R.string.user_not_exist))){
            binding.redDotImageView.setVisibility(View.INVISIBLE);
            binding.redDotImageView.setText("0");
            return;
        }
        String url = getString(R.string.server_url) + getString(R.string.get_red_dot_num_url);
        String storyIndex = String.valueOf(this.pref.getInt(getString(R.string.story_index), 0));
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                try {
                    int redDotNumber = responseObject.getJSONObject("data").getInt("redDotNumber");
                    if (redDotNumber <= 0) {
                        binding.redDotImageView.setVisibility(View.INVISIBLE);
                        binding.redDotImageView.setText("0");
                    } else {
                        binding.redDotImageView.setVisibility(View.VISIBLE);
                        binding.redDotImageView.setText(String.valueOf(redDotNumber));
                    }
                    } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {
            }

            @Override
            public void failure(JSONObject responseObject) {
            }
        });
    }
    public Boolean isAllChecked;
    /**
     * Fetches the task badge count. It redraws the function-bar dots together with the current
     * unread chat count and saves the task count under taskRedDotNum for the LiveData observer. It
     * then sets isAllChecked to true only when the count is zero. isAllChecked stays null until
     * the first successful response, and onClickTask passes it to the dialog as is.
     */
    private void retrieveUserTaskRedDotNum(){
        if(!isLogin()){
            return;
        }
        String url = getString(R.string.server_url) + getString(R.string.task_red_dot_num_url);
        String storyIndex = String.valueOf(this.pref.getInt(getString(R.string.story_index), 0));
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                try {
                    int redDotNumber = responseObject.getJSONObject("data").getInt("redDotNumber");
                    Integer unreadMsgNum = rootViewModel.getChatMessageUnreadNum(userId);
                    updateFunctionBarIndicators(unreadMsgNum, redDotNumber);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("taskRedDotNum", redDotNumber);
                    editor.apply();
                    if (redDotNumber > 0) {
                        isAllChecked = false;
                    }
                    else {
                        isAllChecked = true;
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {
            }

            @Override
            public void failure(JSONObject responseObject) {
            }
        });
    }

    /**
     * Loads the single story named by storyId. The response's data object is saved through the
     * view model at index 0 with the LEFTSTORIES sign. After updateUI recomputes the gestures,
     * they are narrowed again to swipe-up only.
     */
    private void retrieveStory(){
        String url = getString(R.string.server_url) + getString(R.string.retrieve_story_url);

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("storyId", storyId);
        PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
               try {
                   JSONObject jsonObject = responseObject.getJSONObject("data");
                   rootViewModel.saveStoryToDB(jsonObject, 0, LEFTSTORIES, storyId);
                   updateUI();
                   enableSwipeGestures(false, false, true, false);

               }catch (JSONException e) {
                   e.printStackTrace();
               }
            }

            @Override
            public void error() {
            }

            @Override
            public void failure(JSONObject responseObject) {
            }
        });
    }

    /**
     * Fetches a batch of stories at the index saved under story_index, defaulting to 0. For a
     * logged-out user each successful fetch advances the saved index by one. For example, stored 3
     * requests "3" and then saves 4, so the next fetch asks for the following batch. The view
     * model merges the batch according to sign, and the matching side's refresh label is animated.
     */
    private void getStories(final int sign){
        String url = getString(R.string.server_url) + getString(R.string.content_retrieve_weight_stories_url);
        final String storyIndex = String.valueOf(this.pref.getInt(getString(R.string.story_index), 0));
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("index", storyIndex);
        PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                //没有登陆
                if(!isLogin()){
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(getString(R.string.story_index), Integer.parseInt(storyIndex) + 1);
                    editor.apply();
                }
                rootViewModel.processJSON(responseObject, sign);
                updateUI();
                refreshAnimation(sign);

            }

            @Override
            public void error() {
            }

            @Override
            public void failure(JSONObject responseObject) {
            }
        });
    }

    /**
     * Shows the swipe-up hint toast once. The flag is saved right after showing, so later launches
     * skip it. The toasts here and in toShowSwipeLeftAndRightTip both pass 3 to showToastWithImg.
     */
    public void toShowSwipeUpTip(){

        Boolean showSwipeUpTip = pref.getBoolean(getString(R.string.show_top_to_bottom_tip),false);
        if(!showSwipeUpTip){
            ToastUtil.showToastWithImg(this.getResources().getString(R.string.root_task_operate_up),3).show();
            //edit local data
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(getString(R.string.show_top_to_bottom_tip), true);
            editor.apply();
        }
    }
    public void toShowSwipeLeftAndRightTip(){
        Boolean showSwipeLeftAndRightTip = pref.getBoolean(getString(R.string.show_left_right_tip),false);
        if(!showSwipeLeftAndRightTip){
            ToastUtil.showToastWithImg(this.getResources().getString(R.string.root_task_operate_left),3).show();
            //edit local data
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(getString(R.string.show_left_right_tip), true);
            editor.apply();
        }
    }
    public void onClickChangeUpdateLableStatus(View view) {
        rootViewModel.changeUpdateStatus();
    }

    public void onClickDown(View view) {
        navigateToNode();
    }

    /**
     * At index 0 this fetches more stories with the LEFTSTORIES sign instead of moving. Otherwise
     * the model step and redraw are posted 10 ms later, while the three text views start sliding
     * in from the left at once. The animation therefore begins before the new story's text is set.
     */
    public void onClickPrevious(View view) {
        toShowSwipeLeftAndRightTip();
        if(rootViewModel.getStoryIndex() == 0){
            getStories(LEFTSTORIES);return;
        }
        if(!rootViewModel.isValidCurrentNode()){return;}

        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                rootViewModel.previous();
                updateUI();
            }
        };
        mainHandler.postDelayed(myRunnable, 10);
        moveToRightAnimation(binding.contentTitle);
        moveToRightAnimation(binding.contentTitleText);
        moveToRightAnimation(binding.contentContentText);
    }
    /**
     * Jumps straight to the first story through start(), with no animation. It does nothing when
     * the list is empty, when already at index 0, or when there is no valid current node.
     */
    public void onLongClickPrevious(View view) {
        if(rootViewModel.getStoriesSize() == 0 || rootViewModel.getStoryIndex() == 0){return;}
        if(!rootViewModel.isValidCurrentNode()){return;}
        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                rootViewModel.start();
                updateUI();
            }
        };
        mainHandler.postDelayed(myRunnable, 10);

    }

    /**
     * Mirror of onClickPrevious. At the last index it fetches more with the RIGHTSTORIES sign; for
     * example, with 5 stories at index 4 it calls getStories(RIGHTSTORIES). Otherwise it steps
     * forward after 10 ms while the text views slide in from the right.
     */
    public void onClickNext(View view) {
        toShowSwipeLeftAndRightTip();
        if(rootViewModel.getStoryIndex() == rootViewModel.getStoriesSize() - 1){
            getStories(RIGHTSTORIES);return;
        }
        if(!rootViewModel.isValidCurrentNode()){return;}
        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                rootViewModel.next();
                updateUI();
            }
        };
        mainHandler.postDelayed(myRunnable, 10);
        moveToLeftAnimation(binding.contentTitle);
        moveToLeftAnimation(binding.contentTitleText);
        moveToLeftAnimation(binding.contentContentText);
    }
    /**
     * Jumps to the last story through end(). It is skipped when the list is empty or already at
     * its last index.
     */
    public void onLongClickNext(View view) {
        if(rootViewModel.getStoriesSize() == 0 || rootViewModel.getStoryIndex() == rootViewModel.getStoriesSize() - 1){return;}
        if(!rootViewModel.isValidCurrentNode()){return;}
        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                rootViewModel.end();
                updateUI();
            }
        };
        mainHandler.postDelayed(myRunnable, 10);

    }
    public void onClickFinish(View view) {
        finish();
    }

    /**
     * Resolves the avatar in three ways from the cached URL. A null URL means the user is not
     * cached yet: it fetches the user info, stores it, sets the creator name, and loads imgUrl if
     * present or the default image if not. An empty string shows the default image. Any other
     * value is loaded directly.
     */
    private void updateUserImage(final String targetId, final ImageView imageView) {
        String imgUrl = rootViewModel.getUserImgUrl(targetId);
        if (imgUrl == null) {
            String url = getString(R.string.server_url) + getString(R.string.get_user_info_new_url);
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("targetId", targetId);
            params.put("userId", userId);
            PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
                @Override
                public void success(JSONObject responseObject) {
                    try {
                        JSONObject data = responseObject.getJSONObject("data");
                        rootViewModel.updateUserToDB(data);
                        rootViewModel.setCreatorUsername(targetId);
                        if (data.has("imgUrl")) {
                            String imgUrl = data.get("imgUrl").toString();
                            new HttpImageLoader().loadUrlImg(context, imgUrl, imageView);
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_profile));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error() {
                }

                @Override
                public void failure(JSONObject responseObject) {
                }
            });
        } else if (imgUrl.equals("")) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_profile));
        } else {
            new HttpImageLoader().loadUrlImg(context, imgUrl, imageView);
        }

    }

    public void onClickUserProfile(View view) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.login_token));
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);
        startActivity(intent);
    }
    /**
     * Opens the profile of the current node's creator. No login check is made here, and the
     * creator id is passed under the login_userId extra key that ProfileActivity reads.
     */
    public void onClickOtherProfile(View view) {
        token = pref.getString(getString(R.string.login_token), getString(R.string.login_token));
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), rootViewModel.currentNode.getCreatorId());
        startActivity(intent);
    }
    /**
     * The button, and task action 2, both go through requestFromFollowingStory.
     */
    public void onClickFollowStory(View view) {
        requestFromFollowingStory();
    }
    public void onClickChatList(View view) {
        if(!isLogin()){
            gotoLogin();
        }else{
            Log.d("3","进入聊天列表");
            Intent intent = new Intent(getApplicationContext(), ChatListRoomActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Posts the current story, user and token. The server returns the resulting follow state under
     * isFollowingStory, which reads as false if missing. That value updates the icon, the
     * in-memory story and the stored story state, in that order.
     */
    public void requestFromFollowingStory(){
        if (!isLogin()) {gotoLogin();return;}

        FormBody formBody = new FormBody.Builder()
                .add("storyId", rootViewModel.currentNode.getStoryId())
                .add("userId", userId)
                .add("token", token)
                .build();
        String url = getString(R.string.server_url) + getString(R.string.story_follow_state_url);
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                JSONObject data = responseObject.optJSONObject("data");
                Boolean isFollowing = data.optBoolean("isFollowingStory");

                setFollowStoryStatus(isFollowing);
                rootViewModel.currentStory.setIsFollowingStory(isFollowing);
                rootViewModel.updateIsFollowingStory(isFollowing);
            }
            @Override
            public void error() {
            }
            @Override
            public void failure(JSONObject responseObject) {
            }
        });
    }

    public void onClickFollowing(View view) {
        requestFromFollowingPeople();
    }
    /**
     * Posts the current user as followerId and the node's creator as userId. Only a response of
     * isFollowed "true" changes anything: it hides the follow button and records the follow in the
     * view model.
     */
    public void requestFromFollowingPeople(){
        if (!isLogin()) {gotoLogin(); return;}

        FormBody formBody = new FormBody.Builder()
                .add("followerId", userId)
                .add("userId", rootViewModel.currentNode.getCreatorId())
                .add("token", token)
                .build();
        String url = getString(R.string.server_url) + getString(R.string.change_follow_state_url);
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                JSONObject data = responseObject.optJSONObject("data");
                String isFollowed = data.optString("isFollowed");
                if(isFollowed.equals("true")){
                    binding.contentFollowingButton.setVisibility(View.INVISIBLE);
                    rootViewModel.updateFollowed(true);
                }
            }
            @Override
            public void error() {
            }
            @Override
            public void failure(JSONObject responseObject) {
            }
        });

    }
    public void onPostNewNodeClick(View view) {
        postNewNodeFragment();
    }
    /**
     * Opens the new-node dialog as a child of the current node. It passes the create_node type,
     * the story id, level "2" as a string, and the current node id as parent. The callback is set
     * after show, and it later reaches navigateToNewNode and updateNodeStory.
     */
    private void postNewNodeFragment(){
        PostNodeFragment postNewNodeByCurrentNodeFragment = PostNodeFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("update_node_type",getString(R.string.create_node));
        bundle.putString(getString(R.string.content_storyId), rootViewModel.currentNode.getStoryId());
        bundle.putString(getString(R.string.level), "2");
        bundle.putString(getString(R.string.content_parentId), rootViewModel.currentNode.getNodeId());
        postNewNodeByCurrentNodeFragment.setArguments(bundle);
        postNewNodeByCurrentNodeFragment.show(getSupportFragmentManager(), "post_node_fragment");
        postNewNodeByCurrentNodeFragment.setCallBack(this);
    }

    public void onPostNewStoryClick(View view) {
        postNewStoryFragment();
    }
    private void postNewStoryFragment(){
        PostStoryFragment postNewStoryFragment = PostStoryFragment.newInstance();
        postNewStoryFragment.show(getSupportFragmentManager(), "post_story_fragment");
    }

    /**
     * Opens the story dialog in update mode, prefilled with the current node's id and text and the
     * story's title. The touch handler opens it only when the current user created the node. Edits
     * come back through updateEditerStory.
     */
    private void updateNewStoryFragment(){
        PostStoryFragment postNewStoryFragment = PostStoryFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("update_story_type",getString(R.string.update_story));
        bundle.putString(getString(R.string.nodeId), rootViewModel.currentNode.getNodeId());
        bundle.putString(getString(R.string.content_storyId), rootViewModel.currentNode.getStoryId());
        bundle.putString(getString(R.string.text), rootViewModel.currentNode.getText());
        bundle.putString(getString(R.string.title), rootViewModel.currentStory.getTitle());
        postNewStoryFragment.setArguments(bundle);
        postNewStoryFragment.show(getSupportFragmentManager(), "post_story_fragment");
        postNewStoryFragment.setItemClickListener(this);
    }

    public void onClickNoteVote(View view) {
        requestFromClickNodeVote();
    }
    /**
     * Always sends vote "1". The server's voteState decides the outcome: "1" adds one upvote and
     * shows the liked icon, and any other value removes one and shows the plain icon. For example,
     * 7 upvotes becomes 8 or 6. The count is updated in the node, the stored record and the
     * creator's total.
     */
    public void requestFromClickNodeVote(){
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("nodeId", rootViewModel.currentNode.getNodeId())
                .add("storyId", rootViewModel.currentStory.getStoryId())
                .add("userId", userId)
                .add("vote", "1")
                .add("token", token)
                .build();
        String url = getString(R.string.server_url) + getString(R.string.change_vote_state_url);
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                JSONObject data = responseObject.optJSONObject("data");
                String voteState = data.optString("voteState");
                if(voteState.equals("1")){
                    int upvotes = rootViewModel.currentNode.getUpvotes()+1;
                    rootViewModel.currentNode.setUpvotes(upvotes);
                    rootViewModel.updateUpvoteNumber(upvotes);
                    rootViewModel.setCreatorUpvotes(upvotes);
                    rootViewModel.currentNode.setUpvoted(true);
                    rootViewModel.updateUpvoteStatus(true);
                    binding.contentLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_liked));
                }else{
                    int upvotes = rootViewModel.currentNode.getUpvotes()-1;
                    rootViewModel.currentNode.setUpvotes(upvotes);
                    rootViewModel.updateUpvoteNumber(upvotes);
                    rootViewModel.setCreatorUpvotes(upvotes);
                    rootViewModel.currentNode.setUpvoted(false);
                    rootViewModel.updateUpvoteStatus(false);
                    binding.contentLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_like));
                }
            }
            @Override
            public void error() {
            }
            @Override
            public void failure(JSONObject responseObject) {
            }
        });
    }

    /**
     * Opens the full story editor only for the current node's creator. Other users get no
     * response. The extras mirror updateNewStoryFragment, plus the update flag and the node level.
     */
    public void onPostStoryActivity() {
        if(rootViewModel.currentNode.getCreatorId().equals(userId)) {
            // Start post story activity
            Intent intent = new Intent(this, PostStoryActivity.class);
            intent.putExtra(getString(R.string.content_storyId), rootViewModel.currentNode.getStoryId());
            intent.putExtra(getString(R.string.nodeId), rootViewModel.currentNode.getNodeId());
            intent.putExtra(getString(R.string.text), rootViewModel.currentNode.getText());
            intent.putExtra(getString(R.string.title), rootViewModel.currentStory.getTitle());
            intent.putExtra(getString(R.string.content_update), true);
            intent.putExtra(getString(R.string.level), rootViewModel.currentNode.getLevel());
            startActivity(intent);
        }
    }

    /**
     * Only the login gate is performed here. A logged-in user gets no further action.
     */
    public void onClickAIMatch(View view) {
        if(!isLogin()){
            gotoLogin();
            return;
        }
    }
    public void onClickAtButton(View view){
        if(!isLogin()){
            gotoLogin();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), AtPeopleActivity.class);
        intent.putExtra("nodeId",rootViewModel.currentNode.getNodeId());
        startActivity(intent);
    }
    /**
     * The share panel stays visible until a short tap on the screen, handled in onTouchEvent,
     * hides it again.
     */
    public void onClickShareButton(View view) {
        showShareView();
    }
    /**
     * Each share target passes the current node id to the matching share method inherited from
     * ShareContentToPeople.
     */
    public void onClickWx(View view) {
        shareWx(rootViewModel.currentNode.getNodeId());
    }
    public void onClickWxMini(View view) {
        shareWxMini(rootViewModel.currentNode.getNodeId());
    }
    public void onClickWxFriends(View view) {
        shareWxFriends(rootViewModel.currentNode.getNodeId());
    }
    public void onClickTencent(View view) {
        shareToQQ(rootViewModel.currentNode.getNodeId());
    }
    public void onClickQzone(View view) {
        shareToQZone(rootViewModel.currentNode.getNodeId());
    }
    public void onClickWeibo(View view) {
        shareToWeibo(rootViewModel.currentNode.getNodeId());
    }
    public void showShareView(){
        binding.contentShareView.setVisibility(View.VISIBLE);
    }

    @NonNull
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type. A null type yields the time alone,
        // so two calls in different milliseconds never give the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds a 150×150 PNG thumbnail of launch_image. Each bitmap is recycled as soon as it has
     * been used, and the byte array is taken before the stream is closed. The quality value 100
     * has no effect for PNG, which is lossless.
     */
    private byte[] getThumb() {
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launch_image);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(srcBitmap, THUMB_SIZE, THUMB_SIZE, true);
        srcBitmap.recycle();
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
    public void onClickSearch(View view){
        startActivity(new Intent(getApplicationContext(), SearchStoryAndPeopleActivity.class));
    }
    /**
     * Shifts the content container down 110 dp, converted to pixels, to expose the task area.
     * Unlike swipeTopToBottom, it changes neither the arrows nor showTask.
     */
    public void swipeDownRootView(){
        binding.constraintLayout2.setTranslationY(MathUtils.convertDpToPx(context, 110));
    }
    public void swipeUpRootView(){
        binding.constraintLayout2.setTranslationY(0);
    }
    /**
     * Unlike showTaskView, this requires login and hands the task dialog the isAllChecked value
     * from the last task badge response.
     */
    public void onClickTask(View view){
        if(!isLogin()){
            gotoLogin();return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        bundle.putString("token",token);
        TaskFragment taskFragment = new TaskFragment();
        taskFragment.isAllChecked = isAllChecked;
        taskFragment.setCallBack(this);
        taskFragment.setArguments(bundle);
        taskFragment.show(fm, "dialog");
    }
    /**
     * Labels the feedback session with the user's name and id joined by "-".
     */
    public void onClickFeedback(View view){
        FeedbackAPI.setUserNick(rootViewModel.getUserName(userId)+"-"+userId);
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     *  task call back methord
     *
     */
    @Override
    public void taskShowGuideViewFromAction(final int action) {
        swipeUpRootView();
        taskGuideView.showGuideViewWithAction(action);
    }

    @Override
    public void toWriteMatchNode(final int level, final String storyId, final String parentId) {
        presentToStoryActivity(level,storyId,parentId);
    }

    @Override
    public void toCompleteNewTask(final int action) {
        // Hides the guide, then performs the action the guide pointed at. 1 is follow the creator,
        // 2 is follow the story, 3 is vote, 4 is new story, 5 is new node and 6 is share. Any
        // other value only hides the guide.
        binding.taskGuideView.setVisibility(View.INVISIBLE);
        switch (action) {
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
                postNewStoryFragment();
                break;
            case 5:
                postNewNodeFragment();
                break;
            case 6:
                showShareView();
                break;
        }
    }

    //任务
    public void pullTopToBottom(View view) {

        // Toggles the task panel based on showTask.
        if(showTask){

            swipeBottomToTop();
        }else{

            swipeTopToBottom();
        }
    }
    /**
     * Opens the task dialog without a login check and without setting isAllChecked. It is reached
     * from the task notification event.
     */
    public void showTaskView(){
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        bundle.putString("token",token);
        TaskFragment taskFragment = new TaskFragment();
        taskFragment.setCallBack(this);
        taskFragment.setArguments(bundle);
        taskFragment.show(fm, "dialog");
    }

    /**
     * Joins the socket room named after the current story id. The subscription is updated only
     * when the reply's status is "success", but the chat screen opens on any successful callback.
     * A failed join does nothing.
     */
    public void onClickEnterChatRoom(View view) {
        if (!isLogin()) {
            gotoLogin();return;
        }
        JSONObject roomData = new JSONObject();
        try {
            roomData.put("roomId", rootViewModel.currentStory.getStoryId());
            roomData.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PizaiyangSocketManager.joinRoom(roomData, new PizaiyangSocketManager.OnEventListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if(data.optString("status").equals("success")) {
                    ChatUtil.shareInstance().updateSubscription(data);
                }
                Intent intent = new Intent(getApplicationContext(), ChatMessageListActivity.class);
                intent.putExtra(getString(R.string.login_token), token);
                intent.putExtra(getString(R.string.login_userId), userId);
                intent.putExtra(getString(R.string.room_id), rootViewModel.currentStory.getStoryId());
                intent.putExtra(getString(R.string.chat_type), getString(R.string.story));
                startActivity(intent);
            }
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void updateNodeStory(Node node) {
    }
    @Override
    public void navigateToNewNode() {
        //进入新编辑的节点
        navigateToNode();
    }

    /**
     * Clears showTask and debounces navigation. A call less than 1000 ms after the last accepted
     * one is only logged, and lastClickTime is not moved; for example, accepted at 4500 then
     * called at 5000 gives a 500 ms gap and is ignored. The node screen opens at level 2, with the
     * current story and node as parent, and uses a custom open and slide-up transition.
     */
    private void navigateToNode() {
        showTask = false;
        currentClickTime = System.currentTimeMillis();
        if(currentClickTime != lastClickTime && (currentClickTime-lastClickTime) < 1000){
            Log.d("times","navigateToNode: "+111);
        }else{
            lastClickTime = currentClickTime;
            try {
                Intent intent = new Intent(getApplicationContext(), NodeActivity.class);
                intent.putExtra(getString(R.string.login_token), token);
                intent.putExtra(getString(R.string.login_userId), userId);
                intent.putExtra(getString(R.string.level), 2);
                intent.putExtra(getString(R.string.content_storyId), rootViewModel.currentStory.getStoryId());
                intent.putExtra(getString(R.string.content_parentId), rootViewModel.currentNode.getNodeId());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_up_out);
            }catch (Exception e){}
        }
    }

    @Override
    public void updateEditerStory(String editTitle, String editContent) {
        // Applies the edited title and content from the story dialog directly to the text views,
        // styled by ChatUtil.
        binding.contentContentText.setText(ChatUtil.shareInstance().getContentSpannableString(editContent));
        binding.contentTitleText.setText(ChatUtil.shareInstance().getTitleSpannableString(editTitle));
    }

    /**
     * Shows the follow button only when the user does not yet follow the creator and is not the
     * creator. The current id is reread from preferences first.
     */
    private void setFollowingStatus(Boolean isFollowing){
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        if(!isFollowing && !userId.equals(rootViewModel.currentNode.getCreatorId())) {
            binding.contentFollowingButton.setVisibility(View.VISIBLE);
            binding.contentFollowingButtonClickView.setVisibility(View.VISIBLE);
        }else{
            binding.contentFollowingButton.setVisibility(View.INVISIBLE);
            binding.contentFollowingButtonClickView.setVisibility(View.INVISIBLE);
        }
    }

    private void setFollowStoryStatus(Boolean isFollowingStory){
        if(isFollowingStory) {
            binding.contentFollowingStory.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_followed_story));
        }else{
            binding.contentFollowingStory.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_follow_story));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                // swipe horizontal?
                if(Math.abs(deltaX) > Math.abs(deltaY)) {
                    // A short horizontal movement is not consumed and is not treated as a tap. Tap
                    // handling only happens in the vertical branch below.
                    if(Math.abs(deltaX) > 100) {
                        // left or right
                        if(deltaX < 0) {
                            if(canSwipeLeftToRight)
                                onClickPrevious(new View(context));
                            return true;
                        }
                        if(deltaX > 0) {
                            if(canSwipeRightToLeft)
                                onClickNext(new View(context));
                            return true;
                        }
                    } else {
                        return false; // We don't consume the event
                    }
                    // swipe vertical?
                } else {
                    if(Math.abs(deltaY) > 100) {
                        // top or down
                        if(deltaY < 0) {
                            if(canSwipeTopToBottom) {
                                swipeDownRootView();
                                showTask = true;
                                swipeTopToBottom();
                            }
                            return true;
                        }
                        // An upward swipe closes the task panel if it is open, and otherwise opens
                        // the node screen. This path returns false when the swipe is allowed.
                        if(deltaY > 0) {
                            if(canSwipeBottomToTop){
                                if(showTask){
                                    showTask = false;
                                    swipeUpRootView();
                                    swipeBottomToTop();
                                }else{
                                    navigateToNode();
                                }
                                return false;
                            }
                            return true;

                        }
                    } else {
                        // Movement of 100 px or less on both axes is treated as a tap, including a
                        // zero movement, which falls here through the tie rule. It opens the edit
                        // dialog when the current user created the node and always hides the share
                        // panel.
                        String userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
                        if(rootViewModel.currentNode != null && rootViewModel.currentNode.getCreatorId().equals(userId)){
                            updateNewStoryFragment();
                        }
                        binding.contentShareView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                }
                return false;
        }

        return super.onTouchEvent(event);
    }
    /**
     * Opens the task panel. It moves the content down 110 dp, swaps the pull-down arrow for the
     * pull-up arrow and sets showTask.
     */
    public void swipeTopToBottom(){
        binding.constraintLayout2.setTranslationY(MathUtils.convertDpToPx(context, 110));
        binding.taskPullDownArrow.setVisibility(View.INVISIBLE);
        binding.taskPullUpArrow.setVisibility(View.VISIBLE);
        showTask = true;
    }
    /**
     * Reverses swipeTopToBottom, restoring the arrows and the content's original offset.
     */
    public void swipeBottomToTop(){
        showTask = false;
        binding.taskPullDownArrow.setVisibility(View.VISIBLE);
        binding.taskPullUpArrow.setVisibility(View.INVISIBLE);
        binding.constraintLayout2.setTranslationY(0);
    }

    /**
     * Shows the refresh label for the side that was loaded. LEFTSTORIES uses the left label with
     * negative width offsets, and any other sign uses the right label with positive offsets. A 500
     * ms decelerating slide of one label width runs first. When it ends, an accelerating slide
     * over the same range is posted 600 ms later, and the label is hidden once that second slide
     * finishes, about 1.6 s after the start.
     */
    private void refreshAnimation(int sign) {


        if(sign == LEFTSTORIES){
            Animation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -binding.rootLeftRefreshAnimationTextView.getMeasuredWidth(),
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    binding.rootLeftRefreshAnimationTextView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation outToLeftAnimation =  new TranslateAnimation(
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, -binding.rootLeftRefreshAnimationTextView.getMeasuredWidth(),
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                    outToLeftAnimation.setDuration(500);
                    outToLeftAnimation.setInterpolator(new AccelerateInterpolator());
                    outToLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            binding.rootLeftRefreshAnimationTextView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    Handler mainHandler = new Handler();
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            binding.rootLeftRefreshAnimationTextView.startAnimation(outToLeftAnimation);
                        }
                    };
                    mainHandler.postDelayed(myRunnable, 600);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            binding.rootLeftRefreshAnimationTextView.startAnimation(animation);
        }else{
            Animation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, binding.rootRightRefreshAnimationTextView.getMeasuredWidth(),
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    binding.rootRightRefreshAnimationTextView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation outToRightAnimation =  new TranslateAnimation(
                            Animation.ABSOLUTE, 0f,
                            Animation.ABSOLUTE, binding.rootRightRefreshAnimationTextView.getMeasuredWidth(),
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                    outToRightAnimation.setDuration(500);
                    outToRightAnimation.setInterpolator(new AccelerateInterpolator());
                    outToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            binding.rootRightRefreshAnimationTextView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Handler mainHandler = new Handler();
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                           binding.rootRightRefreshAnimationTextView.startAnimation(outToRightAnimation);
                        }
                    };
                    mainHandler.postDelayed(myRunnable, 600);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
           binding.rootRightRefreshAnimationTextView.startAnimation(animation);
        }
    }



    /**
     * Combines a zero-length shift of −screenWidth, which holds its end value, with a 500 ms shift
     * of +screenWidth. Their sum moves the view from one screen width left of its place back to
     * its place. For example, with 1080 px it goes from −1080 to 0.
     */
    private void moveToRightAnimation(View view){
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, screenWidth*(-1),
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        translate.setDuration(0);

        TranslateAnimation contentIn = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, screenWidth,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        contentIn.setDuration(ANIMATION_DELAY);

        animationSet.addAnimation(translate);
        animationSet.addAnimation(contentIn);
        view.startAnimation(animationSet);
    }
    /**
     * Same as moveToRightAnimation with the signs swapped, so the view enters from one screen
     * width to the right.
     */
    private void moveToLeftAnimation(View view){
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, screenWidth,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        translate.setDuration(0);

        TranslateAnimation contentIn = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, screenWidth*(-1),
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        contentIn.setDuration(ANIMATION_DELAY);

        animationSet.addAnimation(translate);
        animationSet.addAnimation(contentIn);
        view.startAnimation(animationSet);
    }

    /**
     * Does nothing until the view model has a valid current node. Logged-in users get their own
     * avatar and the stored follow states. Logged-out users get the default avatar and follow
     * states reset to false. The like icon and the creator avatar are then refreshed.
     */
    private void updateUI() {
        if(!rootViewModel.isValidCurrentNode()){return;}

        //若果登录了
        if(isLogin()){
            updateUserImage(userId,binding.contentUserImage);
            Boolean followed = rootViewModel.getFollowed(rootViewModel.getCurrentStoryCreatorId());
            setFollowingStatus(followed);
            setFollowStoryStatus(rootViewModel.getIsFollowingStory(rootViewModel.currentStory.getStoryId()));
        }else{
            binding.contentUserImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_default_profile));
            setFollowingStatus(false);
            setFollowStoryStatus(false);
        }
        if(rootViewModel.currentNode.isUpvoted()) {
            binding.contentLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_liked));
        }else{
            binding.contentLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_like));
        }
        updateUserImage(rootViewModel.getCurrentStoryCreatorId(),binding.contentProfileImage);

        // Arrows and gestures follow the story position. With 0 or 1 stories only the down arrow
        // shows. In a longer list, the left arrow shows when index > 0 and the right arrow when
        // index < size−1; for example, size 5 and index 4 shows left and down only. Swipes past
        // either end stay enabled so onClickPrevious and onClickNext can fetch more. Index −1
        // hides all arrows and returns before the content views are made visible.
        if(rootViewModel.getStoriesSize() == 0){
            showArrowImageView(false,false,true);
            enableSwipeGestures(true,true,false,true);
        }else if(rootViewModel.getStoriesSize() == 1){
            showArrowImageView(false,false,true);
            enableSwipeGestures(true,true,true,true);
        }else{
            int index = rootViewModel.getStoryIndex();
            if(index == -1){
                showArrowImageView(false,false,false);
                enableSwipeGestures(true,true,false,true);
                return;
            }else if(index > 0 && index < (rootViewModel.getStoriesSize()-1)){
                showArrowImageView(true,true,true);
                enableSwipeGestures(true,true,true,true);
            }else if(index == (rootViewModel.getStoriesSize()-1)){
                showArrowImageView(true,false,true);
                enableSwipeGestures(true,true,true,true);
            }else if(index == 0){
                showArrowImageView(false,true,true);
                enableSwipeGestures(true,true,true,true);
            }else{
                showArrowImageView(false,false,false);
                enableSwipeGestures(false,false,false,true);
            }
        }
        showInformationDisplayUI(true);
    }


    /**
     * Sets one visibility on all story text, icon and creator views at once.
     */
    private void showInformationDisplayUI(Boolean showUI){
        int visibility = showUI?View.VISIBLE : View.INVISIBLE;

        binding.contentTitle.setVisibility(visibility);
        binding.contentFire.setVisibility(visibility);
        binding.contentPopularityText.setVisibility(visibility);
        binding.contentTitleText.setVisibility(visibility);
        binding.contentContentText.setVisibility(visibility);
        binding.contentLikeIcon.setVisibility(visibility);
        binding.contentLikeUpvotes.setVisibility(visibility);
        binding.contentShareIcon.setVisibility(visibility);

        binding.contentProfileImage.setVisibility(visibility);
        binding.contentCreatorUsername.setVisibility(visibility);
        binding.contentFollowingStory.setVisibility(visibility);
        binding.contentAtIcon.setVisibility(visibility);
    }

    private void showArrowImageView(Boolean left,Boolean right, Boolean down){
        int leftVisibility = left?View.VISIBLE : View.INVISIBLE;
        int rightVisibility = right?View.VISIBLE : View.INVISIBLE;
        int downVisibility = down?View.VISIBLE : View.INVISIBLE;
        binding.leftArrowImageView.setVisibility(leftVisibility);
        binding.rightArrowImageView.setVisibility(rightVisibility);
        binding.downArrowImageView.setVisibility(downVisibility);
    }
    /**
     * The argument order matters, and it differs from the field declaration order: right-to-left,
     * left-to-right, bottom-to-top, top-to-bottom. For example, (false, false, true, false) allows
     * only the swipe up into the node screen.
     */
    private void enableSwipeGestures(Boolean rightToLeft,Boolean leftToRight, Boolean bottomToTop,Boolean topToBottom) {

        this.canSwipeRightToLeft = rightToLeft;
        this.canSwipeLeftToRight = leftToRight;
        this.canSwipeBottomToTop = bottomToTop;
        this.canSwipeTopToBottom = topToBottom;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==CREATENEWSTORY) {
            postNewStoryFragment();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber that onCreate registered, so EventBus drops its reference to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Compares the installed versionCode with the server's. A missing versionCode reads as 0 and
     * never triggers an update. For example, installed 12 and server 13 starts the update with the
     * download URL, name, size and description from the response.
     */
    public void lookVersionUpdate(){
        String url = getString(R.string.server_url) + getString(R.string.app_update_url);
        PizaiyangAndroidNetworking.getInstance().get(url, null, this, new RequestBlock() {

            @Override
            public void success(JSONObject responseObject) {
                try {
                    JSONObject data = responseObject.getJSONObject("data");
                    int versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    int updateVersionCode = data.optInt("versionCode");
                    if(versionCode < updateVersionCode){
                        String downloadUrl = data.optString("updateUrl");
                        String versionName = data.optString("versionName");
                        String size = data.optString("updateSize");
                        String updateDescription = data.optString("updateDescription");
                        PizaiyangAndroidNetworking.getInstance().startUpdate(RootActivity.this,downloadUrl,updateVersionCode,versionName,size,updateDescription);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) { e.printStackTrace();
                }
            }
            @Override
            public void error() {
            }
            @Override
            public void failure(JSONObject responseObject) {
            }

        });

    }

    public void onClickHotRank(View view) {
    }

    /**
     * Static, so the task holds no reference to the activity. doInBackground runs a blocking GET
     * on urls[0] off the main thread and returns the body as a string, or null if the call throws
     * an IOException.
     */
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client = new OkHttpClient();
        protected String doInBackground(String... urls) {

            Request request = new Request.Builder()
                    .url(urls[0])
                    .build();
            String responseBody = null;
            try {
                Response response = client.newCall(request).execute();

                responseBody = response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseBody;
        }
    }
}
