/*
 * Stand-in for the Weibo 4.x SDK's SsoHandler. authorize answers at once as a signed-in test
 * user: onSuccess gets an Oauth2AccessToken whose uid and token come from the system properties
 * standin.weibo.uid (default "weibo-test-uid") and standin.weibo.token (default
 * "weibo-test-token"). No Weibo client is started, so nothing comes back through
 * onActivityResult and authorizeCallBack has nothing to hand on.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        listener.onSuccess(new Oauth2AccessToken(
                System.getProperty("standin.weibo.uid", "weibo-test-uid"),
                System.getProperty("standin.weibo.token", "weibo-test-token")));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public boolean isWbAppInstalled() {
        return WbSdk.isWbInstall(activity);
    }
}
