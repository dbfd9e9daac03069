/*
 * Shows the guide layout for one second, then moves on and closes itself. A stored first_login
 * flag of true, or no flag at all, opens the introduction screen; false opens RootActivity. A
 * screen destroyed before then (back pressed) drops the pending step.
 */
package com.renletec.android.pizaiyang.ui.Guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityGuideBinding;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;

public class GuidePageActivity extends ParentActivity {
    private ActivityGuideBinding binding;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_guide);

        // The Handler uses the current thread's looper, so the runnable runs on the UI thread
        // after 1000 ms.
        handler.postDelayed(new Runnable() {
            public void run() {

                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
                // Defaults to true, so a fresh install with no stored flag goes to the
                // introduction.
                Boolean now_first_login = pref.getBoolean(getString(R.string.first_login), true);

                if(now_first_login){
                    Intent gotoIntro = new Intent(getApplicationContext(), IntroduceStoryRuleActivity.class);
                    startActivity(gotoIntro);
                    // Finishing removes this screen, so pressing back does not return to it.
                    finish();
                }
                else{
                    Intent gotoRoot = new Intent(getApplicationContext(), RootActivity.class);
                    startActivity(gotoRoot);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
