/*
 * Shows toasts through the application context, so it needs no Activity. One shared plain Toast is
 * reused: a new call replaces its text and duration instead of queuing another toast. The int
 * overloads first resolve a string resource. A second Toast holds an inflated custom layout, and
 * its builder returns it without showing it.
 */
package com.renletec.android.pizaiyang.util.ToastUitl;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.application.MainApplication;

public class ToastUtil {

    /**
     * Created on first use and reused by every text toast afterwards, so a new message replaces
     * the one on screen.
     */
    private static Toast toast;
    /**
     * Reused across calls to showToastWithImg; only its view and gravity are replaced each time.
     */
    private static Toast toast2;

    /**
     * 初始化Toast
     */
    private static Toast initToast(CharSequence message, int duration) {
        // The first call builds the toast with makeText. Later calls only change its text and
        // duration, which keeps one toast instance for the life of the process.
        if (toast == null) {
            toast = Toast.makeText(MainApplication.getContext(), message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        return toast;
    }


    /**
     * 短时间显示Toast
     */
    public static void showShort(CharSequence message) {
        initToast(message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     */
    public static void showShort(int message) {
        // The int is a string resource id, looked up through the application's resources before it
        // is shown.
        initToast(MainApplication.getContext().getResources().getText(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLong(CharSequence message) {
        initToast(message, Toast.LENGTH_LONG).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLong(int message) {
        initToast(MainApplication.getContext().getResources().getText(message), Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义显示Toast时间
     */
    public static void show(CharSequence message, int duration) {

        initToast(message, duration).show();
    }

    /**
     * 自定义显示Toast时间
     */
    public static void show(int message, int duration) {
        initToast(MainApplication.getContext().getResources().getText(message), duration).show();
    }

    /**
     * Inflates toast_custom and puts msg in its label; a null or empty msg shows an empty label.
     * The toast is centred and returned unshown, so the caller must call show().
     */
    public static Toast showToastWithImg(String msg, int imageResId) {
        if (toast2 == null) {
            toast2 = new Toast(MainApplication.getContext());
        }
        View v = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.toast_custom, null);
        TextView tv = v.findViewById(R.id.toast_label);
        tv.setText(TextUtils.isEmpty(msg) ? "" : msg);
        toast2.setView(v);
        toast2.setGravity(Gravity.CENTER, 0, 0);
        return toast2;
    }
}
