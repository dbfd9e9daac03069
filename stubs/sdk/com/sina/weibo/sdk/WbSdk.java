/*
 * Stand-in for the Weibo 4.x SDK's WbSdk: records the app's AuthInfo. The stand-in plays the Weibo
 * client as well, so Weibo counts as installed.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isWbInstall(Context context) {
        return true;
    }
}
