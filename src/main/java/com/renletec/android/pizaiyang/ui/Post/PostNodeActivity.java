/*
 * Screen for writing a new story node or editing an existing one. onCreate reads the stored
 * credentials and the Intent extras, then binds activity_post_node to a PostNodeViewModel that
 * holds the text. The done button is enabled only while the text is 1 to 80 characters long.
 * Tapping done, or the send key on the keyboard, either posts a new node and joins the story's
 * chat room, or posts an update when the content_update extra is true. A successful request
 * returns a Node under the "node" extra with result code 2 and closes the screen; a failed one
 * lets the user try again.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityPostNodeBinding;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Post.PostNodeViewModel;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNodeActivity extends ParentActivity{

    private ActivityPostNodeBinding binding;
    private PostNodeViewModel postNodeViewModel;

    private Context context;

    /**
     * The node's floor, taken from the level extra; it defaults to 2 when the extra is missing.
     */
    private int level;
    private String text;

    private String storyId;
    private String parentId;

    /**
     * Sent only by updateScriptNode; parentId is used for new nodes and for the Node returned
     * after an update.
     */
    private String nodeId;

    /**
     * These private fields hide the public fields of the same names in ParentActivity and are
     * filled once in onCreate.
     */
    private String userId;
    private String token;

    private Boolean isUpdateStory;
    private SharedPreferences pref;

    private OkHttpClient client = new OkHttpClient();
    /**
     * True while no request is in flight; cleared on tap and set back only on error or failure.
     */
    private Boolean isExcutePostDone = true;
    private Handler handler = new Handler();
    /**
     * Mirrors the done button's enabled state, for use by the keyboard send action.
     */
    private Boolean canSend = false;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        pref = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), MODE_PRIVATE);

        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));

        final Intent intent = getIntent();
        level = intent.getIntExtra(getString(R.string.level), 2);
        storyId = intent.getStringExtra(context.getString(R.string.content_storyId));
        parentId = intent.getStringExtra(context.getString(R.string.content_parentId));
        nodeId = intent.getStringExtra(context.getString(R.string.nodeId));
        isUpdateStory = intent.getBooleanExtra(context.getString(R.string.content_update), false);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_post_node);
        postNodeViewModel = ViewModelProviders.of(this).get(PostNodeViewModel.class);
        binding.setPostNodeViewModel(postNodeViewModel);
        // Starts disabled; only the TextWatcher added in onListener enables it.
        binding.postNodeDoneButton.setEnabled(false);
        binding.levelText.setText(String.valueOf(level)+"楼");
        if (isUpdateStory){
            // An update launch must carry the text extra; without it, getStringExtra returns null
            // and the toString call throws.
            text = intent.getStringExtra(context.getString(R.string.text)).toString();
            postNodeViewModel.setContentText(text);
        }

        onListener();
    }

    public void onPostDismissButtonClick(View view){
        finishActivity();
    }

    private void finishActivity(){
        finish();
        overridePendingTransition(R.anim.activity_up_in,R.anim.activity_down_out);
    }

    public void onPostDoneButtonClick(View view){
        // A second tap is ignored while a request is on its way. The flag is set again when the
        // server refuses or fails the request; a success closes the screen.
        if(isExcutePostDone) {
            isExcutePostDone = false;
            if (!isUpdateStory){
                sendPostRequest(getString(R.string.server_url) +
                        getString(R.string.add_script_node_new_url));
                // Called right after the post is started rather than from its success callback, so
                // the join does not depend on the post's outcome.
                enterChatRoom();
            } else {
                updateScriptNode(getString(R.string.server_url) +
                        getString(R.string.update_script_tree_node_url));
            }
        }
    }

    /**
     * Join the story's chat room.
     */
    public void enterChatRoom() {
        JSONObject roomJson = new JSONObject();
        try {
            roomJson.put("roomId", storyId);
            roomJson.put("userId", userId);
        } catch (JSONException ex) {
            // The exception is only printed, and the join still goes out with whatever keys were
            // already put.
            ex.printStackTrace();
        }

        PizaiyangSocketManager.joinRoom(roomJson, new PizaiyangSocketManager.OnEventListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only a "success" status updates the subscription; other replies and failures are
                // ignored.
                if (data.optString("status").equals("success")) {
                    ChatUtil.shareInstance().updateSubscription(data);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    //发起更新节点请求
    public void updateScriptNode(String url){
        // The update sends nodeId but no creatorId or parentId, unlike sendPostRequest.
        FormBody formBody = new FormBody.Builder()
                .add("level", String.valueOf(level))
                .add("text", postNodeViewModel.getContentText().get())
                .add("storyId", storyId)
                .add("nodeId", nodeId)
                .add("token", token)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, PostNodeActivity.this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                // The returned Node is built locally from parentId, userId and level; the response
                // body is not read.
                Node node = new Node();
                node.setParentId(parentId);
                node.setCreatorId(userId);
                node.setLevel(level);
                Intent intent = new Intent();
                intent.putExtra("node", node);
                // The launching activity receives result code 2 with the "node" extra. This path
                // finishes without the slide-down animation that finishActivity uses.
                setResult(2, intent);
                finish();
            }

            @Override
            public void error() {
                isExcutePostDone = true;
            }

            @Override
            public void failure(JSONObject result) {
                isExcutePostDone = true;
            }
        });
    }

    private void sendPostRequest(String url) {
        FormBody formBody = new FormBody.Builder()
                .add("level", String.valueOf(level))
                .add("text", postNodeViewModel.getContentText().get())
                .add("storyId", storyId)
                .add("token", token)
                .add("creatorId", userId)
                .add("parentId", parentId)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, PostNodeActivity.this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                // The view model parses the response and supplies the inserted Node that goes back
                // to the caller.
                postNodeViewModel.processJSON(result.toString());
                Node node = postNodeViewModel.getInsertNode();

                Intent intent = new Intent();
                intent.putExtra("node", node);
                setResult(2, intent);
                finish();
            }

            @Override
            public void error() {
                isExcutePostDone = true;
            }

            @Override
            public void failure(JSONObject result) {
                isExcutePostDone = true;
            }
        });
    }

    private void onListener() {
        binding.postNewNodeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard action posts only when the text is valid; returning false leaves
                // the action to the editor.
                if (canSend) {
                    onPostDoneButtonClick(binding.postNodeDoneButton);
                    return true;
                }
                else{
                    return false;
                }
            }
        });

        binding.postNewNodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Valid length is 1 to 80 characters, counted by the EditText's length. 81
                // characters or an empty field disables both the button and the send key.
                if (binding.postNewNodeText.length() > 80 || binding.postNewNodeText.length() <= 0) {
                    binding.postNewNodeText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    binding.postNodeDoneButton.setEnabled(false);
                    canSend = false;
                } else {
                    binding.postNewNodeText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    binding.postNodeDoneButton.setEnabled(true);
                    canSend = true;
                }
            }
        });
    }
}
