/*
 * Stand-in for the Alibaba Cloud push SDK's MessageReceiver: a broadcast receiver that hands what
 * the push service delivers to the overridable methods below.
 *
 * Intents, as the push service delivers them (all extras are strings unless noted; "extraMap" is
 * the text of a JSON object, e.g. {"type":"NODE","content":"{...}"}):
 * - action "com.alibaba.sdk.android.push.RECEIVE", extra "type":
 *   - "notification": "title", "summary", "extraMap" -> onNotification
 *   - "notification_in_app": "title", "summary", "extraMap", int "openType", "openActivity",
 *     "openUrl" -> onNotificationReceivedInApp
 *   - "message": "messageId", "title", "content" -> onMessage
 * - action "com.alibaba.push2.action.NOTIFICATION_OPENED", extras "title", "summary", "extraMap":
 *   -> onNotificationOpened, or onNotificationClickedWithNoAction when extra "type" is
 *   "clicked_no_action"
 * - action "com.alibaba.push2.action.NOTIFICATION_REMOVED", extra "messageId"
 *   -> onNotificationRemoved
 * A missing or malformed "extraMap" is passed on as an empty map ("{}" where a string is passed).
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageReceiver";
    private static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    private static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    private static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_RECEIVE.equals(action)) {
            if ("notification".equals(type)) {
                onNotification(context, title, summary, toMap(extraMap));
            } else if ("notification_in_app".equals(type)) {
                onNotificationReceivedInApp(context, title, summary, toMap(extraMap), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
            } else if ("message".equals(type)) {
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
            } else {
                Log.w(TAG, "unknown push type " + type);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (extraMap == null) {
                extraMap = "{}";
            }
            if ("clicked_no_action".equals(type)) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
            } else {
                onNotificationOpened(context, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    /**
     * Also used by AndroidPopupActivity for its "extraMap" extra.
     */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "extraMap is not a JSON object: " + json);
        }
        return map;
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                                        int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
