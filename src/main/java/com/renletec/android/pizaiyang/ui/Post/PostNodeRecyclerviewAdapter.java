/*
 * Adapts a list of nodes for a RecyclerView in which the last position is an editor row and every
 * earlier position is a history row. The editor holder wires an emoji grid and keyboard helper, a
 * text watcher that enables or disables sending around a 100-character limit, and a send button
 * that passes the text to the registered listener. Its hint and starting text come from the level
 * and content stored by setItem when the holder is built. onBindViewHolder fetches each node but
 * binds nothing to the views.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.application.MainApplication;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.ui.Chat.ChatEmojiAdapter;
import com.renletec.android.pizaiyang.ui.Chat.EmojiKeyBoard.EmojiKeyboard;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.EmojiBuilder;

import java.util.List;

public class PostNodeRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Node> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Activity mActivity;
    private String level = "";
    private String content = "";

    /**
     * Their ordinals are the view-type ints that getItemViewType returns and onCreateViewHolder
     * compares against.
     */
    enum ITEM_TYPES {
        HISTORY,
        EDITOR,
    }


    // data is passed into the constructor
    PostNodeRecyclerviewAdapter(Activity activity, List<Node> data) {
        // Editor rows are inflated from the activity's base context, history rows from the
        // parent's context.
        this.mInflater = LayoutInflater.from(activity.getBaseContext());
        this.mData = data;
        this.mActivity = activity;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than HISTORY, including EDITOR, builds an editor holder.
        if (viewType == ITEM_TYPES.HISTORY.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_node_history, parent, false);
            return new NodeHistoryViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_post_node, parent, false);
            return new NodeEditorViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NodeHistoryViewHolder) {

            // mData.get(position) requires the list to hold an element for the editor position as
            // well, since the editor also reads from it.
            Node node = mData.get(position);
            NodeHistoryViewHolder mHolder = (NodeHistoryViewHolder) holder;

        } else {

            Node node = mData.get(position);
            NodeEditorViewHolder mHolder = (NodeEditorViewHolder) holder;


        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    static class NodeHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nodeHistory;

        NodeHistoryViewHolder(View itemView) {
            super(itemView);
            nodeHistory = itemView.findViewById(R.id.node_history);
        }
    }

    public class NodeEditorViewHolder extends RecyclerView.ViewHolder implements ChatEmojiAdapter.ItemClickListener{
        private final EmojiKeyboard emojiKeyboard;
        ImageView emojiButton;
        TextView sendMessage;
        EditText contentText;
        TextView storySize;
        View contentView;
        private final ChatEmojiAdapter adapter;

        /**
         * Reads the adapter's level and content once, at creation, so setItem has to run before
         * this holder is built for them to appear.
         */
        NodeEditorViewHolder(View itemView) {
            super(itemView);
            emojiButton = itemView.findViewById(R.id.emoji_more);
            sendMessage = itemView.findViewById(R.id.send_message);
            contentText = itemView.findViewById(R.id.story_text);
            storySize = itemView.findViewById(R.id.story_size);
            contentView = itemView.findViewById(R.id.panel_content);
            RecyclerView messageListView = itemView.findViewById(R.id.reyclerview_message_list);
            LinearLayout rootEmojiPanelLayout = itemView.findViewById(R.id.ll_rootEmojiPanel);

            contentText.setHint(level+"楼新支线");
            contentText.setText(ChatUtil.shareInstance().getContentSpannableString(content));
            // The counter here is the raw character length, emoji tokens included.
            storySize.setText(contentText.length() + "/100");

            RecyclerView emojiList = itemView.findViewById(R.id.emoji_keyboard);
            // Emoji picker grid with 7 columns.
            emojiList.setLayoutManager(new GridLayoutManager(mActivity.getBaseContext(), 7));

            adapter = new ChatEmojiAdapter(mActivity.getBaseContext(), EmojiBuilder.shareInstance().getEmojiArray());
            adapter.setClickListener(this);
            emojiList.setAdapter(adapter);

            emojiKeyboard = new EmojiKeyboard(mActivity,contentText, rootEmojiPanelLayout, emojiButton, messageListView);
            emojiKeyboard.setEmoticonPanelVisibilityChangeListener(new EmojiKeyboard.OnEmojiPanelVisibilityChangeListener() {
                @Override
                public void onHideEmojiPanel() {

                }

                @Override
                public void onShowEmojiPanel() {

                }
            });

            contentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit, including the setText in onItemClick, so the send
                    // state and counter stay in step with the text.
                    changeStatus(contentText, sendMessage, storySize);
                }
            });

            sendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mClickListener must be set through setClickListener before a tap, or this
                    // call fails.
                    mClickListener.onPostNode(contentText.getText().toString());
                }
            });

        }

        @Override
        public void onItemClick(View view, int position) {
            Log.d("44443333", EmojiBuilder.shareInstance().getEmojiArray().get(position));
            String emojiContent =  "["+EmojiBuilder.shareInstance().getEmojiArray().get(position)+"]";
            int start = contentText.getSelectionStart();
            contentText.getText().insert(contentText.getSelectionStart(), emojiContent);
            contentText.setText(ChatUtil.shareInstance().getContentSpannableString(contentText.getText().toString()));
            contentText.setSelection(start+emojiContent.length());
            Log.d("234", contentText.getText()+"");

        }
    }

    /**
     * Text of up to 100 characters enables the send button with a black counter; 101 or more
     * disables it, swaps in the disabled icon and turns the counter red. The counter is refreshed
     * in every case.
     */
    public void changeStatus(EditText contentText, TextView sendMessage, TextView storySize ){

        if(contentText.getText().length() <= 100){
            sendMessage.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_send));
            sendMessage.setEnabled(true);
            storySize.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.black));
        }else if(contentText.getText().length() <= 100){
            sendMessage.setEnabled(false);
            storySize.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.black));
            sendMessage.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_send_disabled));

        }else if(contentText.getText().length() > 100){
            sendMessage.setEnabled(false);
            storySize.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.ali_feedback_red));
            sendMessage.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_send_disabled));
        }else{
            sendMessage.setEnabled(false);
            sendMessage.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_send_disabled));
            storySize.setTextColor(ContextCompat.getColor(MainApplication.getContext(),R.color.ali_feedback_red));

        }

        storySize.setText(contentText.length() + "/100");
    }

    public interface ItemClickListener {
        void onPostNode(String content);
    }

    Node getItem(int id) {
        return mData.get(id);
    }

    /**
     * Receives the onPostNode calls from the editor's send button.
     */
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Replaces the backing list and the editor's level and content without notifying the
     * RecyclerView, so the caller has to refresh it.
     */
    void setItem(List<Node> data, String level, String content){
        this.mData = data;
        this.level = level;
        this.content = content;
    }

    @Override
    public int getItemViewType(int position) {
        if ((mData.size() - 1) == position) {
            return ITEM_TYPES.EDITOR.ordinal();
        } else {
            return ITEM_TYPES.HISTORY.ordinal();
        }
    }
}
