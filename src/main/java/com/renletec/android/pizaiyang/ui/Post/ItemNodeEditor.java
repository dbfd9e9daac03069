/*
 * Custom view for writing a new story branch. It inflates item_post_node, wires a seven-column
 * emoji grid and an emoji keyboard to the text field, and keeps a size label and the send button's
 * look in step with the text. Sizes come from ChatUtil's getTextSize against a limit of 100, and
 * every edit runs changeStatus through a TextWatcher. Tapping send checks the size again and, only
 * for sizes from 1 to 100, hands the plain text to the ItemClickListener set by setClickListener.
 * setData fills the field from a Node, and emoji taps insert a bracketed emoji name at the cursor.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.application.MainApplication;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.ui.Chat.ChatEmojiAdapter;
import com.renletec.android.pizaiyang.ui.Chat.EmojiKeyBoard.EmojiKeyboard;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.EmojiBuilder;
import com.renletec.android.pizaiyang.util.ToastUitl.ToastUtil;

public class ItemNodeEditor extends RelativeLayout
implements ChatEmojiAdapter.ItemClickListener{

    public ConstraintLayout contentView;
    private ConstraintLayout emojiBackground;

    EditText contentText;
    TextView storySize;
    TextView sendButton;
    ImageView emojiButton;
    ScrollView scrollView;

    /**
     * Must be set through setClickListener before send is tapped with valid text, because the
     * click handler calls it without a null check.
     */
    private ItemClickListener mClickListener;

    private Context mContext;

    public ItemNodeEditor(Context context){
        // The context is kept and later cast to Activity for EmojiKeyboard, so this view must be
        // built with an Activity context.
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_post_node, this);

        initView();
    }

    void setClickListener(ItemClickListener listener){
        mClickListener = listener;
    }

    public interface ItemClickListener
    {
        /**
         * Receives the field's text as a plain String, with emoji still written as bracketed
         * names.
         */
        void onPostNode(String story);
    }

    private void initView(){
        emojiButton = findViewById(R.id.emoji_more);
        sendButton = findViewById(R.id.send_message);
        contentText = findViewById(R.id.story_text);
        storySize = findViewById(R.id.story_size);
        scrollView = findViewById(R.id.temp_view);

        RecyclerView recyclerView = findViewById(R.id.emoji_keyboard);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 7));
        ChatEmojiAdapter emojiAdapter = new ChatEmojiAdapter(mContext, EmojiBuilder.shareInstance().getEmojiArray());
        // This view is the adapter's listener, so emoji taps arrive in onItemClick.
        emojiAdapter.setClickListener(this);
        recyclerView.setAdapter(emojiAdapter);
        LinearLayout LlRootEmojiPanel = findViewById(R.id.ll_rootEmojiPanel);
        // EmojiKeyboard is handed the field, the panel, the toggle button and the scroll view; its
        // visibility callbacks below do nothing.
        EmojiKeyboard emojiKeyboard = new EmojiKeyboard((Activity) mContext, contentText, LlRootEmojiPanel, emojiButton, scrollView);
        emojiKeyboard.setEmoticonPanelVisibilityChangeListener(new EmojiKeyboard.OnEmojiPanelVisibilityChangeListener() {
            @Override
            public void onShowEmojiPanel() {
            }

            @Override
            public void onHideEmojiPanel() {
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
            public void afterTextChanged(Editable s) {
                changeStatus(contentText, sendButton, storySize);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same size measure as changeStatus, so the label, the button look and
                // this check agree. Over 100 shows one toast, 0 shows another, and in both cases
                // nothing is posted.
                int size = ChatUtil.shareInstance().getTextSize(contentText.getText().toString());
                if (size > 100) {
                    ToastUtil.showToastWithImg("Duang！续写字太多咯", 3).show();
                }
                else if (size == 0){
                    ToastUtil.showToastWithImg("Duang！续写字不能为空", 3).show();
                }
                else{
                    mClickListener.onPostNode(contentText.getText().toString());
                }
            }
        });
    }

    public void setData(Node node){
        // The hint shows the node's level followed by the floor label; for example, level 3 gives
        // "3楼新支线".
        contentText.setHint(node.getLevel() + "楼新支线");

        // setText fires the TextWatcher, so changeStatus runs here before the label line below
        // overwrites its text.
        contentText.setText(ChatUtil.shareInstance().getContentSpannableString(node.getText()));
        storySize.setText(contentText.length() + "/" + 100);
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d("44443333", EmojiBuilder.shareInstance().getEmojiArray().get(position));

        String emoji = "[" + EmojiBuilder.shareInstance().getEmojiArray().get(position) + "]";
        // The cursor position is saved because the setText below replaces the text and moves the
        // cursor. It is restored just after the inserted emoji: inserting "[smile]" at position 4
        // puts the cursor at 11.
        int pos = contentText.getSelectionStart();
        contentText.getText().insert(contentText.getSelectionStart(), emoji);
        // Rebuilds the whole text through ChatUtil's editor spannable form; as a text change, this
        // also runs changeStatus.
        contentText.setText(ChatUtil.shareInstance().getEditorSpannableString(contentText.getText().toString()));
        contentText.setSelection(pos + emoji.length());

        Log.d("234", "" + contentText.getText());
    }

    public void changeStatus(EditText contentText, TextView sendButton, TextView storySize) {
        int size = ChatUtil.shareInstance().getTextSize(contentText.getText().toString());
        // Exactly 100 still counts as valid; 101 switches to the disabled send icon and a red
        // count.
        if (size <= 100) {
            sendButton.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_send));
            storySize.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.gray_size_label));
        } else {
            sendButton.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_send_disabled));
            storySize.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.ali_feedback_red));
        }
        // The label shows the measured size over the fixed limit, for example "37/100".
        storySize.setText(ChatUtil.shareInstance().getTextSize(contentText.getText().toString()) + "/" + 100);
    }
}
