/*
 * Stand-in for the Alibaba Cloud SDKs' AmsGlobalHolder: holds the application context given to
 * PushServiceFactory.init.
 */
package com.alibaba.sdk.android.ams.common.global;

import android.content.Context;

public class AmsGlobalHolder {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null until PushServiceFactory.init has run.
     */
    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
