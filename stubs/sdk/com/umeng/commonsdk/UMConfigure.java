/*
 * Stand-in for Umeng's UMConfigure (common SDK): the served jar is built for Android's runtime and fails
 * the JVM's bytecode verification, and its init reaches Umeng's servers. The app only initialises it, so
 * the stand-in keeps the settings and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private static boolean logEnabled;
    private static String appKey;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
    }
}
