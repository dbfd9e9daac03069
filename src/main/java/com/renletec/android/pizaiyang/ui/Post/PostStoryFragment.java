/*
 * A full-screen dialog lets the user write a story title and text with emoji, then either creates
 * a new story or updates an existing one. onViewCreated binds the views, fills the fields from the
 * arguments, restores saved drafts unless in update mode, and wires up the send button, the
 * tap-to-close layout and the emoji grid. Text watchers call changeStatus so the count labels and
 * send icon track the limits of 25 and 100. Sending a new story posts it and then opens a socket
 * chat room, clearing the drafts on success. An update posts the edited text and hands it to the
 * registered listener.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Chat.ChatEmojiAdapter;
import com.renletec.android.pizaiyang.ui.Chat.EmojiKeyBoard.EmojiKeyboard;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.EmojiBuilder;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ToastUitl.ToastUtil;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the emoji grid adapter's click listener, receiving the index of the tapped emoji
 * in onItemClick.
 */
public class PostStoryFragment extends DialogFragment implements ChatEmojiAdapter.ItemClickListener {

    private View contentView;
    private EditText contentText;
    /**
     * Starts empty so the equals checks against the update type never see null when no arguments
     * set it.
     */
    private String type = "";
    private EditText titleText;
    private ImageView emojiButton;
    private EmojiKeyboard emojiKeyboard;
    private TextView sendButton;
    private ConstraintLayout mainLayout;
    private RecyclerView mRecyclerView;
    private ChatEmojiAdapter adapter;

    private TextView titleSize;
    private TextView storySize;

    /**
     * The login preferences, which hold the user id and token and also the story drafts.
     */
    private SharedPreferences pref;
    private String userId;
    private String token;
    private String titles;
    private String content;
    private String storyId;
    private String nodeId;

    /**
     * Set through setItemClickListener; it is called only after a successful update request.
     */
    private PostStoryFragment.ItemClickListener mCallBack;

    /**
     * Receives the title and text as they stood in the fields when the update request succeeded.
     */
    public interface ItemClickListener {
        void updateEditerStory(String titles,String contents);
    }
    public PostStoryFragment() {
    }

    public static PostStoryFragment newInstance() {
        return new PostStoryFragment();
    }

    //Let activity call this method to set the listener
    public void setItemClickListener(ItemClickListener callback){
        mCallBack = callback;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_post_story, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // requestFeature has to happen before the dialog's content view is set, which
        // super.onActivityCreated does for a DialogFragment, so this line must stay first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // The transparent background and match-parent size make the dialog fill the screen without
        // the default window frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = getView().findViewById(R.id.title_text);
        emojiButton = getView().findViewById(R.id.emoji_more);
        sendButton = getView().findViewById(R.id.send_message);
        contentView = getView().findViewById(R.id.panel_content);
        contentText = getView().findViewById(R.id.story_text);
        titleSize = getView().findViewById(R.id.titles_size);
        storySize = getView().findViewById(R.id.story_size);
        LinearLayout rootEmojiPanelLayout = getView().findViewById(R.id.main_layout);
        // The watchers attached here fire on the setText calls below and run changeStatus, so
        // titleSize, storySize and sendButton must already be bound.
        addListener();

        mRecyclerView = getView().findViewById(R.id.reyclerview_message_list);
        LinearLayout mainLayoutView = getView().findViewById(R.id.main_layout);
        LinearLayout emojiPaneLayout = getView().findViewById(R.id.ll_rootEmojiPanel);
        // Both keyboards share one panel, toggle button and list, and each is tied to one field.
        // Only the content keyboard gets the visibility listener below.
        EmojiKeyboard titleTextEmojiKey = new EmojiKeyboard(getActivity(),titleText,emojiPaneLayout,emojiButton, mRecyclerView);
        EmojiKeyboard contentTextEmojiKey = new EmojiKeyboard(getActivity(),contentText,emojiPaneLayout,emojiButton, mRecyclerView);
        contentTextEmojiKey.setEmoticonPanelVisibilityChangeListener(new EmojiKeyboard.OnEmojiPanelVisibilityChangeListener() {
            @Override
            public void onShowEmojiPanel() {

                // When the panel opens, focus goes back to the title if it held it, and otherwise
                // to the content field.
                if (titleText.isFocused()){
                    Log.e("3", "3");

                    titleText.setFocusable(true);
                    titleText.requestFocus();
                } else {
                    Log.e("4", "4");

                    contentText.setFocusable(true);
                    contentText.requestFocus();
                }
            }

            @Override
            public void onHideEmojiPanel() {
                Log.e("3", "3");

            }
        });

        // Each read falls back to the user_not_exist string when nothing was saved at login.
        pref = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        // With no arguments the type stays empty, so drafts are restored and sending creates a new
        // story.
        if(getArguments() != null){
            type = getArguments().getString("update_story_type", "");
            titles = getArguments().getString(getString(R.string.title));
            content = getArguments().getString(getString(R.string.text));
            storyId = getArguments().getString(getString(R.string.content_storyId));
            nodeId = getArguments().getString(getString(R.string.nodeId));
            titleText.setText( ChatUtil.shareInstance().getTitleSpannableString(titles));
            contentText.setText(ChatUtil.shareInstance().getContentSpannableString(content));
            // Counts come from ChatUtil.getTextSize rather than String.length, and these are the
            // same numbers the limit checks use.
            titleSize.setText(ChatUtil.shareInstance().getTextSize(titleText.getText().toString()) + "/25");
            storySize.setText(ChatUtil.shareInstance().getTextSize(contentText.getText().toString()) + "/100");

        }

        // Draft restore runs for every type except update_story, and a saved draft overwrites any
        // title and text just set from the arguments.
        if(!type.equals(getString(R.string.update_story))){
            // With no draft saved the fallback is null, and the fields keep what they hold.
            String titleDrafts = pref.getString(getContext().getString(R.string.draft_story_title), null);
            if (titleDrafts != null){
                int size =ChatUtil.shareInstance().getTextSize(titleDrafts);
                titleSize.setText(size + "/25");
                titleText.setText(ChatUtil.shareInstance().SpannableTitleString(titleDrafts));
            }

            String contentDrafts = pref.getString(getContext().getString(R.string.draft_story_content), null);
            if(contentDrafts != null){
                int size =ChatUtil.shareInstance().getTextSize(contentDrafts);
                storySize.setText(size + "/100");
                contentText.setText(ChatUtil.shareInstance().getEditorSpannableString(contentDrafts));
            }
            // The setText calls above already trigger the watchers. This explicit call covers the
            // case with no arguments and no drafts, when no text is set and nothing else would
            // colour the labels.
            changeStatus();
        }





        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Only one toast appears per tap, and the checks run in a fixed order: title too
                // long, text too long, empty title, empty text. For example, a title of 30 with
                // empty text shows only the title-too-long toast.
                int titleSize =  ChatUtil.shareInstance().getTextSize(titleText.getText().toString());
                int contentSize =  ChatUtil.shareInstance().getTextSize(contentText.getText().toString());
                if(titleSize > 25){
                    ToastUtil.showToastWithImg("Duang！标题字太多咯", 3).show();

                }
                else if(contentSize > 100){
                    ToastUtil.showToastWithImg("Duang！续写字太多咯", 3).show();

                }else if(titleSize == 0){
                    ToastUtil.showToastWithImg("Duang！标题字不能为空", 3).show();
                }else if(contentSize == 0){
                    ToastUtil.showToastWithImg("Duang！续写字不能为空", 3).show();
                }else{
                    // Only the update type posts to the update URL. Every other type, including
                    // the empty default, creates a new story.
                    if(type.equals(getString(R.string.update_story))){
                        updateScriptStory(getString(R.string.server_url) + getString(R.string.update_script_story_url) );
                    }else{
                        sendPostRequest(getString(R.string.server_url) + getString(R.string.add_script_story_new_url));
                    }

                }


            }
        });

        // Tapping the main layout saves both fields as drafts before closing. Closing after a
        // successful send or update goes through dismiss directly and saves nothing.
        mainLayoutView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });

        RecyclerView emojiKeyboard = getView().findViewById(R.id.emoji_keyboard);
        // The emoji grid shows 7 emoji per row, in the order of EmojiBuilder's emoji array, which
        // onItemClick indexes by position.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        emojiKeyboard.setLayoutManager(gridLayoutManager);

        adapter = new ChatEmojiAdapter(getContext(), EmojiBuilder.shareInstance().getEmojiArray());
        adapter.setClickListener(this);
        emojiKeyboard.setAdapter(adapter);

        // The handler gets the message 50 ms later and then focuses the title and toggles the soft
        // keyboard, rather than doing so inside onViewCreated.
        handler.sendEmptyMessageDelayed(0, 50);

    }

    /**
     * Drafts are saved even when empty. An empty string is not null, so a later open still takes
     * the restore branch and sets both fields to empty text.
     */
    private void dismissFragment(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.draft_story_title), titleText.getText().toString());
        editor.commit();
        editor.putString(getString(R.string.draft_story_content), contentText.getText().toString());
        editor.commit();

        this.dismiss();
    }

    /**
     * Sends the title, text, creator id and token as form fields. On success it reads data.story
     * and creates a chat room whose id is the new story id, with the current user as its only
     * member.
     */
    private void sendPostRequest (String url){
        FormBody formBody = new FormBody.Builder()
                .add("title", titleText.getText().toString())
                .add("text", contentText.getText().toString())
                .add("creatorId",userId)
                .add("token",token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject object) {
                JSONObject dataObject = object.optJSONObject("data");
                JSONObject newStoryObj = dataObject.optJSONObject("story");




                //加入聊天室
                JSONObject roomJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(userId);
                try{
                    roomJson.put("roomId",newStoryObj.optString("storyId"));
                    roomJson.put("title", newStoryObj.optString("title"));
                    roomJson.put("userIds", jsonArray);
                    PizaiyangSocketManager.createStoryRoom(roomJson, new PizaiyangSocketManager.OnEventListener() {
                        @Override
                        public void onSuccess(JSONObject data) {

                            // The drafts are cleared and the dialog closed only when the socket
                            // reply has status "success". Any other reply, or a failed request,
                            // leaves the dialog open with its text.
                            if(data.optString("status").equals("success")){
                                ChatUtil.shareInstance().updateSubscription(data);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(getString(R.string.draft_story_content), "");
                                editor.putString(getString(R.string.draft_story_title), "");
                                editor.commit();
                                dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) { }
                    });
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void failure(JSONObject object) {

            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * An update sends the storyId and nodeId taken from the arguments in place of the creator id.
     * On success it passes the current field text to mCallBack and closes, leaving the drafts
     * untouched.
     */
    public void updateScriptStory (String url){
        FormBody formBody = new FormBody.Builder()
                .add("title", titleText.getText().toString())
                .add("text", contentText.getText().toString())
                .add("storyId", storyId)
                .add("nodeId", nodeId)
                .add("token",token)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject object) {
                mCallBack.updateEditerStory(titleText.getText().toString(), contentText.getText().toString());
                dismiss();
            }
            @Override
            public void failure(JSONObject object) {

            }

            @Override
            public void error() {

            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The emoji goes into whichever field has focus, with the content field as the default.
        EditText chatText;
        if(titleText.isFocused()){
            chatText = titleText;
        }else {
            chatText = contentText;
        }
        Log.d("44443333", EmojiBuilder.shareInstance().getEmojiArray().get(position));
        // The emoji is inserted as its name in square brackets. The whole field is then rebuilt
        // with the same ChatUtil span builder used for drafts: the title one or the editor one.
        String emojiText = "[" + EmojiBuilder.shareInstance().getEmojiArray().get(position) + "]";

        // The start position is recorded before insertion because setText resets the selection.
        // The cursor is then placed after the token: for a cursor at 3 and a name like "smile",
        // the token "[smile]" is 7 long, so the cursor lands at 10.
        int start = chatText.getSelectionStart();
        chatText.getText().insert(chatText.getSelectionStart(),emojiText);
        if(titleText.isFocused()){
            chatText.setText(ChatUtil.shareInstance().SpannableTitleString(chatText.getText().toString()));
        } else {
            chatText.setText(ChatUtil.shareInstance().getEditorSpannableString(chatText.getText().toString()));
        }

        chatText.setSelection(start + emojiText.length());
        Log.d("234", "" + chatText.getText());
    }

    /**
     * The output size comes only from the fixed 0.35 factor on both axes, applied to the full
     * source. For example, a 1000x800 bitmap becomes 350x280.
     */
    public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        //下面这句是关键
        Matrix matrix = new Matrix();
        matrix.postScale(0.35f, 0.35f);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }

    /**
     * Both watchers act only after a change, so typing, setText and emoji inserts all end in
     * changeStatus.
     */
    public void addListener () {
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeStatus();
            }

        });

        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeStatus();

            }

        });
    }

    /**
     * This method only changes appearance: a count over its limit turns that label red, and either
     * one over its limit swaps in the disabled send icon. The send click still checks the limits
     * on its own. For example, a title of 26 shows a red "26/25" and the disabled icon.
     */
    public void changeStatus() {
        int titleSizeNumber =  ChatUtil.shareInstance().getTextSize(titleText.getText().toString());
        int contentSizeNumber =  ChatUtil.shareInstance().getTextSize(contentText.getText().toString());

        if (titleSizeNumber > 25) {
            titleSize.setTextColor(ContextCompat.getColor(getContext(), R.color.ali_feedback_red));
        } else {
            titleSize.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_size_label));
        }

        if (contentSizeNumber > 100) {
            storySize.setTextColor(ContextCompat.getColor(getContext(), R.color.ali_feedback_red));
        } else {
            storySize.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_size_label));
        }
        if (titleSizeNumber > 25||contentSizeNumber > 100) {
            sendButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_send_disabled));
        } else {
            sendButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_send));
        }
        titleSize.setText(ChatUtil.shareInstance().getTextSize(titleText.getText().toString()) + "/25");
        storySize.setText(ChatUtil.shareInstance().getTextSize(contentText.getText().toString()) + "/100");
    }

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is showing, so
        // this opens it only from a hidden state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Any message, whatever its what value, focuses the title. Returning false also lets the
     * Handler's own handleMessage run afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showSoftInputFromWindow(titleText);
            return false;
        }
    });
}
