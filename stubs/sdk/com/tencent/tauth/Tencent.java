/*
 * Stand-in for the QQ open SDK's Tencent class. It plays the QQ client as well, so QQ counts as
 * installed. login answers at once as a signed-in test user: onComplete gets a JSON object with
 * openid, access_token and expires_in, read from the system properties
 * standin.qq.openid (default "qq-test-openid") and standin.qq.access_token (default
 * "qq-test-access-token"). shareToQQ and shareToQzone log the Bundle and report completion.
 * Since every answer is given at call time, no result comes back through onActivityResult, and
 * the result handlers leave the results they are given alone.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String TAG = "Tencent";
    /**
     * Lifetime of the test user's access token, in seconds (90 days).
     */
    private static final String EXPIRES_IN = "7776000";

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", System.getProperty("standin.qq.openid", "qq-test-openid"));
            response.put("access_token", System.getProperty("standin.qq.access_token", "qq-test-access-token"));
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        Log.d(TAG, "login " + appId + " scope " + scope);
        listener.onComplete(response);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("shareToQzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        Log.d(TAG, target + " " + params);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(response);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
