/*
 * Stand-in for the Weibo 4.x SDK's SsoHandler. authorize starts the Weibo client for a result with
 * request code 32973; the activity hands that result to authorizeCallBack, which gives the listener
 * the signed-in test user when the client answered RESULT_OK: an Oauth2AccessToken whose uid and
 * token come from the system properties standin.weibo.uid (default "weibo-test-uid") and
 * standin.weibo.token (default "weibo-test-token"). A cancelled sign-in calls cancel, any other
 * answer onFailure.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    private static final int REQUEST_CODE = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        activity.startActivityForResult(new Intent("com.sina.weibo.action.SSO_AUTHORIZE").setPackage("com.sina.weibo"),
                REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess(new Oauth2AccessToken(
                    System.getProperty("standin.weibo.uid", "weibo-test-uid"),
                    System.getProperty("standin.weibo.token", "weibo-test-token")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else {
            listener.onFailure(new WbConnectErrorMessage(String.valueOf(resultCode), "Weibo sign-in failed"));
        }
    }

    public boolean isWbAppInstalled() {
        return WbSdk.isWbInstall(activity);
    }
}
