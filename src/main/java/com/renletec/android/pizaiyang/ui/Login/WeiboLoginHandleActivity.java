/*
 * Weibo OAuth callback that sends the Weibo uid and access token to the server. On login it stores
 * the returned user, posts login events, saves the token and userId to the given preferences,
 * opens the socket connection and closes the login screen. On bind it only shows a success toast.
 * A reply whose status is "failure" shows the server's error text, and cancel and SDK failures are
 * ignored.
 */
package com.renletec.android.pizaiyang.ui.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.eventbus.GotoLoginAndBackToIntroduceEvent;
import com.renletec.android.pizaiyang.eventbus.ThirdLoginEvent;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.ThirdLogin.ThirdLoginModel;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Weibo auth callback for both login and account binding. ThirdLoginConfig's type chooses the URL
 * and the form fields. Built through its own constructor rather than by the system, so it is never
 * attached: it uses the given Activity for the Context, the request and finishing.
 */
public class WeiboLoginHandleActivity extends AppCompatActivity implements WbAuthListener{

    /**
     * Caller's screen: it is passed to the networking helper with each request and finished after
     * a successful login.
     */
    private Activity activity;
    private Context context;
    private OkHttpClient client = new OkHttpClient();
    private ThirdLoginModel thirdLoginModel;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public WeiboLoginHandleActivity (Activity activity, ThirdLoginModel thirdLoginModel, SharedPreferences pref) {
        this.activity = activity;
        // Base context of the given activity, used for every string lookup and toast in this
        // class.
        this.context = activity.getBaseContext();
        this.thirdLoginModel = thirdLoginModel;
        this.pref = pref;
        // One editor is created here and reused for the token and userId writes after login.
        this.editor = pref.edit();
    }

    @Override
    public void onSuccess(final Oauth2AccessToken token) {
        String destinationUrl;
        FormBody formBody;
        if (ThirdLoginConfig.getInstance().type.equals(ThirdLoginConfig.LOGIN)) {
            destinationUrl = context.getString(R.string.server_url) +
                    context.getString(R.string.weibo_login_url);

            formBody = new FormBody.Builder()
                    .add("uid", token.getUid())
                    .add("accessToken", token.getToken())
                    .build();
        }
        else {
            // Binding is tied to the current account: userId falls back to the user_not_exist
            // string and the stored token to an empty string, then the Weibo uid and access token
            // are added.
            String userId = pref.getString(context.getString(R.string.login_userId),
                    context.getString(R.string.user_not_exist));
            String accessToken = pref.getString(context.getString(R.string.login_token), "");

            destinationUrl = context.getString(R.string.server_url) +
                    context.getString(R.string.weibo_bind_url);
            formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("token", accessToken)
                    .add("uid", token.getUid())
                    .add("accessToken", token.getToken())
                    .build();
        }

        PizaiyangAndroidNetworking.getInstance().post(destinationUrl, formBody,
                activity, new RequestBlock() {
            @Override
            public void success(JSONObject jsonObject) {
                // optString returns an empty string for a missing status, so only an explicit
                // "failure" shows the error; any other status falls through to the success
                // handling.
                if (jsonObject.optString("status").equals("failure"))
                    Toast.makeText(context, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                else {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject user = data.optJSONObject("user");
                    // The user object is stored for both login and bind, before the type is
                    // checked.
                    thirdLoginModel.updateUserToDB(user);


                    if (ThirdLoginConfig.getInstance().type.equals(ThirdLoginConfig.LOGIN)) {
                        // The session token comes from data and the userId from the nested user
                        // object.
                        String token = data.optString("token");
                        String userId = user.optString("userId");
                        // Both events are posted before the token and userId are committed below.
                        EventBus.getDefault().post(new ThirdLoginEvent());
                        // if first login, guide
                        if (pref.getBoolean(context.getString(R.string.first_login), true)) {
                            EventBus.getDefault().post(new GotoLoginAndBackToIntroduceEvent());
                        }
                        editor.putString(context.getString(R.string.login_token), token);
                        editor.putString(context.getString(R.string.login_userId), userId);
                        // commit writes synchronously, so the new token and userId are already
                        // saved when the socket connection starts below.
                        editor.commit();

                        // establish connection for user
                        PizaiyangSocketManager.addSocketListeners();
                        PizaiyangSocketManager.establishConnection();

                        // The given login screen is finished. On the bind path it is not; only a
                        // success toast is shown.
                        activity.finish();
                    }
                    else {
                        Toast.makeText(context, R.string.profile_bind_success, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure(JSONObject jsonObject) {

            }

            @Override
            public void error() {

            }
        });

    }

    /**
     * Same device-registration call as the SMS screen, but it reads preferences and strings
     * through this object itself rather than through the given activity.
     */
    private void updateDeviceId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                getString(R.string.login_shared_preference), MODE_PRIVATE);
        String userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        if (!userId.equals(getString(R.string.user_not_exist))) {
            String token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
            String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
            String url = getString(R.string.server_url) + getString(R.string.update_deviceId_url);
            FormBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("deviceType", getString(R.string.device_type))
                    .add("deviceId", deviceId)
                    .add("token", token)
                    .build();

            PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
                @Override
                public void success(JSONObject jsonObject) {

                }

                @Override
                public void failure(JSONObject jsonObject) {

                }

                @Override
                public void error() {

                }
            });
        }
    }

    /**
     * A cancelled authorization does nothing.
     */
    @Override
    public void cancel() {

    }

    /**
     * Weibo SDK connection errors are not reported to the user.
     */
    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only passes the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
