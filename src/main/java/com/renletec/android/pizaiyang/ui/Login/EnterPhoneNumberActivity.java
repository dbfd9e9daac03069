/*
 * Runs the login screen: a phone number login by SMS code, plus WeChat, QQ and Weibo logins
 * through their SDKs. A text watcher enables the confirm button only for a valid number.
 * onClickLogin, limited to one tap per two seconds, requests an SMS code, and on success starts
 * ValidateSMSCodeActivity for a result; that result closes this screen. For the social logins,
 * initConfig builds the SDK objects, and onActivityResult routes replies to the Weibo handler,
 * which calls onSuccess, or to the Tencent SDK, which calls BaseUiListener. initConfig must run
 * before onResume reads api and mTencent. EventBus is registered in initConfig and unregistered in
 * onDestroy, and any ThirdLoginEvent closes the screen.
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
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityEnterPhoneNumberBinding;
import com.renletec.android.pizaiyang.eventbus.GotoLoginAndBackToIntroduceEvent;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.eventbus.ThirdLoginEvent;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.ThirdLogin.ThirdLoginModel;
import com.hbb20.CountryCodePicker;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that takes in the phone number
 */
public class EnterPhoneNumberActivity extends ParentActivity implements WbAuthListener {

    private ActivityEnterPhoneNumberBinding binding;

    private OkHttpClient client = new OkHttpClient();

    private Button bConfirmNumber;
    private CountryCodePicker mCountryCodePicker;
    private String mCountryCode;
    private String mPhone;
    private Context context;
    private ThirdLoginModel thirdLoginModel;
    private Button wechatLogin;
    private Button weiboLogin;
    private Button  tencentLogin;

    private Tencent mTencent;
    private BaseUiListener mIUiListener;

    private SsoHandler mSsoHandler;
    private IWXAPI api;

    private int REQUEST_READ_PHONE_STATE = 1001;
    /**
     * REQUESTLOGINCODE tags the validation screen started after an SMS request, so
     * onActivityResult can recognise its result.
     */
    private int REQUESTLOGINCODE = 1002;

    /**
     * Gate for onClickLogin: it is false for two seconds after each accepted tap.
     */
    private Boolean isClickLogin = true;

    /**
     * Created while the activity is being built, so the delayed reset in onClickLogin runs on the
     * main thread.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_enter_phone_number);

        /** Inits the country code picker */
        mCountryCodePicker = binding.loginCountryCodePicker;

        /** Init button */
        bConfirmNumber = binding.loginConfirmButton;

        /** Register the EditText to ccp so it can validate the carrier number */
        mCountryCodePicker.registerCarrierNumberEditText(binding.loginPhoneNumber);

        context = getApplicationContext();

        thirdLoginModel = ViewModelProviders.of(this).get(ThirdLoginModel.class);

        wechatLogin = binding.loginWechat;
        weiboLogin = binding.loginWeibo;
        tencentLogin = binding.loginTencent;
        binding.phoneValidHintImageView.setVisibility(View.INVISIBLE);
        // The Weibo login success path writes to these preferences, so they must be open before
        // any login can complete.
        pref = getSharedPreferences(getString(R.string.login_shared_preference),MODE_PRIVATE);
        // Must run before onResume, which calls api and mTencent.
        initConfig();
        // Attaches keyboard hiding only to views that exist now; views added later get no
        // listener.
        setupTapTargetParent(binding.getRoot());
        /** Dynamically change next button */
        binding.loginPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked again after every edit. The confirm button is enabled and styled as
                // valid only while the picker accepts the full number, and the hint image follows
                // the same state.
                if (mCountryCodePicker.isValidFullNumber()) {
                    bConfirmNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_login_yes));
                    bConfirmNumber.setEnabled(true);
                    binding.phoneValidHintImageView.setVisibility(View.VISIBLE);
                } else {
                    bConfirmNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_login_no));
                    bConfirmNumber.setEnabled(false);
                    binding.phoneValidHintImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each social login button is hidden when its app is missing. This method only hides
        // buttons and never shows them again.
        if (!api.isWXAppInstalled()) {
            binding.loginWechat.setVisibility(View.GONE);
        }
        if (!mTencent.isQQInstalled(this)) {
            binding.loginTencent.setVisibility(View.GONE);
        }
        if (!WbSdk.isWbInstall(this)) {
            binding.loginWeibo.setVisibility(View.GONE);
        }
        // With none of the three apps installed, contentLoginLabel is hidden too; INVISIBLE keeps
        // its space in the layout.
        if (!api.isWXAppInstalled() && !mTencent.isQQInstalled(this) && !WbSdk.isWbInstall(this)) {
            binding.contentLoginLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the WeChat API, the Tencent instance, the QQ listener and the Weibo SSO handler that
     * the click handlers and onActivityResult use, then registers for EventBus. onDestroy
     * unregisters, so this should run once per instance.
     */
    public void initConfig(){
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appKey),true);
        api.registerApp(getString(R.string.wx_appKey));
        mTencent = Tencent.createInstance(getString(R.string.qq_appKey), this);
        mIUiListener = new BaseUiListener();
        AuthInfo authInfo = new AuthInfo(this, getString(R.string.weibo_appKey), getString(R.string.redirect_uri), getString(R.string.scope));
        WbSdk.install(this,authInfo);
        mSsoHandler = new SsoHandler(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHONE_STATE && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }
    public void sendSMS(String url){
        sendSMSVerification(url, mCountryCode, mPhone);
    }

    /**
     * Requests the SMS code and, on success, opens the code validation screen
     * @param url
     * @param countryCode
     * @param phoneNumber
     */
    private void sendSMSVerification(String url,
                                     final String countryCode,
                                     final String phoneNumber) {
        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.login_country_code),countryCode)
                .add(getString(R.string.login_phone),phoneNumber)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {

                // Unlike the bind screen, this success path opens validation without checking a
                // status field. It waits for a result instead of finishing this screen.
                Intent intent = new Intent(getApplication(), ValidateSMSCodeActivity.class);
                intent.putExtra(getApplication().getString(R.string.login_country_code),countryCode);
                intent.putExtra(getApplication().getString(R.string.login_phone),phoneNumber);
                startActivityForResult(intent, REQUESTLOGINCODE);
            }

            @Override
            public void failure(JSONObject response) {
                Toast.makeText(context, response.optString("error"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error() {

            }
        });

    }

    public void onClickFinish(View view) {
        finish();
    }

    public void onClickTencentLogin(View view) {
        // Sets the shared ThirdLoginConfig type to LOGIN before handing off. The QQ reply arrives
        // in mIUiListener once onActivityResult forwards it.
        ThirdLoginConfig.getInstance().type = ThirdLoginConfig.LOGIN;
        mTencent.login(this, "all", mIUiListener);
    }

    public void onClickWeiboLogin(View view) {
        ThirdLoginConfig.getInstance().type = ThirdLoginConfig.LOGIN;
        // The handler reports back through this activity's onSuccess, cancel and onFailure after
        // onActivityResult passes it the result.
        mSsoHandler.authorize(this);
    }

    public void onClickWeixinLogin(View view) {
        // Does nothing unless WeChat is installed. The screen finishes immediately after the auth
        // request is sent.
        if (api.isWXAppInstalled()) {
            ThirdLoginConfig.getInstance().type = ThirdLoginConfig.LOGIN;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
            finish();
        }
    }


    /**
     * Accepts at most one tap per two seconds. isClickLogin drops to false, and the delayed task
     * restores it after 2000 ms whether or not the number was valid. For example, a tap at 0 ms is
     * handled, one at 500 ms is ignored and one at 2100 ms is handled.
     */
    public void onClickLogin(View v){
        ThirdLoginConfig.getInstance().type = ThirdLoginConfig.LOGIN;
        if (isClickLogin) {
            isClickLogin = false;
            if (mCountryCodePicker.isValidFullNumber()) {
                mCountryCode = mCountryCodePicker.getSelectedCountryCode();
                // The full number begins with the selected code, so removing that many characters
                // leaves the local number; "86" and "861234567890" give "1234567890".
                mPhone = mCountryCodePicker.getFullNumber().substring(mCountryCode.length());
                sendSMS(getString(R.string.server_url) + getString(R.string.send_sms_verification_code_url));
            } else {
                Toast.makeText(context, R.string.login_enter_valid_phone_number, Toast.LENGTH_SHORT).show();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickLogin = true;
                }
            }, 2000);
        }
    }

    /**
     * Walks the view tree recursively. Every view that is not an EditText gets a touch listener
     * that hides the keyboard and returns false, so each touch still reaches the view's normal
     * handling.
     */
    private void setupTapTargetParent(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTapTargetParent(innerView);
            }
        }
    }

    //hide softKeyboard
    private void hideSoftKeyboard() {
        if (isSoftShowing()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Focus moves to the phone field first so that getCurrentFocus returns a view whose
            // window token can be used.
            binding.loginPhoneNumber.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        // Called by the Weibo SDK with a token; the uid and access token are posted to the
        // server's Weibo login URL.
        String url = context.getString(R.string.server_url)+context.getString(R.string.weibo_login_url);
        FormBody formBody = new FormBody.Builder().add("uid", oauth2AccessToken.getUid())
                .add("accessToken",oauth2AccessToken.getToken())
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {


                // A failure status also arrives through the success callback. Otherwise the user
                // from data is saved through the view model, and the token and userId go to the
                // preferences.
                if (response.opt("status").equals("failure")) {
                    Toast.makeText(context,response.optString("error"),Toast.LENGTH_SHORT).show();

                } else {

                    JSONObject data = response.optJSONObject("data");
                    JSONObject user = data.optJSONObject("user");
                    thirdLoginModel.updateUserToDB(user);
                    String token = data.optString("token");
                    String userId = user.optString("userId");
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putString(getString(R.string.login_token),token);
                    prefEditor.putString(getString(R.string.login_userId),userId);
                    // commit writes synchronously, so the values are stored before the events
                    // below are posted.
                    prefEditor.commit();
                    // first_login defaults to true when it is absent, so a device that never
                    // stored it also posts the introduce event.
                    if(pref.getBoolean(getString(R.string.first_login),true)) {
                        EventBus.getDefault().post(new GotoLoginAndBackToIntroduceEvent());
                    }
                    // Posted after every successful Weibo login, whatever the first_login value.
                    EventBus.getDefault().post(new RefreshRedDotNum());
                }
            }

            @Override
            public void failure(JSONObject response) {
                Toast.makeText(context, response.optString("error"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error() {

            }
        });
    }

    @Override
    public void cancel() {

    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The validation screen's result closes this screen. Its code, 1002, is not 32973, so it
        // is also passed to the Tencent SDK below.
        if (requestCode ==REQUESTLOGINCODE){
            finish();
        }
        // Results with request code 32973 go to the Weibo handler, and the screen then finishes.
        // Every other code goes to the Tencent SDK together with mIUiListener.
        if(requestCode == 32973) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            finish();
        } else {
            mTencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
            mTencent.handleResultData(data, mIUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any ThirdLoginEvent closes this screen. POSTING mode runs the call on whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void thirdLoginEventBus(ThirdLoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initConfig; without it the bus would keep a reference to
        // this finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the QQ login reply and then the profile request. Either stage stops without feedback
     * on a missing JSON key, an error or a cancel.
     */
    private class BaseUiListener implements IUiListener {
        private UserInfo mUserInfo;
        @Override
        public void onComplete(Object response) {
            JSONObject jsonObj = (JSONObject) response;
            try {
                String openid = jsonObj.getString("openid");
                String access_token = jsonObj.getString("access_token");
                String expires_in = jsonObj.getString("expires_in");
                // The openid and token are set on mTencent before getQQToken, so the profile
                // request is made with them.
                mTencent.setOpenId(openid);
                mTencent.setAccessToken(access_token,expires_in);
                QQToken qqtoken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(),qqtoken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e("00","登录成功"+response.toString());
                        try {
                            // The nickname, the avatar URL from figureurl_qq_2 and the openid from
                            // the outer reply go to ThirdLoginConfig to finish the login.
                            ThirdLoginConfig.getInstance().type = ThirdLoginConfig.LOGIN;
                            JSONObject obj = (JSONObject)response;
                            String nickname = obj.getString("nickname");
                            String iconurl = obj.getString("figureurl_qq_2");
                            ThirdLoginConfig.getInstance().tencentLogin(nickname,openid,iconurl,EnterPhoneNumberActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

}
