/*
 * Stand-in for the Weibo 4.x SDK's WbShareHandler. shareMessage logs the message and, in place of
 * the Weibo client, answers with a result intent that goes through doResultIntent to the
 * activity's WbShareCallback (when the activity is one): success once registerApp has run, fail
 * before. doResultIntent reads the int extra "standin.weibo.share.errcode" (0 success, 1 cancel,
 * anything else fail); a null intent counts as a cancel.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String TAG = "WbShareHandler";
    private static final String EXTRA_ERR_CODE = "standin.weibo.share.errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        registered = true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Log.d(TAG, "share " + (message.textObject == null ? null : message.textObject.title)
                + ": " + (message.textObject == null ? null : message.textObject.text));
        Intent result = new Intent();
        result.putExtra(EXTRA_ERR_CODE, registered ? ERR_OK : ERR_FAIL);
        if (activity instanceof WbShareCallback) {
            doResultIntent(result, (WbShareCallback) activity);
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null) {
            callback.onWbShareCancel();
            return;
        }
        int errCode = data.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
        if (errCode == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (errCode == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
