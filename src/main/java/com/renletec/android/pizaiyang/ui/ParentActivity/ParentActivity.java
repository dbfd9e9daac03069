/*
 * Base activity that other screens extend for shared login and navigation helpers. It reports each
 * resume and pause to the MobclickAgent analytics session and applies an immersive status bar
 * before the activity is created. It also reads the stored user id and token from the login
 * SharedPreferences into the public userId and token fields. Both present methods call
 * getLoginParams first, so each Intent they build carries the currently stored credentials.
 */
package com.renletec.android.pizaiyang.ui.ParentActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.NodeActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;
import com.renletec.android.pizaiyang.util.statusbar.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

public class ParentActivity extends AppCompatActivity {

    /**
     * Set by getLoginParams; isLogin opens its own preferences object and leaves this one
     * untouched.
     */
    public SharedPreferences pref;

    /**
     * Both fall back to the user_not_exist string when nothing is stored under the login keys.
     */
    public String userId;
    public String token;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar mode is set before super.onCreate, ahead of any content view.
        setCustomStatus();
        super.onCreate(savedInstanceState);
    }

    private void setCustomStatus() {
        StatusBarUtil.setImmersiveStatusBar(this,true);
    }

    //跳转到RootActivity，若有nodeId则继续进入Node页面
    public void presentToStoryActivity(int level, String storyId, String nodeId){
        // Starts RootActivity for the story, then starts NodeActivity right after when a nodeId is
        // given, so the node page opens on top of the story page. A null or empty nodeId stops at
        // the story page.
        getLoginParams();
        final Intent intent = new Intent(getApplication(), RootActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);
        intent.putExtra(getString(R.string.content_storyId), storyId);
        startActivity(intent);

        if (nodeId == null || nodeId.isEmpty()){
            return;
        }
        presentToNodeActivity(level,storyId,nodeId);
    }
    //直接进入Node页面
    public void presentToNodeActivity(int level, String storyId, String nodeId){
        getLoginParams();
        final Intent intent = new Intent(getApplication(), NodeActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);

        intent.putExtra(getString(R.string.level),level);
        intent.putExtra(getString(R.string.content_storyId),storyId);
        intent.putExtra(getString(R.string.content_parentId),nodeId);

        startActivity(intent);
    }

    //获取基础登录信息
    public void getLoginParams(){
        // Re-read on each call, so a login or logout written elsewhere shows up in the next
        // Intent.
        pref = getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
    }

    public void gotoLogin(){
        //跳转到登录页面
        Intent intent = new Intent(getApplicationContext(), EnterPhoneNumberActivity.class);
        startActivity(intent);
    }

    public Boolean isLogin(){
        SharedPreferences pref_login = getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);

        // Also overwrites the userId field. Only the user id is checked: a stored id equal to the
        // user_not_exist placeholder counts as logged out.
        userId = pref_login.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        if (userId.equals(getString(R.string.user_not_exist))) {
            return false;
        }
        else {
            return true;
        }
    }

    //判断输入法显示状态
    public boolean isSoftShowing() {
        //获取当前屏幕的尺寸
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取当前界面可视部分
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int visibleHeight = rect.bottom;

        // Treats the soft keyboard as shown when the visible frame's bottom lies above two thirds
        // of the decor view height. For example, a height of 1800 gives 1200, so a visible bottom
        // of 1000 returns true and 1700 returns false.
        if (screenHeight * 2 / 3 > visibleHeight)
            return true;
        else
            return false;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest dip: 101 px at
        // density 2.0 gives 50.5 + 0.5 = 51.
        return (int) (pxValue / scale + 0.5f);
    }

    private int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(
                    resourceId);
        }
        return statusBarHeight;
    }


}
