/*
 * Handles push callbacks from the push SDK's MessageReceiver and turns notification taps into
 * navigation. An arriving notification only posts RefreshRedDotNum on the default EventBus, while
 * the message, opened, in-app and removed callbacks just log. A tap with no preset action reads
 * the stored login userId and token from SharedPreferences, then parses extraMap as JSON and
 * branches on its type. NODE opens RootActivity and possibly NodeActivity through
 * dealNotification, PROFILE and MESSAGE open a screen directly, and NODE_TASK posts a
 * TaskNotificationEvent naming the top screen. ThirdPushPopupActivity calls the same tap handler
 * with its extras rewritten as JSON, so both push channels route alike.
 */
package com.renletec.android.pizaiyang.notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.eventbus.TaskNotificationEvent;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Content.NodeActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PizaiyangNotificationReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";
    /**
     * Set to the context of the latest tap handled by onNotificationClickedWithNoAction; null
     * until the first tap.
     */
    public Context mContext;

    /**
     * Does not open anything itself; screens that subscribe to RefreshRedDotNum on the default bus
     * do the refreshing.
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        // refresh the red dot number
        EventBus.getDefault().post(new RefreshRedDotNum());
    }

    /**
     * Payload messages are only logged and never reach the UI.
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * Only logs; all tap routing happens in onNotificationClickedWithNoAction.
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // All parsing and routing share one try, so a missing key or malformed JSON throws
        // JSONException and ends routing with nothing opened. The log line after the catch still
        // runs.
        try {
            mContext = context;
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.login_shared_preference),
                    Context.MODE_PRIVATE);
            // When nothing is stored, userId falls back to the user_not_exist string resource and
            // token to an empty string.
            String userId = sharedPreferences.getString(context.getString(R.string.login_userId),
                    context.getString(R.string.user_not_exist));
            String token = sharedPreferences.getString(context.getString(R.string.login_token), "");
            // extraMap must be a JSON object whose "content" value is itself JSON text, so it is
            // parsed twice. For example, {"type":"PROFILE","content":"{\"userId\":\"u1\"}"} opens
            // ProfileActivity for u1.
            JSONObject jsonObject = new JSONObject(extraMap);
            JSONObject content = new JSONObject(jsonObject.getString("content"));
            if (jsonObject.getString("type").equals("NODE")) {
                // NODE nests a third JSON string under "node". Its level arrives as text and is
                // converted with Integer.valueOf, and parentId becomes null when the key is
                // absent.
                JSONObject node = new JSONObject(content.getString("node"));
                dealNotification(node.getString("storyId"),
                        node.has("parentId") ? node.getString("parentId") : null,
                        Integer.valueOf(node.getString("level")), userId, token, context);
            } else if (jsonObject.getString("type").equals("PROFILE")) {
                // profile notification
                String followedUserId = content.getString("userId");
                // The login_userId extra carries the followed user's id here, while the token is
                // still the logged-in user's.
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra(context.getString(R.string.login_token), token);
                intent.putExtra(context.getString(R.string.login_userId), followedUserId);
                // Needed because the context is not an Activity, so the new screen must start in a
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (jsonObject.getString("type").equals("NODE_TASK")) {
                // node task notification
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the foremost task is requested; the class of its top activity decides which
                // screen is named in the event.
                List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
                ComponentName topActivity = rti.get(0).topActivity;
                Log.d("Sample.user", "pkg:" + topActivity.getPackageName());
                Log.d("Sample.user", "cls:" + topActivity.getClassName());
                // Any top activity other than NodeActivity, including screens outside the content
                // flow, is reported as RootActivity. Nothing is started here; subscribers decide
                // what to do.
                if (topActivity.getClassName().equals("com.renletec.android.pizaiyang.ui.Content.NodeActivity")) {
                    EventBus.getDefault().post(new TaskNotificationEvent("NodeActivity"));
                } else {
                    EventBus.getDefault().post(new TaskNotificationEvent("RootActivity"));
                }
            } else if (jsonObject.getString("type").equals("MESSAGE")) {
                String roomId = content.getString("roomId");
                // The chat opens only when ChatUtil knows a subscription for the room; otherwise
                // the tap does nothing. The subscription's type is forwarded as chat_type.
                Subscription subScription = ChatUtil.shareInstance().getSubScription(roomId);
                if (subScription != null) {
                    Intent intent = new Intent(context, ChatMessageListActivity.class);
                    intent.putExtra(context.getString(R.string.login_token), token);
                    intent.putExtra(context.getString(R.string.login_userId), userId);
                    intent.putExtra(context.getString(R.string.room_id), roomId);
                    intent.putExtra(context.getString(R.string.chat_type), subScription.getType());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after routing, whether or not the JSON was handled.
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * Only logs.
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * Only logs.
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

    /**
     * Always opens RootActivity first, then NodeActivity on top when a parentId exists, so back
     * navigation returns to the story root. An empty userId aborts: user_not_exist, the fallback
     * when nobody is logged in, is empty, so a logged-out device opens nothing.
     */
    private void dealNotification(String storyId, String parentId, int level, String userId, String token, Context context) {
        if (userId.isEmpty()) return;
        Intent intent = new Intent(context, RootActivity.class);
        intent.putExtra(context.getString(R.string.login_token), token);
        intent.putExtra(context.getString(R.string.login_userId), userId);
        intent.putExtra(context.getString(R.string.level), level);
        intent.putExtra(context.getString(R.string.content_storyId), storyId);
        intent.putExtra(context.getString(R.string.content_parentId), parentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // parentId "p1" starts RootActivity and then NodeActivity, both with the same storyId,
        // level and parentId. A null or empty parentId starts only RootActivity, which still
        // receives that parentId extra.
        if (!(parentId == null || parentId.isEmpty())) {
            presentToNodeActivity(level, storyId, parentId, userId, token, context);
        }
    }

    /**
     * Mirrors dealNotification's intent extra for extra, with only the target class differing, so
     * keep the two in step when adding extras. Called only after RootActivity has been started.
     */
    private void presentToNodeActivity(int level, String storyId, String parentId, String userId, String token, Context context) {
        Intent intent = new Intent(context, NodeActivity.class);
        intent.putExtra(context.getString(R.string.login_token), token);
        intent.putExtra(context.getString(R.string.login_userId), userId);
        intent.putExtra(context.getString(R.string.level), level);
        intent.putExtra(context.getString(R.string.content_storyId), storyId);
        intent.putExtra(context.getString(R.string.content_parentId), parentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
