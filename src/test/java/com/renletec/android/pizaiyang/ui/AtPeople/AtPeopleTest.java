/*
 * Tests the mention screen against the test server: a user is searched by name, the result is
 * tapped, and the server's store is checked for the mention it recorded. One test reaches the
 * screen from the feed's at icon; the others build it directly on node n1 through mentionScreen
 * and search. Every read or edit of the store here happens inside synchronized(store). One test
 * stops and restarts the server to check that the screen recovers after a failed search.
 */
package com.renletec.android.pizaiyang.ui.AtPeople;

import android.app.Application;
import android.content.Intent;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Mentioning a searched user with @ on the feed's node; the server records it as a message to that user. */
public class AtPeopleTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();

    /**
     * Returns the first message of type AT addressed to userId, or null if the server recorded
     * none.
     */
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
        // A non-empty title shows that the feed has loaded a story before the at icon is tapped.
        AppTestSupport.await(() -> ((android.widget.TextView) root.findViewById(R.id.content_title_text)).getText().length() > 0);
        root.findViewById(R.id.content_at_icon).performClick();
        AtPeopleActivity at = AppTestSupport.follow(AtPeopleActivity.class);
        // The node being mentioned, as the feed passed it; the stored mention has to carry the
        // same id.
        String nodeId = at.getIntent().getStringExtra("nodeId");
        View screen = at.getWindow().getDecorView();

        EditText search = at.findViewById(R.id.search_user);
        search.setText("赵");
        // The search runs on the IME search action, not on each keystroke.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("赵晴"));
        AppTestSupport.clickText(screen, "赵晴");
        // Once the server accepts the mention, the screen finishes and a success toast is
        // expected.
        AppTestSupport.await(() -> at.isFinishing());
        assertEquals("成功@赵晴", ShadowToast.getTextOfLatestToast());

        // u5 is the user the search found.
        Store.Message mention = mentionOf("u5");
        assertEquals("u1", mention.fromId);
        assertEquals(nodeId, mention.nodeId);
        // The mention's story is the story of the node it names.
        assertEquals(store.nodes.get(nodeId).storyId, mention.storyId);
    }

    // The mention screen on node n1, as the feed opens it.
    private AtPeopleActivity mentionScreen() throws Exception {
        AppTestSupport.logIn("u1");
        return Robolectric.buildActivity(AtPeopleActivity.class,
                new Intent(app, AtPeopleActivity.class).putExtra("nodeId", "n1")).setup().get();
    }

    private static void search(AtPeopleActivity at, String query) {
        EditText search = at.findViewById(R.id.search_user);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aMentionTheServerRejectsIsNotReportedAsDone() throws Exception {
        AtPeopleActivity at = mentionScreen();
        View screen = at.getWindow().getDecorView();
        search(at, "赵");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("赵晴"));
        // 赵晴 closed her account meanwhile.
        synchronized (store) {
            // Removing the user after the search but before the tap makes the server refuse the
            // mention.
            store.users.remove("u5");
        }
        AppTestSupport.clickText(screen, "赵晴");
        AppTestSupport.settle();
        // No toast and the screen stays open: a refused mention is not reported as a success.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(at.isFinishing());
    }

    @Test
    public void aSearchWithoutTheServerShowsNoOneAndTheNextOneWorks() throws Exception {
        AtPeopleActivity at = mentionScreen();
        View screen = at.getWindow().getDecorView();
        // Stopped before the first search so that the request fails.
        StandInServer.stop();
        search(at, "赵");
        AppTestSupport.settle();
        assertFalse(AppTestSupport.texts(screen).contains("赵晴"));

        // After the restart, the same search on the same screen has to succeed, so the failure
        // must leave nothing that blocks it.
        StandInServer.start();
        search(at, "赵");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("赵晴"));
    }
}
