/*
 * Exercises the account-binding rows of the own profile's settings sheet against StandInServer.
 * Each row is tapped through a freshly opened sheet, and helpers supply the platform's answer. The
 * result is then checked both on the server's record for u1 and on the sheet's labels. A bind is
 * confirmed by a toast and a stored id. A second tap on the same row unbinds, which the server
 * shows as an empty id and the sheet shows by switching back to its bind label. Server refusals (a
 * number already taken, a Weibo uid held by another user) must appear as toasts.
 */
package com.renletec.android.pizaiyang.ui.Login;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.wxapi.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** From the own profile's settings sheet, bind a phone number, bind and unbind WeChat, QQ and Weibo. */
public class BindingTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's own record for u1, not a copy; the app's requests change its fields, so
     * assertions read them after each step.
     */
    private Store.User u1;

    @Before
    public void setUp() throws Exception {
        // Logging in as u1 before each test makes the profile opened with u1's id the user's own
        // profile, the one with the settings sheet.
        AppTestSupport.logIn("u1");
        u1 = StandInServer.store().users.get("u1");
    }

    @Test
    public void phoneNumber() throws Exception {
        ProfileActivity profile = openOwnProfile();
        tapRow(profile, R.id.profile_settings_bottom_sheet_phone_number);
        BindPhoneNumberActivity bind = AppTestSupport.follow(BindPhoneNumberActivity.class);
        // requestSmsCode types the number and asks the server for a code. The code then typed is
        // the last one the server issued for that number, so this order is required.
        ValidateSMSCodeActivity validate = AppTestSupport.requestSmsCode(bind, "13900000009");
        AppTestSupport.verifySmsCode(validate, StandInServer.lastSmsCode("13900000009"));
        // The validation screen closes only after the server accepted the code, so the record is
        // checked only after waiting for that.
        AppTestSupport.await(() -> validate.isFinishing());
        assertEquals("13900000009", u1.phoneNumber);
        assertEquals("13900000009", sheetText(profile, R.id.phone_num_text));
    }

    @Test
    public void weChat() throws Exception {
        // WeChat must count as installed before the row is tapped. answerAuth then plays the
        // WeChat reply with the given code, which the server keeps as u1's union id.
        WeChatApp.install();
        ProfileActivity profile = openOwnProfile();
        tapRow(profile, R.id.profile_settings_bottom_sheet_wechat);
        WeChatApp.answerAuth("wx-code-8001");
        AppTestSupport.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wx-code-8001", u1.wxUnionId);
        assertEquals(app.getString(R.string.profile_unbind_wechat), sheetText(profile, R.id.weixin_text));

        // A second tap on a bound row unbinds. The wait ends once the server's record holds an
        // empty union id, and then the sheet's label must follow.
        tapRow(profile, R.id.profile_settings_bottom_sheet_wechat);
        AppTestSupport.await(() -> u1.wxUnionId.isEmpty());
        awaitSheet(profile, R.id.weixin_text, R.string.profile_bind_wechat);
    }

    @Test
    public void qqAndWeibo() throws Exception {
        ProfileActivity profile = openOwnProfile();
        // QQ needs no answer step in this test: the tap alone leads to the fixed openid the next
        // assertion expects.
        tapRow(profile, R.id.profile_settings_bottom_sheet_qq);
        AppTestSupport.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("qq-test-openid", u1.tencentOpenId);
        assertEquals(app.getString(R.string.profile_unbind_qq), sheetText(profile, R.id.qq_text));
        tapRow(profile, R.id.profile_settings_bottom_sheet_qq);
        AppTestSupport.await(() -> u1.tencentOpenId.isEmpty());
        awaitSheet(profile, R.id.qq_text, R.string.profile_bind_qq);

        tapRow(profile, R.id.profile_settings_bottom_sheet_weibo);
        // weiboAnswers supplies the Weibo authorization reply to the profile activity, which then
        // sends the bind request.
        AppTestSupport.weiboAnswers(profile);
        AppTestSupport.await(() -> app.getString(R.string.profile_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("weibo-test-uid", u1.weiboUid);
        // the Weibo bind answer is not stored: the sheet learns of it from the profile's next refresh
        profile = openOwnProfile();
        assertEquals(app.getString(R.string.profile_unbind_weibo), sheetText(profile, R.id.weibo_text));
        tapRow(profile, R.id.profile_settings_bottom_sheet_weibo);
        AppTestSupport.await(() -> u1.weiboUid.isEmpty());
        awaitSheet(profile, R.id.weibo_text, R.string.profile_bind_weibo);
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        ProfileActivity profile = openOwnProfile();
        tapRow(profile, R.id.profile_settings_bottom_sheet_phone_number);
        BindPhoneNumberActivity bind = AppTestSupport.follow(BindPhoneNumberActivity.class);
        // This number already belongs to another user in the store (PhoneLoginTest logs in as u2
        // with it). The server's refusal toast must appear, and the bind screen must stay open.
        bind.<TextView>findViewById(R.id.login_phone_number).setText("13800000002");
        bind.findViewById(R.id.login_confirm_button).performClick();
        AppTestSupport.await(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        // Giving u2 the uid that the Weibo answer returns makes u1's bind collide with it. The
        // server's refusal leaves u1's uid empty.
        StandInServer.store().users.get("u2").weiboUid = "weibo-test-uid";
        tapRow(profile, R.id.profile_settings_bottom_sheet_weibo);
        AppTestSupport.weiboAnswers(profile);
        AppTestSupport.await(() -> "该账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", u1.weiboUid);
    }

    /**
     * Opens ProfileActivity with u1's id, the logged-in user, so the settings button and its sheet
     * act on the user's own account.
     */
    private ProfileActivity openOwnProfile() {
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra(app.getString(R.string.login_userId), "u1");
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** Opens the settings sheet and taps one of its rows. */
    private static void tapRow(ProfileActivity profile, int id) {
        // Every call opens a new sheet, and the latest dialog is taken to be the one just shown.
        profile.findViewById(R.id.profile_settings_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
    }

    /** Waits until the settings sheet shows the label: the app takes the server's answer after the server changed. */
    private void awaitSheet(final ProfileActivity profile, final int id, final int label) throws Exception {
        // Polls by reopening the sheet on each try, because the label only changes after the app
        // has fetched the server's new state.
        AppTestSupport.await(() -> app.getString(label).equals(sheetText(profile, id)));
    }

    /** A label of the settings sheet, as it shows when opened again. */
    private static String sheetText(ProfileActivity profile, int id) {
        profile.findViewById(R.id.profile_settings_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        String text = ((TextView) sheet.findViewById(id)).getText().toString();
        // The sheet is hidden after its label is read, so the profile is back to its plain state
        // before the next tap or read opens another sheet.
        sheet.hide();
        return text;
    }
}
