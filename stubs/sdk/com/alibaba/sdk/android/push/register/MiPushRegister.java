/*
 * Stand-in for the Alibaba Cloud push SDK's MiPushRegister: registration with the Xiaomi vendor
 * channel. There is no vendor channel here, so it does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
