/*
 * Shows the user's task list from the server in a full-screen dialog, lets the user claim the
 * reward for a task, and passes taps on other tasks to the host. onCreate reads userId and token
 * from the arguments, and onViewCreated binds the views and adapter before loading page 0. Each
 * loaded task is added to the fragment's own list, which is then handed to the adapter. itemClick
 * uses a button's tag as a list position: it either posts a claim through receiveReward or
 * dismisses the dialog and calls the host callback. A successful claim replaces the entry,
 * refreshes the red-dot count and background, and plays the falling animation.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.util.FallingBonus.FallObject;
import com.renletec.android.pizaiyang.util.FallingBonus.FallingView;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must call setCallBack before the user can tap an unfinished task, because itemClick
 * calls mCallback without checking it.
 */
@SuppressLint("ValidFragment")
public class TaskFragment extends DialogFragment implements TaskAdapter.Callback {

    public boolean isAllChecked;
    /**
     * Page index sent with the task request; it starts at 0 and only updateList advances it.
     */
    private int index = 0;
    //当前请求数据List
    private List<TaskListModel> list = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();

    //初始化的时候需要
    private String userId;
    private String token;
    //交互方法回调
    private Callback mCallback;
    //下落物品相关
    private FallingView taskFallingView;
    private int currentIndex = 0;


    private int fallObjectNums = 0;
    //model
    private RootViewModel rootViewModel;
    private ConstraintLayout mainConstraint;
    private LinearLayout taskListLayout;
    private RecyclerView mRecyclerView;
    private TaskAdapter mAdapter;

    @SuppressLint("ValidFragment")
    public TaskFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The feature must be requested before super.onActivityCreated, because DialogFragment
        // sets the dialog's content view there and window features can't be requested after
        // content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // A transparent window at full size lets the fragment's own layout fill the screen, so
        // taps outside the panel land on the task_fragment root.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId and token stay null and are sent as null in later requests.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            token = getArguments().getString("token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        return view;
    }


    /**
     * mainConstraint is bound in onViewCreated, which runs before onResume.
     */
    public void onResume() {
        super.onResume();
        // isAllChecked is set from outside before the dialog shows and picks the starting
        // background. Later claims update it from the red-dot count.
        if (isAllChecked) {
            this.mainConstraint.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_task_background_finished));
        } else {
            this.mainConstraint.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_task_background_unfinished));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootViewModel = ViewModelProviders.of(this).get(RootViewModel.class);
        this.taskListLayout = getView().findViewById(R.id.task_list_layout);
        this.mainConstraint = getView().findViewById(R.id.task_constaint);
        this.taskFallingView = getView().findViewById(R.id.task_fall_view);
        this.mRecyclerView = getView().findViewById(R.id.task_recycler_view);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.mRecyclerView.setHasFixedSize(true);
        // The adapter starts with no items until the first response arrives; passing this
        // registers the fragment as its click callback.
        this.mAdapter = new TaskAdapter(null, this, getContext());
        this.mRecyclerView.setAdapter(this.mAdapter);
        // Any tap that reaches the outer root closes the dialog.
        getView().findViewById(R.id.task_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Consuming every touch on the panel keeps taps inside it from reaching the outer root and
        // closing the dialog.
        this.mainConstraint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loadTasks(index);


    }

    private void updateList() {

        // Advances to the next page and hides the panel before loading it. loadTasks adds to list
        // rather than replacing it, so the new page follows the old items.
        this.index++;
        this.mainConstraint.setVisibility(View.INVISIBLE);
        loadTasks(this.index);
    }

    /**
     * 加载任务
     */
    private void loadTasks(final int index) {
        // Each data.tasks[i].task becomes a TaskListModel added to list. On a JSON error, the
        // entries parsed before it stay in list but the adapter is not updated. error and failure
        // leave everything unchanged.
        String url = getString(R.string.server_url) + getString(R.string.content_task_url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("index", String.valueOf(index));
        PizaiyangAndroidNetworking.getInstance().get(url, params, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                try {
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("tasks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = (JSONObject) jsonArray.get(i);
                        JSONObject taskJSON = (JSONObject) json.get("task");
                        TaskListModel task = new TaskListModel(taskJSON);
                        list.add(task);
                    }
                    mAdapter.setItems(list);
                    mAdapter.notifyDataSetChanged();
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
    }


    public void receiveReward(final int index) {
        // The index must be a valid position in list at call time. The entry there is removed
        // again when the response arrives, wherever an earlier claim has moved it.
        final TaskListModel claimed = this.list.get(index);
        FormBody body = new FormBody.Builder()
                .add("taskId", claimed.taskId)
                .add("userId", userId)
                .add("token", token)
                .build();
        String url = getString(R.string.server_url) + getString(R.string.task_bonus_collection_url);
        PizaiyangAndroidNetworking.getInstance().post(url, body, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                // A status of "failure" shows the server's error text and leaves list as it was.
                boolean isFailure = responseObject.optString("status").equals("failure");
                if (isFailure) {
                    String msg = responseObject.optString("error");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = responseObject.optJSONObject("data");
                    JSONObject taskJson = data.optJSONObject("task");
                    TaskListModel task = new TaskListModel(taskJson);
                    list.remove(claimed);
                    //移除后插入task
                    boolean isIn = false;
                    int count;
                    // The updated task goes just before the first entry in state 2, or at the end
                    // if there is none. Example: states [1,0,2,2], claiming the 1 leaves [0,2,2],
                    // and the new task goes in at position 1, giving [0,new,2,2].
                    for (count = 0; count < list.size(); count++) {
                        if (list.get(count).isCollectedState == 2) {
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        list.add(count, task);
                    } else {
                        list.add(task);
                    }
                    // The red-dot request is asynchronous, so the background may change after the
                    // list has been repainted.
                    retrieveUserTaskRedDotNum();
                    fallingBonus();
                    mAdapter.setItems(list);
                    mAdapter.notifyDataSetChanged();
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

    /***
     * 一、任务相关的 ***
     */
    private void retrieveUserTaskRedDotNum() {
        String url = getString(R.string.server_url) + getString(R.string.task_red_dot_num_url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        PizaiyangAndroidNetworking.getInstance().get(url, params, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject responseObject) {
                try {
                    // A positive red-dot count means some tasks are still unclaimed, so the
                    // unfinished background is shown. Zero or less shows the finished one, and
                    // isAllChecked keeps the choice for onResume.
                    isAllChecked = responseObject.getJSONObject("data").getInt("redDotNumber") <= 0;
                    if (!isAllChecked) {
                        mainConstraint.setBackgroundResource(R.drawable.ic_task_background_unfinished);
                    } else {
                        mainConstraint.setBackgroundResource(R.drawable.ic_task_background_finished);
                    }
                    //刷新上面的红点数字
                    EventBus.getDefault().post(new RefreshRedDotNum());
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
    }

    //dialog 内点击响应事件
    @Override
    public void itemClick(View v) {
        // The tag is the adapter position, cast to int. State 1 claims the reward, state 0
        // dismisses and routes to the host, and any other state does nothing.
        int i = (int) v.getTag();
        //判断点击位置按钮的 tag值
        TaskListModel task = this.list.get(i);

        if (task.isCollectedState == 1) {
            //领取
            receiveReward(i);
        } else if (task.isCollectedState == 0) {
            //其他状态
            this.dismiss();
            // Action 7 opens the match node with the task's level, storyId and parentId. Every
            // other action code goes to the guide callback.
            if (task.action == 7) {
                //短歌 跳转经历节点
                mCallback.toWriteMatchNode(task.level, task.storyId, task.parentId);
            } else {
                mCallback.taskShowGuideViewFromAction(task.action);
            }
        }
    }

    /****
     * *下落动画
     */

    public void fallingBonus() {
        // Shows the falling view, clears objects left from an earlier claim, then adds 50 copies
        // of the icon.
        taskFallingView.setVisibility(View.VISIBLE);
        FallObject.Builder builder = new FallObject.Builder(getResources().getDrawable(R.drawable.ic_yang_yang));
        FallObject fallObject = builder
                .setSpeed(120, false)
                .setSize(90, 150, false)
                .setWind(5, true, true)
                .build();
        taskFallingView.clear();
        taskFallingView.addFallObject(fallObject, 50);
    }

    @Override
    public void dismiss() {
        // Emptying list here means the next loadTasks, when the dialog is shown again, starts from
        // nothing instead of adding to stale entries.
        super.dismiss();
        this.list.clear();
    }

    /**
     * dp和像素转换
     */
    public static int px2dip(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive input. At density 2.0, 300
        // px gives 150.5, which becomes 150, and 301 px gives 151.0, which becomes 151.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取view 位置
     */
    public int[] getLocation(View view) {
        // Six values: screen x and y in dp, measured width and height in pixels, then top and left
        // relative to the parent in dp.
        int[] location = new int[6];
        int[] screenPosition = new int[2];
        view.getLocationOnScreen(screenPosition);

        //top & left
        location[0] = px2dip(getContext(), screenPosition[0]);
        location[1] = px2dip(getContext(), screenPosition[1]);
        // Measuring with UNSPECIFIED specs gives the size the view asks for without parent limits,
        // which can differ from its laid-out size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //w & h
        location[2] = view.getMeasuredWidth();
        location[3] = view.getMeasuredHeight();

        location[4] = px2dip(getContext(), view.getTop());
        location[5] = px2dip(getContext(), view.getLeft());

        Log.d("333", "y: " + location[1] + "x: " + location[0] + "top: " + location[5] + "left: " + location[4]);
        return location;

    }

    //引导 callback
    public interface Callback {
        /**
         * Receives the task's action code for any action other than 7, after the dialog is
         * dismissed.
         */
        void taskShowGuideViewFromAction(int action);

        /**
         * Called for action 7, after the dialog is dismissed, with the tapped task's level, story
         * id and parent id.
         */
        void toWriteMatchNode(int level, String storyId, String parentId);
    }

}
