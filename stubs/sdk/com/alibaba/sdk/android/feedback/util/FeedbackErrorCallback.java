/*
 * Stand-in for the Alibaba feedback SDK's FeedbackErrorCallback: told when the feedback service
 * fails.
 */
package com.alibaba.sdk.android.feedback.util;

import android.content.Context;

public interface FeedbackErrorCallback {

    void onError(Context context, String errMsg, ErrorCode code);
}
