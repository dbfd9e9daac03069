/*
 * Drives the launcher's splash activity under Robolectric and checks where it leads. With no
 * first-login flag stored, the splash finishes and hands over to the introduction. With the flag
 * stored as false, it opens RootActivity, whose window must show a story's title together with its
 * root node's text from StandInServer's store. Each test advances the paused main looper by a
 * fixed time so that the splash's delayed step can run. A back press before that delay must leave
 * no activity started.
 */
package com.renletec.android.pizaiyang.ui.Guide;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash leads to the introduction on a fresh install, else to the story feed. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallOpensTheIntroduction() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // One second of looper time lets the splash's delayed hand-over run; the finishing check
        // right after depends on that step having happened within this second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(guide.isFinishing());
        IntroduceStoryRuleActivity intro = AppTestSupport.follow(IntroduceStoryRuleActivity.class);
        // Five more seconds of looper time pass before the introduction's texts are read; the
        // check asks only that some text is in its window, not any particular one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppTestSupport.texts(intro.getWindow().getDecorView()).size() > 0);
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<GuidePageActivity> guide = Robolectric.buildActivity(GuidePageActivity.class).setup();
        guide.get().onBackPressed();
        // The splash is taken through pause, stop and destroy right after back. The two seconds of
        // idling that follow give any queued step its chance, and still no activity may have been
        // started.
        guide.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void laterStartsOpenTheFeedWithTheServersStories() throws Exception {
        // Storing first_login as false marks the install as not fresh, which is the case that
        // sends the splash to RootActivity instead of the introduction.
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        final RootActivity root = AppTestSupport.follow(RootActivity.class);
        // The feed fills from the server after it opens, so the check is polled. Any one story
        // whose title and root-node text both appear in the window ends the wait.
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = AppTestSupport.texts(root.getWindow().getDecorView());
                for (Store.Story story : StandInServer.store().stories.values()) {
                    if (shown.contains(story.title) && shown.contains(StandInServer.store().nodes.get(story.rootId).text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
