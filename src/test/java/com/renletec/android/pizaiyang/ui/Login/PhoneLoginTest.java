/*
 * Runs the SMS login from EnterPhoneNumberActivity against StandInServer. A number is typed and a
 * code requested, and the code the server last issued for that number is typed into
 * ValidateSMSCodeActivity. The tests then check what the app stored. A successful login must leave
 * the user id and the server's token in preferences, a local user row and a connected socket. A
 * wrong code or a too-short number must leave no login behind. The first-login flag is cleared
 * before each test, so every flow starts as on a later launch.
 */
package com.renletec.android.pizaiyang.ui.Login;

import android.app.Application;
import android.widget.EditText;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone number and country code, the SMS code the stand-in sent, typed in, and the user is logged in. */
public class PhoneLoginTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
    }

    @Test
    public void theSmsCodeLogsTheUserIn() throws Exception {
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        ValidateSMSCodeActivity validate = AppTestSupport.requestSmsCode(enter, "13800000001");
        AppTestSupport.verifySmsCode(validate, StandInServer.lastSmsCode("13800000001"));

        AppTestSupport.await(() -> validate.isFinishing());
        Store store = StandInServer.store();
        assertEquals("u1", AppTestSupport.prefs().getString(app.getString(R.string.login_userId), null));
        // The stored token must equal the token the server now holds for u1, so the app kept the
        // one this login issued.
        assertEquals(store.users.get("u1").token, AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
        // The local row is read back through UserRepository. Its name and phone number come from
        // the server's user for this number.
        User user = new UserRepository(app).get("u1");
        assertEquals("林小溪", user.getUsername());
        assertEquals("13800000001", user.getPhoneNumber());
        // The socket connects some time after login, so this is polled rather than asserted at
        // once.
        AppTestSupport.await(() -> AppTestSupport.socketConnected());
        // Robolectric does not pass results between activities by itself. The validation screen's
        // result code and intent are handed to the entry screen, which must finish on them.
        shadowOf(enter).receiveResult(validate.getIntent(), shadowOf(validate).getResultCode(), shadowOf(validate).getResultIntent());
        assertTrue(enter.isFinishing());
    }

    @Test
    public void loggingInAgainAsTheSameUserKeepsTheNewToken() throws Exception {
        // The server refused the stored token (token_error) and the app sent u1 to the login.
        AppTestSupport.prefs().edit().putString(app.getString(R.string.login_userId), "u1")
                .putString(app.getString(R.string.login_token), "expired").commit();
        // u1's id and an old token are already stored. The new login for the same user must still
        // overwrite the token with the server's current one.
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        ValidateSMSCodeActivity validate = AppTestSupport.requestSmsCode(enter, "13800000001");
        AppTestSupport.verifySmsCode(validate, StandInServer.lastSmsCode("13800000001"));
        AppTestSupport.await(() -> validate.isFinishing());
        assertEquals(StandInServer.store().users.get("u1").token,
                AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndAnInvalidNumberIsRefused() throws Exception {
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        ValidateSMSCodeActivity validate = AppTestSupport.requestSmsCode(enter, "13800000001");
        String code = StandInServer.lastSmsCode("13800000001");
        // Picks a code that surely differs from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000.
        AppTestSupport.verifySmsCode(validate, code.equals("000000") ? "111111" : "000000");
        AppTestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(validate.isFinishing());
        // A refused code must not store any login, so the user id in preferences is still absent.
        assertNull(AppTestSupport.prefs().getString(app.getString(R.string.login_userId), null));

        EnterPhoneNumberActivity again = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.login_phone_number)).setText("1380000");
        // Seven digits fail the app's own check before any request. The toast is the app's
        // resource string and is there without waiting, and lastSmsCode is null because the server
        // never issued a code for that number.
        again.findViewById(R.id.login_confirm_button).performClick();
        assertEquals(app.getString(R.string.login_enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.lastSmsCode("1380000"));
    }

    @Test
    public void aPhoneLoginAfterABindLogsIn() throws Exception {
        // what the profile's bind rows leave behind
        ThirdLoginConfig.getInstance().type = ThirdLoginConfig.BIND;
        // With the shared ThirdLoginConfig left in BIND mode, a phone login must still log in,
        // here as u2, the user this number belongs to.
        EnterPhoneNumberActivity enter = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
        ValidateSMSCodeActivity validate = AppTestSupport.requestSmsCode(enter, "13800000002");
        AppTestSupport.verifySmsCode(validate, StandInServer.lastSmsCode("13800000002"));
        AppTestSupport.await(() -> "u2".equals(AppTestSupport.prefs().getString(app.getString(R.string.login_userId), null)));
    }
}
