/*
 * Stand-in for the Alibaba Cloud push SDK's GcmRegister: registration with the GCM/FCM vendor
 * channel. There is no vendor channel here, so it does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class GcmRegister {

    public static void register(Context context, String sendId, String applicationId) {
    }
}
