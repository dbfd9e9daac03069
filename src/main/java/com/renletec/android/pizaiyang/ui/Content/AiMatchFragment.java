/*
 * Shows a full-screen matching dialog. A tap on the match button posts token, userId and nodeId to
 * the server's match endpoint and turns each entry of the reply's matchedUsers into a
 * MatchListModel. It then shows their names one at a time on a label, 100 ms apart, and afterwards
 * lists them through MatchListAdapter. The three ids come from the fragment arguments read in
 * onCreate and are reused for the chat screen. A caller may instead pass a ready list with
 * showMatchList, and onResume then shows that list straight away. The list adapter calls back into
 * gotoDirectChat, which asks the socket manager for a direct-message room and opens
 * ChatMessageListActivity on it.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiMatchFragment extends DialogFragment implements MatchListAdapter.CallBack {

    private OkHttpClient client = new OkHttpClient();
    private TextView textView;
    private TextView matchButton;
    private TextView matchClose;
    private ImageView matchCloseImageView;
    private ImageView matchSideImageView;
    private RecyclerView listView;
    private MatchListAdapter mAdapter;
    private ConstraintLayout matchLayout;
    private ConstraintLayout mainLayout;
    private ConstraintLayout linearList;
    private LinearLayout matchLabelLayout;
    private TextView matchLabel;
    private String token;
    private String userId;
    private String nodeId;

    /**
     * Index into listArray of the next name that showNextMatchName puts on the label; it is
     * advanced on every run, including the run that finds the end of the list.
     */
    private int indexMatch = 0;
    /**
     * Starts true so the first tap on the match button sends a request. The tap turns it off, so
     * taps before the reply send nothing more; a reply with isBonusEnough true or a failure turns
     * it on again, and one with isBonusEnough false leaves it off, so later taps do nothing.
     */
    private Boolean isDefaultBonusEnough = true;
    private Handler handler = new Handler();
    /**
     * Filled by successful match replies, or replaced by the list given to showMatchList; the
     * adapter is handed this same list reference.
     */
    private List<MatchListModel> listArray = new ArrayList<>();
    /**
     * When true, onResume skips the match panel and shows the list at once; set only through
     * showMatchList or directly, since it is public.
     */
    public boolean isShowMatchList = false;

    @Override
    public void onResume() {
        super.onResume();
        // Views are bound in onViewCreated, which the fragment lifecycle runs before onResume, so
        // the fields touched here are already set.
        if (isShowMatchList) {
            matchLayout.setVisibility(View.INVISIBLE);
            linearList.setVisibility(View.VISIBLE);
            matchCloseImageView.setVisibility(View.VISIBLE);
            matchSideImageView.setVisibility(View.VISIBLE);
            // Same end state as the stop handler below, but reached without the name animation.
            mAdapter.setItems(listArray);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            token = getArguments().getString("token");
            nodeId = getArguments().getString("nodeId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_match, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A window feature must be requested before the dialog gets its content view, which
        // DialogFragment sets inside super.onActivityCreated, so this call has to come first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        // set dialog fullscreen
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = getView().findViewById(R.id.main_layout);
        linearList = getView().findViewById(R.id.linear_list);
        listView = getView().findViewById(R.id.match_recycler_view);
        textView = getView().findViewById(R.id.ai_match_tip);
        textView.setText(getString(R.string.task_view_tip));
        matchButton = getView().findViewById(R.id.match_button);
        matchClose = getView().findViewById(R.id.match_close);
        matchCloseImageView = getView().findViewById(R.id.match_list_close);
        matchSideImageView = getView().findViewById(R.id.match_list_side);
        matchLayout = getView().findViewById(R.id.ai_match_view);
        matchLabelLayout = getView().findViewById(R.id.match_label_view);
        matchLabel = getView().findViewById(R.id.match_label);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(true);
        // The activity is the adapter's context for loading avatars and starting ProfileActivity,
        // and this fragment receives its chat-button callbacks.
        mAdapter = new MatchListAdapter(getActivity(), this);
        listView.setAdapter(mAdapter);
        // Listeners are attached only after every view above has been looked up, because they
        // refer to those fields.
        addObserver();
    }

    public void addObserver() {
        matchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the request goes out, so repeated taps while the
                // request is pending send nothing more.
                if (isDefaultBonusEnough) {
                    isDefaultBonusEnough = false;
                    loadMatches(nodeId);
                }
            }
        });

        matchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch on the match panel as handled, so it is not
                // passed up to a parent view such as one with a dismissing click listener.
                return true;
            }
        });

        // Tapping the outer layout, the text close control or the close icon on the list all
        // dismiss the dialog in the same way.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        matchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        matchCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadMatches(String matchNodeId) {
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("userId", userId)
                .add("nodeId", matchNodeId)
                .build();

        // The endpoint URL is the server_url resource followed by the ai_match_people_url
        // resource; the reply is handled in one of the three RequestBlock callbacks.
        PizaiyangAndroidNetworking.getInstance().post(getString(R.string.server_url) + getString(R.string.ai_match_people_url), requestBody, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject object) {
                JSONObject data = object.optJSONObject("data");
                // optBoolean returns false when the key is missing or not a boolean, so such a
                // reply takes the else branch.
                boolean isBonusEnough = data.optBoolean("isBonusEnough");
                if (isBonusEnough) {
                    isDefaultBonusEnough = true;
                    JSONArray matchedUsers = data.optJSONArray("matchedUsers");
                    // New entries are appended after anything already in listArray.
                    for (int i = 0; i < matchedUsers.length(); i++) {
                        try {
                            // An entry that cannot be read raises a JSONException that is logged,
                            // and the loop goes on with the next index.
                            JSONObject matchedUser = (JSONObject) matchedUsers.get(i);
                            JSONObject user = matchedUser.optJSONObject("user");
                            // optString gives an empty string for a missing key; arguments follow
                            // the constructor order headUrl, name, pid, userId.
                            MatchListModel item = new MatchListModel(
                                    user.optString("imgUrl"),
                                    user.optString("username"),
                                    user.optString("pid"),
                                    user.optString("userId"));
                            listArray.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Starts the name sequence only after every entry has been added, since the
                    // runnable reads listArray by index.
                    toastMatchPeople();
                } else {
                    String message = data.optString("message");
                    // The server's message replaces the tip text, and the button gets a fixed new
                    // label.
                    textView.setText(message);
                    matchButton.setText("去做任务");
                    isDefaultBonusEnough = false;
                }
            }

            @Override
            public void failure(JSONObject object) {
                isDefaultBonusEnough = true;
            }

            @Override
            public void error() {
                isDefaultBonusEnough = true;
            }
        });
    }

    public void toastMatchPeople() {
        matchLayout.setVisibility(View.INVISIBLE);
        matchLabelLayout.setVisibility(View.VISIBLE);
        // A delay of 0 still queues the runnable, so the first name appears on a later pass of the
        // handler's message loop, not inside this call.
        handler.postDelayed(showNextMatchName, 0);
    }

    /**
     * Stores the caller's list itself, not a copy, and the flag; nothing is shown until the next
     * onResume reads them.
     */
    public void showMatchList(List<MatchListModel> listArray, boolean isShowMatchList) {
        this.listArray = listArray;
        this.isShowMatchList = isShowMatchList;
    }

    /**
     * With three matches, runs at about 0, 100 and 200 ms show names 0 to 2. The run at 300 ms
     * finds index 3 and sends the stop message, but still advances the index and reposts itself;
     * the stop handler then removes that pending run. With an empty list, the first run already
     * sends the stop message.
     */
    Runnable showNextMatchName = new Runnable() {

        public void run() {
            if (indexMatch >= listArray.size()) {
                Message message = new Message();
                message.what = 1;
                handlerStop.sendMessage(message);
            } else {
                MatchListModel model = listArray.get(indexMatch);
                matchLabel.setText("正在智能匹配 " + model.name);
            }
            indexMatch++;
            handler.postDelayed(this, 100);
        }
    };

    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 is the only message acted on; it hides the name label and shows the list with
            // its close and side icons.
            if (msg.what == 1) {
                handler.removeCallbacks(showNextMatchName);
                matchLabelLayout.setVisibility(View.INVISIBLE);
                linearList.setVisibility(View.VISIBLE);
                matchCloseImageView.setVisibility(View.VISIBLE);
                matchSideImageView.setVisibility(View.VISIBLE);
                // The adapter gets the same list reference and rebinds all rows.
                mAdapter.setItems(listArray);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void gotoDirectChat(MatchListModel model) {
        // The room request names the tapped user as targetId and the current user as userId.
        JSONObject object = new JSONObject();
        try {
            object.put("targetId", model.userId);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PizaiyangSocketManager.createDirectMessageRoom(object, new PizaiyangSocketManager.OnEventListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // Only a reply whose status is exactly "success" opens the chat; any other status
                // does nothing.
                if (object.optString("status").equals("success")) {
                    // The subscription store is updated from the reply before the chat screen
                    // opens.
                    ChatUtil.shareInstance().updateSubscription(object);
                    // The room id is read from data.subscription.roomId in the reply; extras use
                    // string resources as keys, and the chat type is set to the direct value.
                    String roomId = object.optJSONObject("data").optJSONObject("subscription").optString("roomId");
                    Intent intent = new Intent(getContext(), ChatMessageListActivity.class);
                    intent.putExtra(getString(R.string.login_token), token);
                    intent.putExtra(getString(R.string.login_userId), userId);
                    intent.putExtra(getString(R.string.room_id), roomId);
                    intent.putExtra(getString(R.string.chat_type), getString(R.string.direct));
                    startActivity(intent);
                }
            }
            @Override
            public void onFailure(Exception error) {
            }
        });
    }
}
