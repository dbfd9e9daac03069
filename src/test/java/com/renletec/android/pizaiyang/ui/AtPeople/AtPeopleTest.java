package com.renletec.android.pizaiyang.ui.AtPeople;

import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;

/** J18: @-mentioning a searched user on the feed's node; the server records it as a message to that user. */
public class AtPeopleTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();

    private Store.Message mentionOf(String userId) {
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.userId.equals(userId) && m.type.equals("AT")) {
                    return m;
                }
            }
            return null;
        }
    }

    @Test
    public void mentionsASearchedUserOnTheNode() throws Exception {
        AppTestSupport.logIn("u1");
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        AppTestSupport.await(() -> ((android.widget.TextView) root.findViewById(R.id.content_title_text)).getText().length() > 0);
        root.findViewById(R.id.content_at_icon).performClick();
        AtPeopleActivity at = AppTestSupport.follow(AtPeopleActivity.class);
        String nodeId = at.getIntent().getStringExtra("nodeId");
        View screen = at.getWindow().getDecorView();

        EditText search = at.findViewById(R.id.search_user);
        search.setText("赵");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("赵晴"));
        AppTestSupport.clickText(screen, "赵晴");
        assertEquals("成功@赵晴", ShadowToast.getTextOfLatestToast());
        AppTestSupport.await(() -> at.isFinishing());

        Store.Message mention = mentionOf("u5");
        assertEquals("u1", mention.fromId);
        assertEquals(nodeId, mention.nodeId);
        assertEquals(store.nodes.get(nodeId).storyId, mention.storyId);
    }
}
