/*
 * Stand-in for the Alibaba feedback SDK's FeedbackAPI: records the settings and callbacks the app
 * gives it. openFeedbackActivity opens no feedback page; it logs the user nick it was given.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class FeedbackAPI {

    private static final String TAG = "FeedbackAPI";

    private static Application application;
    private static FeedbackErrorCallback errorCallback;
    private static Callable<?> leaveCallback;
    private static JSONObject appExtInfo;
    private static int backIcon;
    private static String userNick;

    public static void init(Application app) {
        application = app;
    }

    public static void addErrorCallback(FeedbackErrorCallback callback) {
        errorCallback = callback;
    }

    public static void addLeaveCallback(Callable<?> callback) {
        leaveCallback = callback;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void openFeedbackActivity() {
        Log.d(TAG, "feedback opened for " + userNick);
    }
}
