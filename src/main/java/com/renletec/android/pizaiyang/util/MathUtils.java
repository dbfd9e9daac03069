package com.renletec.android.pizaiyang.util;

import android.content.Context;

import com.renletec.android.pizaiyang.ui.Content.TaskGuideView;

public class MathUtils {

    /**
     * dp to pixels, the same conversion as TaskGuideView.dip2px.
     */
    public static int convertDpToPx(Context context, float dp) {
        return TaskGuideView.dip2px(context, dp);
    }
}
