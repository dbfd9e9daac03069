package com.renletec.android.pizaiyang.application;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Guide.GuidePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The process coming to the foreground and going to the background, and push registration. */
public class ProcessLifecycleTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void foregroundConnectsAndBackgroundDisconnectsTheSocketOfALoggedInUser() throws Exception {
        AppTestSupport.logIn("u1");
        ActivityController<GuidePageActivity> screen = Robolectric.buildActivity(GuidePageActivity.class).setup();
        // The socket connects off the main thread, so await idles the main looper and polls for up
        // to 10 s until it reports connected.
        AppTestSupport.await(() -> AppTestSupport.socketConnected());
        screen.pause().stop();
        // ProcessLifecycleOwner reports the stop 700 ms after the last activity stopped
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        AppTestSupport.await(() -> !AppTestSupport.socketConnected());
    }

    @Test
    public void noSocketWithoutALogin() throws Exception {
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        // There is no event to wait for here, so a fixed second gives any stray connection time to
        // appear before the check.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertFalse(AppTestSupport.socketConnected());
    }

    @Test
    public void pushRegistrationUploadsTheDeviceIdOfALoggedInUser() throws Exception {
        AppTestSupport.logIn("u1");
        // the next start of the app, with the login kept
        ((MainApplication) app).onCreate();
        Store.User u1 = StandInServer.store().users.get("u1");
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        AppTestSupport.await(() -> deviceId.equals(u1.deviceId));
        assertEquals(app.getString(R.string.device_type), u1.deviceType);
    }
}
