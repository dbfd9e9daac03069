/*
 * Routes process lifecycle events to MainApplication: ON_START calls onMoveToForeground, ON_STOP
 * calls onMoveToBackground, and every other event does nothing. When a logger is supplied, each
 * call runs only if the logger approves that method name with call type 1.
 */
package com.renletec.android.pizaiyang.application;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * 声明式生命周期订阅：
 * MainApplication监听生命周期的回调
 */

public class MainApplication_LifecycleAdapter implements GeneratedAdapter {

    final MainApplication mReceiver;

    MainApplication_LifecycleAdapter(MainApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // MainApplication has no ON_ANY handler, so the any-event pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
