package com.renletec.android.pizaiyang.notification;

import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Popup activity opened for notifications delivered through the third-party push channel; it opens
 * what they name, as a tap on the app's own notification does.
 */
public class ThirdPushPopupActivity extends AndroidPopupActivity {
    final String TAG = "ThirdPushPopupActivity";

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "Receive ThirdPush notification, title: " + title + ", content: " + summary + ", extraMap: " + extraMap);
        new PizaiyangNotificationReceiver().onNotificationClickedWithNoAction(this, title, summary, new JSONObject(extraMap).toString());
        finish();
    }
}
