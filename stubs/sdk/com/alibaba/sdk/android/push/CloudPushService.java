/*
 * Stand-in for the Alibaba Cloud push SDK's CloudPushService. The device id is a random UUID made
 * on first use and kept in the app's "standin_cloud_push" shared preferences, so it stays the
 * same for the app's data. register succeeds at once with that id once PushServiceFactory.init
 * has run; before that it fails and getDeviceId returns null.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;

import java.util.UUID;

public class CloudPushService {

    private static final String PREFS = "standin_cloud_push";
    private static final String KEY_DEVICE_ID = "deviceId";

    public void register(Context context, CommonCallback callback) {
        String deviceId = getDeviceId();
        if (deviceId == null) {
            callback.onFailed("NOT_INIT", "PushServiceFactory.init has not run");
            return;
        }
        callback.onSuccess(deviceId);
    }

    public synchronized String getDeviceId() {
        Context context = AmsGlobalHolder.getContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
