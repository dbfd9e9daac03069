/*
 * Stand-in for Umeng's MobclickAgent (session analytics): the app reports each screen's resume and pause;
 * the stand-in counts the open sessions and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private static int resumed;

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}
