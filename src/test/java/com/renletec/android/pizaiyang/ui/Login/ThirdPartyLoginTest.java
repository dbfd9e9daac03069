/*
 * Starts each third-party sign-in from the login screen's buttons. It then waits, through
 * awaitLogin, until the app has stored a token, looks up the stored user id in StandInServer's
 * store, and checks that the token matches. WeChat goes through WXEntryActivity with a code given
 * by WeChatApp. QQ completes from the tap alone, and Weibo needs weiboAnswers to supply its reply.
 * Afterwards, the ids the server recorded are compared with the user row the app saved locally.
 */
package com.renletec.android.pizaiyang.ui.Login;

import android.app.Application;
import android.view.View;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.wxapi.WXEntryActivity;
import com.renletec.android.pizaiyang.wxapi.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat, QQ and Weibo sign-ins reach the server's login endpoints and log the user in. */
public class ThirdPartyLoginTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
    }

    @Test
    public void weChat() throws Exception {
        WeChatApp.install();
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        enter.findViewById(R.id.login_wechat).performClick();
        // The login screen finishes as soon as the WeChat request goes out, before any answer; the
        // rest of the login runs in WXEntryActivity.
        assertTrue(enter.isFinishing());

        // answerAuth delivers a reply with this code to WXEntryActivity, and the server records
        // the code as the union id.
        WXEntryActivity entry = WeChatApp.answerAuth("wx-code-7001");
        Store.User user = awaitLogin();
        assertEquals("wx-code-7001", user.wxUnionId);
        User row = new UserRepository(app).get(user.userId);
        assertEquals(user.wxUnionId, row.getWxUnionId());
        // Both WeChat ids in the local row must match the server's record, not only the union id.
        assertEquals(user.wxAppOpenId, row.getWxAppOpenId());
        AppTestSupport.await(() -> AppTestSupport.socketConnected());
        // WXEntryActivity finishes only after the login has completed.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qq() throws Exception {
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        enter.findViewById(R.id.login_tencent).performClick();
        Store.User user = awaitLogin();
        assertEquals("qq-test-openid", user.tencentOpenId);
        assertEquals("QQ测试用户", new UserRepository(app).get(user.userId).getUsername());
        AppTestSupport.await(() -> AppTestSupport.socketConnected());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void weibo() throws Exception {
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        // The Weibo button has to be visible before it is clicked; this guards the click below.
        assertEquals(View.VISIBLE, enter.findViewById(R.id.login_weibo).getVisibility());
        enter.findViewById(R.id.login_weibo).performClick();
        AppTestSupport.weiboAnswers(enter);
        Store.User user = awaitLogin();
        assertEquals("weibo-test-uid", user.weiboUid);
        assertEquals("weibo-test-uid", new UserRepository(app).get(user.userId).getWeiboUid());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void aRefusedWeiboSignInShowsTheServersError() throws Exception {
        // With the standin.weibo.token system property set empty, the sign-in is expected to be
        // refused and the server's error shown as a toast. The finally clears the property so
        // later tests run without it.
        System.setProperty("standin.weibo.token", "");
        try {
            EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
            enter.findViewById(R.id.login_weibo).performClick();
            AppTestSupport.weiboAnswers(enter);
            AppTestSupport.await(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("standin.weibo.token");
        }
    }

    /** The server's user whose id and token the app stored as its login. */
    private Store.User awaitLogin() throws Exception {
        // The stored token is the sign that login completed. The user id is read only once it is
        // there, and its server record must carry the same token.
        AppTestSupport.await(() -> AppTestSupport.prefs().getString(app.getString(R.string.login_token), null) != null);
        String userId = AppTestSupport.prefs().getString(app.getString(R.string.login_userId), null);
        Store.User user = StandInServer.store().users.get(userId);
        assertEquals(user.token, AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
        return user;
    }
}
