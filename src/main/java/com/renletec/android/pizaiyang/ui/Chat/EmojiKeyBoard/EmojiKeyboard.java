package com.renletec.android.pizaiyang.ui.Chat.EmojiKeyBoard;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Switches between the soft keyboard and an emoji panel for one EditText. The button toggles the
 * panel; a touch on the EditText closes the panel and brings the soft keyboard back. While the
 * switch happens, the content view keeps its height, so the screen does not jump.
 */
public class EmojiKeyboard {

    public interface OnEmojiPanelVisibilityChangeListener {
        void onShowEmojiPanel();

        void onHideEmojiPanel();
    }

    private EditText mEditText;
    private LinearLayout mEmojiPanel;
    private View mContentView;
    private InputMethodManager mInputManager;
    private OnEmojiPanelVisibilityChangeListener mListener;
    private int contentHeight;
    private float contentWeight;

    public EmojiKeyboard(Activity activity, EditText editText, LinearLayout emojiPanel, ImageView emojiButton, View contentView) {
        this.mEditText = editText;
        this.mEmojiPanel = emojiPanel;
        this.mContentView = contentView;
        this.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The content view's own height and weight, given back after each switch.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        contentHeight = params.height;
        if (params instanceof LinearLayout.LayoutParams) {
            contentWeight = ((LinearLayout.LayoutParams) params).weight;
        }

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEmojiPanel.getVisibility() == View.VISIBLE) {
                    lockContentHeight();
                    hideEmojiPanel(true);
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockContentHeight();
                if (mEmojiPanel.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel(true);
                } else {
                    showEmojiPanel();
                }
                unlockContentHeightDelayed();
            }
        });
    }

    public void setEmoticonPanelVisibilityChangeListener(OnEmojiPanelVisibilityChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Closes the panel if it is open. Returns true when it did, so the back press is used up.
     */
    public boolean interceptBackPress() {
        if (mEmojiPanel.getVisibility() == View.VISIBLE) {
            hideEmojiPanel(false);
            return true;
        }
        return false;
    }

    private void showEmojiPanel() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEmojiPanel.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onShowEmojiPanel();
        }
    }

    private void hideEmojiPanel(boolean showSoftInput) {
        mEmojiPanel.setVisibility(View.GONE);
        if (showSoftInput) {
            mEditText.requestFocus();
            mInputManager.showSoftInput(mEditText, 0);
        }
        if (mListener != null) {
            mListener.onHideEmojiPanel();
        }
    }

    /**
     * Fixes the content view at its current height (and takes its weight away inside a
     * LinearLayout), so the keyboard and the panel can swap under it.
     */
    private void lockContentHeight() {
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        params.height = mContentView.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = 0;
        }
        mContentView.setLayoutParams(params);
    }

    /**
     * Gives the content view its own height back once the soft keyboard has had time to open or
     * close.
     */
    private void unlockContentHeightDelayed() {
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                params.height = contentHeight;
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = contentWeight;
                }
                mContentView.setLayoutParams(params);
            }
        }, 200);
    }
}
