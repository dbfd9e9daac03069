package com.renletec.android.pizaiyang.ui.Share;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.wxapi.WeChatApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing the feed's node to WeChat, QQ, QZone and Weibo; completed shares are reported to the server. */
public class ShareTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();

    private int shares() {
        synchronized (store) {
            return store.users.get("u1").shares;
        }
    }

    @Test
    public void sharesTheNodeAndReportsCompletedShares() throws Exception {
        AppTestSupport.logIn("u1");
        // Written before the activity is built, so RootActivity reads the flag already set to
        // false on its first start.
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        View screen = root.getWindow().getDecorView();
        TextView title = root.findViewById(R.id.content_title_text);
        // The title is empty until the feed has loaded, and the story lookup below needs the
        // loaded title.
        AppTestSupport.await(() -> title.getText().length() > 0);
        Store.Story story = null;
        // Matches by title text. The last match wins, and if none matches, story stays null and
        // the next line throws.
        for (Store.Story s : store.stories.values()) {
            if (s.title.equals(title.getText().toString())) {
                story = s;
            }
        }
        String text = store.nodes.get(story.rootId).text;
        root.findViewById(R.id.content_share_icon).performClick();

        AppTestSupport.clickText(screen, "微信");
        AppTestSupport.clickText(screen, "朋友圈");
        AppTestSupport.clickText(screen, "小程序");
        // Only the latest toast is checked, so this shows that the last of the three WeChat taps
        // ended in the install prompt.
        assertEquals(app.getString(R.string.weixin_install_toast_text), ShadowToast.getTextOfLatestToast());

        AppTestSupport.clickText(screen, "QQ");
        AppTestSupport.clickText(screen, "QQ空间");
        List<ShadowLog.LogItem> qq = ShadowLog.getLogsForTag("Tencent");
        // Exactly two items, one for QQ and one for QZone, and no other request under that tag.
        assertEquals(2, qq.size());
        for (ShadowLog.LogItem item : qq) {
            assertTrue(item.msg.contains(story.title) && item.msg.contains(text)
                    && item.msg.contains("nodeId=" + story.rootId + "&storyId=" + story.storyId));
        }
        AppTestSupport.await(() -> shares() == 2);

        AppTestSupport.clickText(screen, "微博");
        WBShareActivity weibo = AppTestSupport.follow(WBShareActivity.class);
        assertTrue(weibo.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("WbShareHandler").get(0).msg.contains(story.title + ": " + text));
        AppTestSupport.await(() -> shares() == 3);

        WeChatApp.install();
        assertTrue(WeChatApp.answerShare().isFinishing());
        // Waiting for at least 4 and then checking for exactly 4 after settling catches a fifth
        // report that would arrive late.
        AppTestSupport.await(() -> shares() >= 4);
        AppTestSupport.settle();
        assertEquals(4, shares());
        assertTrue(store.users.get("u1").doneTasks.contains("t6"));
    }
}
