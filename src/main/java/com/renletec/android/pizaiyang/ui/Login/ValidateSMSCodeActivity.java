/*
 * Takes the SMS code the user types and posts it, with the country code and phone number from the
 * launching Intent, either as a login or as a phone-number binding. ThirdLoginConfig's type
 * chooses which, and it is read at tap time and again when the reply arrives. A flag blocks repeat
 * taps for two seconds. OkHttp answers on a worker thread; the reply is moved to the main thread,
 * where a "success" status hands the JSON to LoginViewModel (and opens the socket connection for a
 * login) before the screen closes, and any other status shows the server's error text.
 */
package com.renletec.android.pizaiyang.ui.Login;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityValidateSmsCodeBinding;
import com.renletec.android.pizaiyang.eventbus.GotoLoginAndBackToIntroduceEvent;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Login.LoginViewModel;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateSMSCodeActivity extends ParentActivity {

    private Context context;
    /**
     * One client per screen instance, created in onCreate and used for every submission from this
     * screen.
     */
    private OkHttpClient client;

    /**
     * Login preferences file, read for the stored userId on the bind path and for the first_login
     * flag after a login.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private String mVerificationCode;
    private ActivityValidateSmsCodeBinding binding;

    private Button bVerifyClick;

    /**
     * Tap gate: true lets a tap submit. A tap sets it false and the Handler restores it after 2000
     * ms. Both the listener and the Handler touch it on the main thread.
     */
    private Boolean isExecuteVerify = true;

    /**
     * Created while the activity is constructed, so it is bound to the main looper and its delayed
     * runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    private LoginViewModel mLoginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 数据绑定
        binding = DataBindingUtil.setContentView(this, R.layout.activity_validate_sms_code);

        // url
        final String destinationUrl = getString(R.string.server_url) +
                getString(R.string.verify_sms_verification_code_url);
        // Both endpoints are built once here, and each tap picks one of them from the
        // ThirdLoginConfig type current at that moment.
        final String destinationBindPhoneNumberUrl = getString(R.string.server_url)
                + getString(R.string.phone_number_binding_received_sms_code_url);

        client = new OkHttpClient();
        context = getApplicationContext();

        // 共享偏好
        pref = getApplicationContext().getSharedPreferences(
                getString(R.string.login_shared_preference), MODE_PRIVATE);
        editor = pref.edit();
        final Intent intent = getIntent();
        // Read once and captured by the click listener, so every submission from this screen sends
        // the same country code and number.
        final String countryCode = intent.getStringExtra(getString(R.string.login_country_code));
        final String phoneNumber = intent.getStringExtra(getString(R.string.login_phone));
        editor.apply();                   // 异步提交

        // 点击事件提交
        bVerifyClick = findViewById(R.id.login_verify_button);
        bVerifyClick.setOnClickListener(view -> {
            if(isExecuteVerify) {
                isExecuteVerify = false;
                // BIND sends isLogin=false, so the bind form and bind URL are used. Any other type
                // goes down the login path.
                if (ThirdLoginConfig.getInstance().type.equals(ThirdLoginConfig.BIND)) {
                    mVerificationCode = binding.loginEnterVerificationCodeEdit.getText().toString();
                    verifySMSVerification(destinationBindPhoneNumberUrl, countryCode, phoneNumber,mVerificationCode, false);
                }
                else {
                    mVerificationCode = binding.loginEnterVerificationCodeEdit.getText().toString();
                    verifySMSVerification(destinationUrl, countryCode, phoneNumber,mVerificationCode, true);

                }
                //两秒后才允许继续点击
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExecuteVerify = true;
                    }

                },2000);
            }
        });
    }

    /**
     * Builds the form from isLogin and enqueues an async POST; everything after that happens in
     * the callbacks. Login sends countryCode, phone and code. Binding sends the number under both
     * phoneNumber and phone, plus code and userId.
     */
    private void verifySMSVerification(String url, String countryCode, String phoneNumber,
                                       String verificationCode, Boolean isLogin) {
        FormBody formBody;
        if (isLogin) {
            //登录
            formBody = new FormBody.Builder()
                    .add("countryCode", countryCode)
                    .add("phone", phoneNumber)
                    .add("code", verificationCode)
                    .build();
        } else {
            //绑定电话号码
            String userId = pref.getString(context.getString(R.string.login_userId),
                    context.getString(R.string.user_not_exist));
            formBody = new FormBody.Builder()
                    .add("phoneNumber", phoneNumber)
                    .add("phone",phoneNumber)
                    .add("code", verificationCode)
                    .add("userId", userId)
                    .build();
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback(){
            @Override
            public void onFailure (@NonNull Call call, @NonNull IOException e){
                // Toasts need the main thread, so the network-failure message is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {Toast.makeText(context, R.string.network_request_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse (@NonNull Call call, @NonNull final Response response){
                // Toasts, ViewModel calls and finish() must run on the main thread, but OkHttp
                // calls back on a worker thread. The body is read here, on that worker thread,
                // and only the string goes to the UI runnable.
                String body = null;
                try {
                    if (response.body() != null) {
                        // string() consumes the body, so it is read exactly once here and only the
                        // resulting String crosses threads.
                        body = response.body().string();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // A body that cannot be read is a failed request.
                    onFailure(call, e);
                    return;
                }
                final String responseData = body;
                runOnUiThread(() -> {
                    try {
                        // With a null body, nothing is shown and the screen stays open; the button
                        // comes back when the two-second timer fires.
                        if (responseData != null) {
                            JSONObject jsonObject = new JSONObject(responseData);

                            // getString throws JSONException when "status" is missing, and the
                            // catch below then shows the failure message. The same happens
                            // when a non-success reply has no "error" field.
                            if (jsonObject.getString("status").equals("success")) {
                                // The type is checked again when the reply is handled, so the
                                // reply is processed according to the type current now.
                                if (ThirdLoginConfig.getInstance().type.equals(ThirdLoginConfig.BIND))
                                    processBindJSON(responseData);
                                else {
                                    processJSON(responseData);
                                    // Listeners are registered before the connection is opened, so
                                    // they are already in place when it comes up.
                                    PizaiyangSocketManager.addSocketListeners();
                                    PizaiyangSocketManager.establishConnection();
                                }
                                // The keyboard is hidden before the activity finishes, on both the
                                // bind and login paths.
                                finishAndHideKeyBoard();
                            }
                            else {
                                Toast.makeText(context, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.network_request_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void finishAndHideKeyBoard () {
        // Only when the code field holds focus; getCurrentFocus() then supplies the window token
        // the input manager needs.
        if(binding.loginEnterVerificationCodeEdit.hasFocus()) {
            InputMethodManager inputManager =
                    (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }

    /**
     * ViewModelProviders.of(this) returns the same activity-scoped LoginViewModel each time, so
     * repeat calls reuse one instance.
     */
    private void processBindJSON (String jsonData) {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.processBindJSON(jsonData);
    }

    /**
     * Login success: the view model processes the reply, the caller receives result code 2 with an
     * empty Intent, and the screen finishes. If first_login is true, or missing since it defaults
     * to true, a GotoLoginAndBackToIntroduceEvent is posted.
     */
    private void processJSON(String jsonData) {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.processJSON(jsonData);
        setResult(2, new Intent());
        finish();
        // if first login, guide
        if (pref.getBoolean(getString(R.string.first_login), true)) {
            EventBus.getDefault().post(new GotoLoginAndBackToIntroduceEvent());
        }
    }

    /**
     * A userId equal to the user_not_exist string counts as not logged in. Otherwise it posts
     * userId, device type, the push service's deviceId and the stored token, and ignores all three
     * outcomes.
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
}
