/*
 * Sets up the app process and ties its socket connection to whether the app is visible. onCreate
 * loads the login preferences and registers this object as a process lifecycle observer. It then
 * starts Umeng, Firebase Analytics, Alibaba cloud push with the Xiaomi, Huawei and GCM channels,
 * and the feedback SDK. On each move to the foreground, socket listeners are attached, and the
 * connection opens only when a stored user id differs from the user_not_exist marker. Moving to
 * the background closes the connection and removes the listeners. A successful push registration
 * posts the device id to the server for a logged-in user.
 */
package com.renletec.android.pizaiyang.application;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends MultiDexApplication implements LifecycleObserver {

    private static final String TAG = "Init";
    private OkHttpClient client;
    private SharedPreferences pref;
    /**
     * Starts empty and is reloaded from preferences on every foreground event, so it reflects the
     * last saved login rather than the value at startup.
     */
    private String userId = "";
    /**
     * Static handle to the application context, set in onCreate; getContext returns null if called
     * before then.
     */
    private static Context mContext;
    private static MainApplication instance = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files so classes outside the main dex can be found; this runs
        // before onCreate.
        MultiDex.install(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // app moved to foreground
        Log.d(TAG, "onMoveToForeground");
        // Falls back to the user_not_exist string when no login is saved, so the comparison below
        // treats "no entry" and "logged out" the same way.
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        // Listeners are attached on every foreground event, even without a login;
        // onMoveToBackground removes them again, so each add is paired with one removal.
        PizaiyangSocketManager.addSocketListeners();
        if (!userId.equals(getString(R.string.user_not_exist))) {
            PizaiyangSocketManager.establishConnection();
            Log.d(TAG, "onMoveToForeground logged in");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.d(TAG, "onMoveToBackground");
        // Closes the connection before removing the listeners, the reverse of the order used when
        // the app comes to the foreground.
        PizaiyangSocketManager.closeConnection();
        PizaiyangSocketManager.removeSocketListeners();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The field must be assigned before the observer is registered, because the ON_START
        // handler dereferences pref.
        pref = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        // Events come from the whole process rather than from one activity, so switching between
        // activities does not close and reopen the socket.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        instance = this;
        client = new OkHttpClient();
        mContext = getApplicationContext();

        // debug
        UMConfigure.setLogEnabled(true);

        // 初始化友盟SDK
        UMConfigure.init(this, getString(R.string.umeng_app_key), "Umeng", 1, null);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The push service registers asynchronously; the device-id upload happens later, in its
        // success callback.
        initCloudChannel(this);
        initSocketIO();
        initFeedbackService();
    }

    public static Context getMyApplication() {
        return instance;
    }

    // 注册到阿里云推送服务
    private void initCloudChannel(final Context applicationContext) {
        // The notification channel is created before push registration so that notifications
        // arriving on API 26+ have a channel to post to.
        createNotificationChannel();
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
                // The device id is only meaningful once registration has succeeded, which is why
                // the upload is started here and not in onCreate.
                updateDeviceId();
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 小米推送厂商通道
        MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // 华为推送厂商通道
        HuaWeiRegister.register(applicationContext);
        // GCM/FCM推送通道
        GcmRegister.register(this, "YOUR_GCM_SENDER_ID", "YOUR_GCM_APPLICATION_ID");
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = getString(R.string.package_name);
            String description = "皮在痒Channel1";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id comes from the package_name string resource, and the user-visible
            // name is a fixed label; the same id must be used wherever notifications target this
            // channel.
            NotificationChannel channel = new NotificationChannel(name.toString(), "皮在痒", importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Values alternate between off and on durations in milliseconds, starting with off:
            // wait 100, vibrate 200, wait 300, vibrate 400, and so on through nine entries.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void updateDeviceId() {
        String user_Id;
        // This local pref shadows the field and reopens the same preference file, so this method
        // works even if it runs before the field is assigned.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        user_Id = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        // No upload happens without a stored login. The token falls back to the user_not_exist
        // marker if it is missing.
        if (!user_Id.equals(getString(R.string.user_not_exist))) {
            String token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
            String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
            String url = getString(R.string.server_url) + getString(R.string.update_deviceId_url);
            FormBody requestBody = new FormBody.Builder()
                    .add("userId", user_Id)
                    .add("deviceType", getString(R.string.device_type))
                    .add("deviceId", deviceId)
                    .add("token", token)
                    .build();
            // All three outcomes are ignored, so a failed upload is not retried or reported.
            PizaiyangAndroidNetworking.getInstance().post(url, requestBody, null, new RequestBlock() {
                @Override
                public void success(JSONObject response) {

                }

                @Override
                public void failure(JSONObject errorResponse) {

                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void initFeedbackService() {
        // 阿里百川反馈与建议

        // 定制点：反馈接口回调接口
        FeedbackAPI.addErrorCallback(new FeedbackErrorCallback() {
            @Override
            public void onError(Context context, String errMsg, ErrorCode code) {
                // Any error reported by the feedback SDK is shown to the user as a short toast
                // with its message.
                Toast.makeText(context, "ErrMsg is: " + errMsg, Toast.LENGTH_SHORT).show();
            }
        });

        // 定制点：离开提示信息
        FeedbackAPI.addLeaveCallback(new Callable() {
            @Override
            public Object call() throws Exception {
                Log.d("PizaiyangApplication", "custom leave callback");
                return null;
            }
        });

        // Both callbacks are added before init, and the extra info and back icon are set after it.
        FeedbackAPI.init(this);
        // 定制点：二次排查问题额外参数
        JSONObject object = new JSONObject();
        try {
            object.put("loginTime","登录时间");
            object.put("visitPath","登陆，关于，反馈");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(object);

        FeedbackAPI.setBackIcon(R.drawable.ali_feedback_common_back_btn_bg);
    }

    private void initSocketIO() {
    }
}
