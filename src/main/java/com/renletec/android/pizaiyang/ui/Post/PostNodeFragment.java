/*
 * Shows a full-screen, transparent dialog for writing or editing one story node under a parent
 * node. onCreateView reads the logged-in user's id and token from preferences and gets a
 * fragment-scoped view model. onViewCreated reads the arguments and fills the story title and
 * parent text from the view model. It then stacks one history row per child of the parent,
 * followed by an editor, and opens the keyboard shortly after. Sending goes through onPostNode,
 * which either updates an existing node or adds a new one and reports back through CallBack.
 * Dismissing by touch first saves the editor text as a shared draft, which a successful add
 * clears.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Post.PostNodeViewModel;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

public class PostNodeFragment extends DialogFragment implements ItemNodeEditor.ItemClickListener {

    private CallBack callBack;
    private PostNodeRecyclerviewAdapter adapter;
    private List<Node> data;
    private  ConstraintLayout mainFragment;

    private ItemNodeEditor editorView;

    private HorizontalScrollView horScrollView;
    private TextView titleText;
    private TextView contentText;
    private PostNodeViewModel postNodeViewModel;

    private SharedPreferences pref;


    private String type = "";
    private String content = "";
    private String storyId = "";
    private String parentId = "";
    private String nodeId = "";
    private String level = "";
    private String userId = "";
    private String token = "";

    /**
     * Created with the fragment and fed only by the delayed message at the end of onViewCreated;
     * returning false lets the Handler also run its own empty handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            showSoftInputFromWindow(editorView.contentText);
            return false;
        }
    });

    /**
     * Must be set before a request succeeds, since both success handlers call callBack without a
     * null check.
     */
    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }


    public static PostNodeFragment newInstance(){
        return new PostNodeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_post_node, container, false);

        // userId and token fall back to the user_not_exist string when no login was saved; both
        // are later sent with every request.
        pref = getContext().getSharedPreferences(getContext().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));

        // Scoped to this fragment, so it lives as long as this dialog and not the activity.
        postNodeViewModel = ViewModelProviders.of(this).get(PostNodeViewModel.class);

        titleText = fragment.findViewById(R.id.title);
        contentText = fragment.findViewById(R.id.contents);
        mainFragment = fragment.findViewById(R.id.main_fragment);
        horScrollView = fragment.findViewById(R.id.hor_scrollview);

        return  fragment;

    }

    /**
     * Width is the screen width in pixels and height wraps content, so each row added to the
     * container spans the display.
     */
    private RelativeLayout.LayoutParams getRelativeParams() {
        DisplayMetrics dm;
        int screenWidth;
        dm = new DisplayMetrics();
        // 获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        return new RelativeLayout.LayoutParams(screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Same sizing as getRelativeParams but typed for a LinearLayout parent.
     */
    private LinearLayout.LayoutParams  getParams() {
        DisplayMetrics dm;
        int screenWidth;
        dm = new DisplayMetrics();
        // 获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        return new LinearLayout.LayoutParams(screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments every field keeps its empty default; keys read without a default
        // become null when absent, which is why content is null-checked below.
        if(getArguments() != null){
            type = getArguments().getString("update_node_type", "");
            content = getArguments().getString(getString(R.string.text));
            storyId = getArguments().getString(getString(R.string.content_storyId));
            parentId = getArguments().getString(getString(R.string.content_parentId));
            nodeId = getArguments().getString(getString(R.string.nodeId));
            level = getArguments().getString(getString(R.string.level));
        }

        Story story = postNodeViewModel.getStory(storyId);
        Node node = postNodeViewModel.getNode(parentId);

        if(story!=null){
            titleText.setText(ChatUtil.shareInstance().getTitleSpannableString(story.getTitle()));
        }

        if(node!=null){
            contentText.setText(ChatUtil.shareInstance().getContentSpannableString(node.getText()));
        }

        // Each child becomes a read-only row prefixed with the level and the floor marker; for
        // level "12" the prefix is "12楼：", so 4 is passed as its length.
        List<Node> data = postNodeViewModel.getNodeList(parentId);

        LinearLayout containerView = view.findViewById(R.id.node_container);

        for(int i =0; i<data.size(); i++){
            Node child = data.get(i);
            ItemNodeHistory history = new ItemNodeHistory(getContext());
            history.setLayoutParams(getRelativeParams());
            history.setSameLevelHistory((level + "楼：").length(), level + "楼：" +  child.getText());
            containerView.addView(history);
            // Tapping any history row closes the dialog, saving the draft on the way.
            history.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dissmissFragment();
                }
            });
        }

        editorView = new ItemNodeEditor(getContext());
        editorView.setClickListener(this);
        // The counter shows ChatUtil's size of the text over a limit of 100.
        if(content!=null){
            editorView.storySize.setText(ChatUtil.shareInstance().getTextSize(content)+ "/100");
            editorView.contentText.setText(ChatUtil.shareInstance().getEditorSpannableString(content));
        }
        editorView.setLayoutParams(getRelativeParams());
        containerView.addView(editorView);

        // A create call restores the saved draft over any content set above.
        if(type.equals(getString(R.string.create_node))){
            String draft = pref.getString(getContext().getString(R.string.draft_node), "");
            editorView.storySize.setText(ChatUtil.shareInstance().getTextSize(draft)+ "/100");
            editorView.contentText.setText(ChatUtil.shareInstance().getEditorSpannableString(draft));
        }

        // Tapping the background outside the rows closes the dialog and saves the draft.
        mainFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmissFragment();
            }
        });

        // Any touch on the editor's scroll view also closes the dialog; returning false lets the
        // touch continue to the view.
        editorView.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dissmissFragment();
                return false;
            }
        });

        // Waits 50 ms so the handler focuses the editor and toggles the keyboard after the views
        // are added.
        handler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Focus is requested first so the keyboard toggle targets this field.
     */
    public void  showSoftInputFromWindow(EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Every touch-driven close goes through here: it hides the layout, writes the editor text as
     * the draft with a synchronous commit, then dismisses. The success handlers call dismiss()
     * directly so the posted text is not written back as a draft.
     */
    private void dissmissFragment(){
        mainFragment.setVisibility(View.INVISIBLE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString (getString(R.string.draft_node), editorView.contentText.getText().toString());
        editor.commit();
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // requestFeature has to run before super, which sets the dialog's content view; requesting
        // a window feature after that throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onPostNode(String content) {
        // Any type other than the update type, including an empty or missing one, posts a new
        // node.
        if (type.equals(getString(R.string.update_node))) {
            String url = getString(R.string.server_url)  + getString(R.string.update_script_tree_node_url);
            updateScriptNode(url, content);
        }else {
            String url = getString(R.string.server_url)  + getString(R.string.add_script_node_new_url);
            sendPostRequest(url, content);
        }
    }


    /**
     * Sends level, text, storyId, nodeId and token. On success it builds a local Node from the
     * fields and the sent text and hands it to the callback. Integer.parseInt throws if level is
     * not numeric, for example the empty default. Failure and error do nothing, so the dialog
     * stays open and the draft is kept.
     */
    public void updateScriptNode(String url, final String content){

        FormBody requestBody = new FormBody.Builder()
                .add("level",String.valueOf(level))
                .add("text", content)
                .add("storyId", storyId)
                .add("nodeId", nodeId)
                .add("token", token)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, requestBody, getActivity(), new RequestBlock(){

            @Override
            public void failure(JSONObject jsonObject) {

            }

            @Override
            public void success(JSONObject jsonObject){

                Node updatedNode = new Node();
                updatedNode.setParentId(parentId);
                updatedNode.setCreatorId(userId);
                updatedNode.setText(content);
                updatedNode.setLevel(Integer.parseInt(level));
                callBack.updateNodeStory(updatedNode);

                dismiss();
            }
            @Override
            public void error() {

            }
        });
    }

    /**
     * Differs from the update request by sending creatorId and parentId instead of nodeId.
     */
    private void sendPostRequest(String requestURL,final String content){
        //String form data to Http body
        FormBody requestBody = new FormBody.Builder()
                .add("level",String.valueOf(level))
                .add("text", content)
                .add("storyId", storyId)
                .add("token", token)
                .add("creatorId", userId)
                .add("parentId", parentId)
                .build();

        PizaiyangAndroidNetworking.getInstance().post( requestURL, requestBody, getActivity(), new RequestBlock(){

            @Override
            public void failure(JSONObject jsonObject) {

            }

            @Override
            public void success(JSONObject jsonObject){
                // The response is handed to the view model before the callback navigates to the
                // new node.
                postNodeViewModel.processJSON(jsonObject.toString());
                callBack.navigateToNewNode();
                // Clears the draft so the next create call opens with an empty editor.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(getString(R.string.draft_node), "");
                editor.commit();
                dismiss();
            }
            @Override
            public void error() {

            }
        });
    }

    /**
     * Implemented by the host: navigateToNewNode after a successful add, updateNodeStory with the
     * locally built node after a successful update.
     */
    public interface CallBack{
        void navigateToNewNode();
        void updateNodeStory(Node node);
    }
}
