/*
 * Tests IntroduceStoryRuleActivity, which types out four paragraphs on main-looper timers and
 * moves on when its buttons are tapped. Time moves only when the tests idle the main looper:
 * typeOn advances fifteen seconds so that a paragraph finishes, and the hold on introduce_go_play
 * is timed the same way. The tests cover the full path through SMS login, a press after a long
 * hold that must open the feed only once, and a screen torn down mid-typing that must type no
 * more.
 */
package com.renletec.android.pizaiyang.ui.Guide;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;
import com.renletec.android.pizaiyang.ui.Login.ValidateSMSCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The introduction types its paragraphs, leads to the login and back, and a long press on its button opens the feed. */
public class IntroductionTest extends AppTest {

    @Test
    public void paragraphsLoginAndALongPressLeadToTheFeed() throws Exception {
        IntroduceStoryRuleActivity intro = Robolectric.buildActivity(IntroduceStoryRuleActivity.class).setup().get();
        typeOn();
        assertTrue(text(intro, R.id.introduce_paragraph_first).startsWith("欢迎来到皮在痒！"));
        // tap asserts the button is shown and enabled before clicking, because performClick alone
        // would ignore both.
        tap(intro, R.id.introduce_know);
        typeOn();
        assertTrue(text(intro, R.id.introduce_paragraph_second).endsWith("3.【随机】完成AI智能分配的任务\n"));
        tap(intro, R.id.introduce_agree);
        typeOn();
        assertTrue(text(intro, R.id.introduce_paragraph_third).endsWith("快登录一个账号吧"));
        // introduce_to_join stays invisible before the login.
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.introduce_to_join).getVisibility());
        tap(intro, R.id.introduce_login);

        EnterPhoneNumberActivity enter = AppTestSupport.follow(EnterPhoneNumberActivity.class);
        // The test signs in with a phone number, and StandInServer keeps the last code it sent to
        // that number.
        ValidateSMSCodeActivity validate = AppTestSupport.requestSmsCode(enter, "13800000003");
        AppTestSupport.verifySmsCode(validate, StandInServer.lastSmsCode("13800000003"));
        // Back on the introduction, the login button's text shows the logged-in state.
        AppTestSupport.await(() -> "已登录".equals(text(intro, R.id.introduce_login)));
        typeOn();
        assertTrue(text(intro, R.id.introduce_paragraph_fourth).endsWith("让我们开始吧！"));

        View goPlay = intro.findViewById(R.id.introduce_go_play);
        assertTrue(goPlay.isShown());
        // Only ACTION_DOWN is sent, with no UP. Holding for 2 s of looper time must finish the
        // introduction and start RootActivity.
        goPlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(intro.isFinishing());
        AppTestSupport.follow(RootActivity.class);
    }

    @Test
    public void aPressAfterTheHoldOpensTheFeedOnlyOnce() throws Exception {
        // Logged in beforehand, so there is no login step, and the two typeOn calls below let the
        // third and fourth paragraphs finish.
        AppTestSupport.logIn("u1");
        IntroduceStoryRuleActivity intro = Robolectric.buildActivity(IntroduceStoryRuleActivity.class).setup().get();
        typeOn();
        tap(intro, R.id.introduce_know);
        typeOn();
        tap(intro, R.id.introduce_agree);
        typeOn();
        typeOn();
        View goPlay = intro.findViewById(R.id.introduce_go_play);
        assertTrue(goPlay.isShown());
        // A hold of 1600 ms of looper time, then a release, then a second press at 1650 ms
        // followed by 3 s. The whole sequence must start RootActivity exactly once.
        goPlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        goPlay.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 10, 0));
        goPlay.dispatchTouchEvent(MotionEvent.obtain(1650, 1650, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        int feeds = 0;
        // Drains every recorded activity start and counts only the ones for RootActivity.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            feeds += started.getComponent().getClassName().equals(RootActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, feeds);
    }

    @Test
    public void aScreenLeftWhileTypingTypesNoMore() {
        ActivityController<IntroduceStoryRuleActivity> controller = Robolectric.buildActivity(IntroduceStoryRuleActivity.class).setup();
        IntroduceStoryRuleActivity intro = controller.get();
        // Three seconds leaves the first paragraph partly typed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        intro.onBackPressed();
        // The activity is destroyed while its typing timers may still be queued.
        controller.pause().stop().destroy();
        // A snapshot of the text. After another fifteen seconds it must be unchanged.
        String typed = text(intro, R.id.introduce_paragraph_first);
        typeOn();
        assertEquals(typed, text(intro, R.id.introduce_paragraph_first));
    }

    private static void typeOn() {
        // Fifteen seconds of looper time, which runs the queued typing steps without any real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    private static void tap(IntroduceStoryRuleActivity intro, int id) {
        View button = intro.findViewById(id);
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
    }

    private static String text(IntroduceStoryRuleActivity intro, int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }
}
