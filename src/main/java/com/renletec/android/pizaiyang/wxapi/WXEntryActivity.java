/*
 * Receives WeChat SDK callbacks and carries out third-party login, account binding and share
 * reporting. onCreate creates the API with the app key and passes the launching intent to it, and
 * the SDK then calls onResp. A successful auth response yields a code that wechatLogin posts to
 * the server. It either logs in or binds WeChat to the user already stored in shared preferences,
 * depending on ThirdLoginConfig's type. On a login reply the token and userId are saved, the
 * socket connection is started and EventBus events are posted; a bind reply only shows the
 * server's message. The calledOnResp flag is set in onResp and cleared by both network callbacks
 * on the UI thread, so only one code request runs at a time.
 */
package com.renletec.android.pizaiyang.wxapi;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.eventbus.GotoLoginAndBackToIntroduceEvent;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.eventbus.ThirdLoginEvent;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.ThirdLogin.ThirdLoginModel;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    private IWXAPI iwxapi;
    private ThirdLoginModel thirdLoginModel;
    /**
     * One client per activity instance, used only for the auth code request in wechatLogin.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * True from the moment an auth code is sent until its request fails or gets a reply. A further
     * auth success that arrives while it is true only finishes the activity.
     */
    private Boolean calledOnResp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app key is read from resources, and the false argument is the SDK's signature-check
        // switch, left off here.
        iwxapi = WXAPIFactory.createWXAPI(WXEntryActivity.this, getString(R.string.wx_appKey), false);
        // handleIntent is called here and again below, so the SDK may deliver the same response to
        // onResp twice. The calledOnResp flag absorbs a duplicate auth; a duplicate share finds the
        // activity finishing and is not counted again.
        iwxapi.handleIntent(getIntent(), WXEntryActivity.this);

        thirdLoginModel = ViewModelProviders.of(this).get(ThirdLoginModel.class);

        try {
            // handleIntent returns false when the SDK cannot handle the intent, and the screen
            // then closes because there is nothing to do. An exception from the SDK is only logged
            // and leaves the activity open.
            if(!iwxapi.handleIntent(getIntent(), this)){
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("0000", "onReq: 00000");
    }

    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            //这里是收到的微信回调，extMsg、errStr、imageData与小程序端的内容对应
            String extMsg = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
        }


        // Denied, cancelled, unsupported and any unlisted error code all just close the activity;
        // only ERR_OK does more work.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The activity is not finished on the first auth success, so it stays in place
                // while wechatLogin's request runs and its callbacks show toasts on it.
                if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
                    if(!calledOnResp){
                        calledOnResp = true;
                        String code = ((SendAuth.Resp) baseResp).code;
                        wechatLogin(code);
                    }else{
                        finish();
                    }
                }else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                    if(!isFinishing()){
                        ThirdLoginConfig.getInstance().shareSuccess(this);
                    }
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }



    /**
     * Chooses the endpoint and form fields from ThirdLoginConfig's type. LOGIN sends only the code
     * to the login URL; any other type sends the code with the saved userId and token to the bind
     * URL. If no user is saved, both fields fall back to the user_not_exist resource string and
     * are sent as they are.
     */
    public void wechatLogin(String code) {
        String requestUrl = "";
        FormBody requestBody = null;
        if(ThirdLoginConfig.getInstance().type.equals(ThirdLoginConfig.LOGIN)){
            requestUrl = getString(R.string.server_url) + getString(R.string.wechat_login_url);
            requestBody =
                    new FormBody.Builder()
                            .add("code", code)
                            .build();
        }else{
            SharedPreferences sharedPreferences = getApplication().getSharedPreferences(getApplication().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
            String loginUserId = sharedPreferences.getString(getApplication().getString(R.string.login_userId), getString(R.string.user_not_exist));
            String token = sharedPreferences.getString(getApplication().getString(R.string.login_token), getString(R.string.user_not_exist));
            requestUrl = getString(R.string.server_url) + getString(R.string.wechat_bind_url);
            requestBody =
                    new FormBody.Builder()
                            .add("userId", loginUserId)
                            .add("token", token)
                            .add("code", code)
                            .build();
        }

        Request request = new Request.Builder()
                .url(requestUrl)
                .post(requestBody)
                .build();

        // enqueue runs the request off the main thread and invokes these callbacks on a background
        // thread. Each callback therefore moves to the UI thread with runOnUiThread before it
        // shows a toast or touches calledOnResp.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Error
                WXEntryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WXEntryActivity.this, R.string.network_request_failure, Toast.LENGTH_SHORT).show();
                        // Clearing the flag after a network failure lets a later auth response
                        // send a new code.
                        calledOnResp = false;
                    }
                });

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String responseData;
                // A missing or unreadable body leaves responseData empty. new JSONObject("") then
                // throws JSONException, and the catch below logs it.
                if(response.body() != null){
                    try {
                        // body().string() reads the whole body at once and can be called only once
                        // per response.
                        responseData = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseData = "";
                    }
                }else{
                    responseData = "";
                }
                final String finalResponseData = responseData;
                WXEntryActivity.this.runOnUiThread(new Runnable() {

                    SharedPreferences pref;
                    SharedPreferences.Editor editor;

                    @Override
                    public void run() {
                        // The flag is cleared before parsing, so a parse error or a server failure
                        // still allows another attempt.
                        calledOnResp = false;
                        try {
                            JSONObject result = new JSONObject(finalResponseData);
                            // getString and get throw JSONException when "status" or "error" is
                            // missing, and the catch below logs it. A failure whose error is not a
                            // string, such as an object, shows no toast.
                            if(result.getString("status").equals("failure")){
                                if (result.get("error") instanceof String) {
                                    Toast.makeText(WXEntryActivity.this, result.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                JSONObject dataJson = result.getJSONObject("data");
                                JSONObject objUser = dataJson.getJSONObject("user");

                                // The returned user is saved through ThirdLoginModel for both
                                // login and bind replies, before the branch.
                                thirdLoginModel.updateUserToDB(objUser);

                                // check if login or bind
                                if(ThirdLoginConfig.getInstance().type.equals(ThirdLoginConfig.LOGIN)){
                                    // The token is read from data, not from the user object. If
                                    // either key is missing, the catch skips everything that
                                    // follows, including the saved credentials and the events.
                                    String userId = objUser.getString("userId");
                                    String token = dataJson.getString("token");

                                    pref = WXEntryActivity.this.getApplicationContext().getSharedPreferences(WXEntryActivity.this.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
                                    editor = pref.edit();
                                    editor.putString(WXEntryActivity.this.getString(R.string.login_token), token);
                                    editor.putString(WXEntryActivity.this.getString(R.string.login_userId), userId);
                                    // commit writes synchronously, so the token and userId are
                                    // stored before the socket is started and the events below are
                                    // posted.
                                    editor.commit();

                                    // first_login defaults to true, so a device that has never
                                    // stored this flag gets GotoLoginAndBackToIntroduceEvent;
                                    // nothing in this class sets the flag.
                                    if(pref.getBoolean(WXEntryActivity.this.getString(R.string.first_login), true)){
                                        EventBus.getDefault().post(new GotoLoginAndBackToIntroduceEvent());
                                    }
                                    // Socket listeners are added before the connection is opened.
                                    // ThirdLoginEvent and RefreshRedDotNum are then posted on the
                                    // default EventBus for whatever subscribers are registered.
                                    PizaiyangSocketManager.addSocketListeners();
                                    PizaiyangSocketManager.establishConnection();
                                    EventBus.getDefault().post(new ThirdLoginEvent());
                                    EventBus.getDefault().post(new RefreshRedDotNum());
                                }else{
                                    // A bind reply only shows the server's message; stored
                                    // credentials and the socket are left unchanged.
                                    Toast.makeText(WXEntryActivity.this, dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends the push service's device id, with the device type and saved token, to the server for
     * the logged-in user, and returns without a request when no userId is stored. The callback
     * bodies are empty, so success, error and failure all leave the app unchanged.
     */
    private void updateDeviceId(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        if(!userId.equals(getString(R.string.user_not_exist))){
            String token = sharedPreferences.getString(getString(R.string.login_token), getString(R.string.user_not_exist));

            CloudPushService pushService = PushServiceFactory.getCloudPushService();

            String deviceId = pushService.getDeviceId();
            String requestUrl = getString(R.string.server_url) + getString(R.string.update_deviceId_url);

            FormBody requestBody =
                    new FormBody.Builder()
                            .add("userId", userId)
                            .add("deviceType", getString(R.string.device_type))
                            .add("deviceId", deviceId)
                            .add("token", token)
                            .build();


            PizaiyangAndroidNetworking.getInstance().post(requestUrl, requestBody, this, new RequestBlock() {
                @Override
                public void success(JSONObject result) {

                }

                @Override
                public void error() {
                }

                @Override
                public void failure(JSONObject failReason) {
                }
            });
        }
    }


}
