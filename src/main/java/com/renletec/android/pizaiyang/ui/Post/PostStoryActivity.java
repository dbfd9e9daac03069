/*
 * Lets the user write a new story or edit an existing one, then sends it to the server. onCreate
 * reads the login userId and token from shared preferences and, when the intent marks an edit,
 * loads the story and node ids and fills the view model with the old title and text. Two text
 * watchers check both field lengths after every change and keep canSend, the done button and the
 * keyboard send action in step. Posting goes to sendPostRequest for a new story or
 * updateScriptStory for an edit, and the screen closes only on a success callback.
 */
package com.renletec.android.pizaiyang.ui.Post;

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
import com.renletec.android.pizaiyang.databinding.ActivityPostStoryBinding;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Post.PostStoryViewModel;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostStoryActivity extends ParentActivity {
    private SharedPreferences pref;
    private Context context;
    /**
     * Read once in onCreate; when no login is saved, this and token hold the user_not_exist string
     * and are sent in the form as they are.
     */
    private String userId;
    private String token;
    private String title;
    private String text;
    private Boolean isUpdateStory;
    /**
     * storyId and nodeId are set only in edit mode and are read only by updateScriptStory.
     */
    private String storyId;
    private String nodeId;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Matches the done button's enabled state: written by the text watchers and read by the
     * editor-action listeners, so the keyboard send action follows the same length rules as the
     * button.
     */
    private Boolean canSend = false;
    /**
     * Starts true so the first send goes through; only the failure and error callbacks set it back
     * to true.
     */
    private Boolean isExcutePostDone = true;
    private Handler handler = new Handler();

    private PostStoryViewModel postStoryViewModel;
    private ActivityPostStoryBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_story);

        context = getApplicationContext();
        pref = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        Intent intent = getIntent();
        // Defaults to false, so a launch without this extra creates a new story.
        isUpdateStory = intent.getBooleanExtra(getString(R.string.content_update), false);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_post_story);
        postStoryViewModel = ViewModelProviders.of(this).get(PostStoryViewModel.class);
        binding.setPostStoryViewModel(postStoryViewModel);
        // The button starts disabled and is enabled only by the text watchers once both fields
        // pass the length check.
        binding.postDoneButton.setEnabled(false);

        if (isUpdateStory) {
            storyId = intent.getStringExtra(getString(R.string.content_storyId));
            nodeId = intent.getStringExtra(getString(R.string.nodeId));
            text = intent.getStringExtra(getString(R.string.text));
            title = intent.getStringExtra(getString(R.string.title));
            // Set through the view model so the bound title and text fields show the existing
            // story for editing.
            postStoryViewModel.setContentText(text);
            postStoryViewModel.setTitle(title);
        }

        onListener();
    }

    public void onPostDismissButtonClick(View view) {
        finishActivity();
    }

    /**
     * Called by the done button and by the keyboard send action. isExcutePostDone keeps a second
     * tap or send from posting twice while a request is on its way. The screen closes when the
     * server has taken the story; a refusal or failure leaves it open with what was typed, and
     * sending is allowed again.
     */
    public void onPostDoneButtonClick(View view) {
        if (isExcutePostDone) {
            isExcutePostDone = false;
            if (!isUpdateStory) {
                String url = getString(R.string.server_url) + getString(R.string.add_script_story_new_url);
                sendPostRequest(url);
            } else {
                String url = getString(R.string.server_url) + getString(R.string.update_script_story_url);
                updateScriptStory(url);
            }
        }
    }

    /**
     * Shared exit path for dismiss and for successful sends; plays the slide-down transition after
     * finishing.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
    }

    /**
     * Sends the view model's current title and text together with the ids captured in onCreate and
     * the token. Success reopens RootActivity and closes this screen; failure or error only
     * re-allows sending.
     */
    public void updateScriptStory(String url) {
        FormBody requestBody = new okhttp3.FormBody.Builder()
                .add("title", postStoryViewModel.getTitleText().get())
                .add("text", postStoryViewModel.getContentText().get())
                .add("storyId", storyId)
                .add("nodeId", nodeId)
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, requestBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject postStoryJSONResponse) {
                // Started from the application context rather than this activity, which is why
                // FLAG_ACTIVITY_NEW_TASK is added.
                Intent intent = new Intent(getApplication(), RootActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
                finishActivity();
            }

            @Override
            public void failure(JSONObject error) {
                isExcutePostDone = true;
            }

            @Override
            public void error() {
                isExcutePostDone = true;
            }
        });
    }

    /* 스토리를 등록하면 바로 Room을 생성한다. */
    private void sendPostRequest(String url) {
        // Unlike an update, a new story carries the creator's userId instead of story and node
        // ids.
        FormBody formBody = new FormBody.Builder()
                .add("title", postStoryViewModel.getTitleText().get())
                .add("text", postStoryViewModel.getContentText().get())
                .add("creatorId", userId)
                .add("token", token)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject postStoryJSONResponse) {
                // Expects the reply to hold data.story. Example: story
                // {"storyId":"s1","title":"T"} gives the room object
                // {"roomId":"s1","title":"T","userIds":[userId]}, so the creator is the room's
                // only member.
                JSONObject data = postStoryJSONResponse.optJSONObject("data");
                JSONObject story = data.optJSONObject("story");
                JSONObject postRoomObject = new JSONObject();
                JSONArray userIds = new JSONArray();
                userIds.put(userId);

                // JSONObject.put declares the checked JSONException; if it is thrown, the room is
                // not requested and the screen still closes below.
                try {
                    postRoomObject.put("roomId", story.optString("storyId"));
                    postRoomObject.put("title", story.optString("title"));
                    postRoomObject.put("userIds", userIds);

                    // Asynchronous; the chat subscription is updated only when the socket reply's
                    // status is "success", and a socket failure is ignored.
                    PizaiyangSocketManager.createStoryRoom(postRoomObject, new PizaiyangSocketManager.OnEventListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            String status = response.optString("status");
                            if (status.equals("success")) {
                                ChatUtil.shareInstance().updateSubscription(response);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs as soon as the room request is issued, without waiting for the socket
                // reply.
                finishActivity();
            }

            @Override
            public void failure(JSONObject postStoryJSONResponse) {
                isExcutePostDone = true;
            }

            @Override
            public void error() {
                isExcutePostDone = true;
            }
        });
    }

    /**
     * Called once from onCreate after the binding exists, since every listener here reads binding
     * fields.
     */
    public void onListener() {
        binding.postNewStoryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the action after posting; returning false while sending
                // is blocked leaves the key to the field's default handling.
                if (canSend) {
                    onPostDoneButtonClick(binding.postDoneButton);
                    return true;
                }
                return false;
            }
        });

        binding.postNewTitleText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (canSend) {
                    onPostDoneButtonClick(binding.postDoneButton);
                    return true;
                }
                return false;
            }
        });

        binding.postNewTitleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Valid when the title has 1 to 25 characters and the text 1 to 80. Example: a
                // 25-character title with 80 characters of text passes; a 26-character title or an
                // empty text field fails and disables sending.
                if (binding.postNewTitleText.length() <= 25 && binding.postNewStoryText.length() <= 80 && binding.postNewTitleText.length() > 0 && binding.postNewStoryText.length() > 0) {
                    // Both fields switch between SEND and NONE together, so the keyboard action
                    // matches the button.
                    binding.postNewTitleText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    binding.postNewStoryText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    binding.postDoneButton.setEnabled(true);
                    canSend = true;
                } else {
                    binding.postNewTitleText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    binding.postNewStoryText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    binding.postDoneButton.setEnabled(false);
                    canSend = false;
                }
            }
        });

        // Same check as the title watcher, so a change in either field re-checks both lengths.
        binding.postNewStoryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Must stay identical to the title watcher's condition, or the button state would
                // depend on which field was edited last.
                if (binding.postNewTitleText.length() <= 25 && binding.postNewStoryText.length() <= 80 && binding.postNewTitleText.length() > 0 && binding.postNewStoryText.length() > 0) {
                    binding.postNewTitleText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    binding.postNewStoryText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    binding.postDoneButton.setEnabled(true);
                    canSend = true;
                } else {
                    binding.postNewTitleText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    binding.postNewStoryText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    binding.postDoneButton.setEnabled(false);
                    canSend = false;
                }
            }
        });
    }


}
