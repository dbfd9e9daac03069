/*
 * Stand-in for the Alibaba Cloud push SDK's HuaWeiRegister: registration with the Huawei vendor
 * channel. There is no vendor channel here, so it does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
