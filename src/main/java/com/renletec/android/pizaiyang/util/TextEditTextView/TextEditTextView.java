/*
 * EditText that lets a listener react when the Back key is released while this field has input
 * focus. The Back release is caught in onKeyPreIme, before the input method sees it, so the
 * listener learns the soft keyboard is being dismissed.
 */
package com.renletec.android.pizaiyang.util.TextEditTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class TextEditTextView extends EditText {

    /**
     * Receives the Back-release event; setOnKeyBoardHideListener must be called before the user
     * presses Back.
     */
    OnKeyBoardHideListener onKeyBoardHideListener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the Back release is reported, not the press. The base handling runs first, then the
        // listener. Returning false leaves the event unconsumed, so the input method still closes
        // the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // 只不过是在这里进行了拦截，拦截的信息为：键盘隐藏
            super.onKeyPreIme(keyCode, event);
            onKeyBoardHideListener.onKeyHide(keyCode, event);
            return false;
        } else
            return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener onKeyBoardHideListener) {
        this.onKeyBoardHideListener = onKeyBoardHideListener;
    }

    public interface OnKeyBoardHideListener {
        void onKeyHide(int keyCode, KeyEvent event);
    }

}
