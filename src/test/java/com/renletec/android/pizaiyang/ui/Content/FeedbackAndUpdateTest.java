/*
 * Starts the feed screen as u1 with the first-login flag cleared, and checks three things through
 * it. The feedback button logs the user's nick and id. The update check run at startup offers a
 * download only when the server's version code exceeds the installed one. The networking helper
 * calls error on its callback when a request gets no usable answer.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.app.Application;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import standin.server.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;

/**
 * Feedback opens with the user's nick; the update check offers a download only for a newer version;
 * a request that gets no readable answer tells its caller.
 */
public class FeedbackAndUpdateTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private RootActivity feed() throws Exception {
        AppTestSupport.logIn("u1");
        // first_login is set to false before the feed is built.
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // A no-op await lets work queued by setup run before the test goes on.
        AppTestSupport.await(() -> true);
        return root;
    }

    @Test
    public void feedbackOpensWithTheUsersNick() throws Exception {
        RootActivity root = feed();
        root.findViewById(R.id.feedback_image_view).performClick();
        // The first FeedbackAPI log line carries the nick and the id together.
        assertEquals("feedback opened for 林小溪-u1", ShadowLog.getLogsForTag("FeedbackAPI").get(0).msg);
    }

    @Test
    public void updateCheckOffersTheDownloadOnlyForANewerVersion() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        Store store = StandInServer.store();
        // The first start, with the server's version equal to the installed one, must offer
        // nothing. The second start, one version higher, must log exactly one offer.
        store.latestVersion.put("versionCode", installed);
        feed();
        AppTestSupport.settle();
        store.latestVersion.put("versionCode", installed + 1);
        store.latestVersion.put("versionName", "2.0.0");
        feed();
        AppTestSupport.await(() -> !ShadowLog.getLogsForTag("DownloadManager").isEmpty());
        // Settling after the first log line appears makes sure no second offer follows.
        AppTestSupport.settle();
        assertEquals(1, ShadowLog.getLogsForTag("DownloadManager").size());
        assertEquals("update offered: pizaiyang.apk 2.0.0 (" + (installed + 1) + "), 12M, "
                        + "http://127.0.0.1:18080/oss/release/pizaiyang.apk: 修复已知问题",
                ShadowLog.getLogsForTag("DownloadManager").get(0).msg);
    }

    @Test
    public void aRequestWithoutAReadableAnswerTellsItsCaller() throws Exception {
        RootActivity root = feed();
        List<String> told = new ArrayList<>();
        String nowhere = "http://127.0.0.1:1";
        // Each request gets a callback that records its name and which method ran; all three
        // requests are expected to end in error, not success or failure.
        PizaiyangAndroidNetworking.getInstance().get(nowhere + app.getString(R.string.app_update_url), null, root, tell(told, "get"));
        PizaiyangAndroidNetworking.getInstance().post(nowhere + app.getString(R.string.share_success_url),
                new FormBody.Builder().build(), root, tell(told, "post"));
        // The object store answers a missing file in plain text.
        PizaiyangAndroidNetworking.getInstance().post(app.getString(R.string.server_url) + "/oss/none",
                new FormBody.Builder().build(), root, tell(told, "text"));
        AppTestSupport.await(() -> told.size() == 3);
        // Callbacks may arrive in any order, so the list is sorted before it is compared.
        told.sort(null);
        assertEquals(Arrays.asList("get error", "post error", "text error"), told);
    }

    /**
     * Builds a callback that appends the request's name and its outcome to told.
     */
    private static RequestBlock tell(final List<String> told, final String name) {
        return new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                told.add(name + " success");
            }

            @Override
            public void failure(JSONObject response) {
                told.add(name + " failure");
            }

            @Override
            public void error() {
                told.add(name + " error");
            }
        };
    }
}
