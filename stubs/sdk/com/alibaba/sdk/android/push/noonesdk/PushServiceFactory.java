/*
 * Stand-in for the Alibaba Cloud push SDK's PushServiceFactory: init records the application
 * context, and getCloudPushService returns the one push service.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;
import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        AmsGlobalHolder.setContext(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
