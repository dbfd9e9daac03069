package com.renletec.android.pizaiyang.ui.Content;

import android.app.Application;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.network.RequestBlock;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: feedback opens with the user's nick; the update check offers a download only for a newer version. */
public class FeedbackAndUpdateTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private RootActivity feed() throws Exception {
        AppTestSupport.logIn("u1");
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        AppTestSupport.await(() -> true);
        return root;
    }

    // The update URL is fixed and out of reach here, so its answer goes to the callback the check
    // hands to the network layer.
    private static void answerUpdateCheck(RootActivity root, String json) throws Exception {
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(RootActivity.class.getName() + "$" + i);
            if (type.getEnclosingMethod() != null && type.getEnclosingMethod().getName().equals("lookVersionUpdate")) {
                Constructor<?> constructor = type.getDeclaredConstructor(RootActivity.class);
                constructor.setAccessible(true);
                ((RequestBlock) constructor.newInstance(root)).success(new JSONObject(json));
                return;
            }
        }
    }

    private static String update(int versionCode) {
        return "{\"status\":\"success\",\"data\":{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0.0\","
                + "\"updateUrl\":\"https://app-updates.example/app.apk\",\"updateSize\":\"12M\",\"updateDescription\":\"修复问题\"}}";
    }

    @Test
    public void feedbackOpensWithTheUsersNick() throws Exception {
        RootActivity root = feed();
        root.findViewById(R.id.feedback_image_view).performClick();
        assertEquals("feedback opened for 林小溪-u1", ShadowLog.getLogsForTag("FeedbackAPI").get(0).msg);
    }

    @Test
    public void updateCheckStartsTheDownloadOnlyForANewerVersion() throws Exception {
        RootActivity root = feed();
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        answerUpdateCheck(root, update(installed));
        assertTrue(ShadowLog.getLogsForTag("DownloadManager").isEmpty());
        answerUpdateCheck(root, update(installed + 1));
        assertEquals("update offered: pizaiyang.apk 2.0.0 (" + (installed + 1) + "), 12M, https://app-updates.example/app.apk: 修复问题",
                ShadowLog.getLogsForTag("DownloadManager").get(0).msg);
    }
}
