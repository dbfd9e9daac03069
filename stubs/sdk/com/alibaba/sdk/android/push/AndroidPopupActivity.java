/*
 * Stand-in for the Alibaba Cloud push SDK's AndroidPopupActivity: the activity a vendor-channel
 * notification opens. onCreate hands the notification in its intent extras "title", "summary" and
 * "extraMap" (the text of a JSON object; strings) to onSysNoticeOpened. An intent with none of
 * these extras is not a notification and is not handed on.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || !(intent.hasExtra("title") || intent.hasExtra("summary") || intent.hasExtra("extraMap"))) {
            return;
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                MessageReceiver.toMap(intent.getStringExtra("extraMap")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
