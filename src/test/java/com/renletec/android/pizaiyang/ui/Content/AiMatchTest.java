/*
 * Checks the AI match dialog on a story node. matchDialog logs a user in, opens the node screen
 * with the extras the feed passes, waits for the node's text, then taps the match entry and waits
 * until the dialog fragment has a view. The tests tap match and compare the bonus left in the
 * store, the rows listed, and the screens a row opens. They also check that a double tap charges
 * once and that a balance one short of the cost is refused without a charge.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** AI match on a node spends bonus on the server and lists the matched users. */
public class AiMatchTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();

    // The first story's second floor, opened as the feed opens it, with the match dialog shown.
    private View matchDialog(String userId) throws Exception {
        AppTestSupport.logIn(userId);
        Intent intent = new Intent(app, NodeActivity.class);
        // The token comes from the prefs that logIn filled; with the user id, level 2, story s1
        // and parent n1, these are the extras the node screen is started with.
        intent.putExtra(app.getString(R.string.login_token), AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
        intent.putExtra(app.getString(R.string.login_userId), userId);
        intent.putExtra(app.getString(R.string.level), 2);
        intent.putExtra(app.getString(R.string.content_storyId), "s1");
        intent.putExtra(app.getString(R.string.content_parentId), "n1");
        NodeActivity node = Robolectric.buildActivity(NodeActivity.class, intent).setup().get();
        // n2's text showing means the floor has loaded before the match entry is tapped.
        AppTestSupport.await(() -> AppTestSupport.texts(node.getWindow().getDecorView()).contains(store.nodes.get("n2").text));
        AppTestSupport.clickText(node.getWindow().getDecorView(), "匹配");
        // The fragment is added first and its view comes later, so both must exist before the view
        // is returned.
        AppTestSupport.await(() -> node.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && node.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
        return node.getSupportFragmentManager().findFragmentByTag("dialog").getView();
    }

    @Test
    public void matchListsUsersWhoOpenAsProfileOrDirectChat() throws Exception {
        // Only this test starts the app's socket before opening the dialog, ahead of the chat step
        // below.
        PizaiyangSocketManager.addSocketListeners();
        PizaiyangSocketManager.establishConnection();
        View dialog = matchDialog("u1");
        dialog.findViewById(R.id.match_button).performClick();
        AppTestSupport.await(() -> dialog.findViewById(R.id.linear_list).getVisibility() == View.VISIBLE
                && AppTestSupport.texts(dialog).contains("陈默"));
        // From a balance of 30, a single match must cost exactly AI_MATCH_COST.
        assertEquals(30 - Store.AI_MATCH_COST, store.users.get("u1").bonus);

        AppTestSupport.clickText(dialog, "陈默");
        // Tapping a name opens that user's profile, with the matched user's id as the user id
        // extra.
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra(app.getString(R.string.login_userId)));

        RecyclerView list = dialog.findViewById(R.id.match_recycler_view);
        View row = null;
        // Finds u2's row among the laid-out rows by its name label.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.match_name)).getText().toString().equals("陈默")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.chat_button).performClick();
        // The chat screen is started only after the tap has been handled, so the test waits for a
        // started intent before reading its room id.
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Store.directRoomId("u1", "u2"), chat.getStringExtra(app.getString(R.string.room_id)));
    }

    @Test
    public void aDoubleTapMatchesOnce() throws Exception {
        View dialog = matchDialog("u1");
        dialog.findViewById(R.id.match_button).performClick();
        // Two taps before any reply; settling after the list shows lets a second request finish,
        // so one charge and four rows prove only one match ran.
        dialog.findViewById(R.id.match_button).performClick();
        AppTestSupport.await(() -> dialog.findViewById(R.id.linear_list).getVisibility() == View.VISIBLE);
        AppTestSupport.settle();
        assertEquals(30 - Store.AI_MATCH_COST, store.users.get("u1").bonus);
        // Each of the four other users, once.
        RecyclerView list = dialog.findViewById(R.id.match_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void tooLittleBonusShowsTheServersMessageAndSpendsNothing() throws Exception {
        synchronized (store) {
            // Sets u3's balance to one below the cost, while holding the store's lock.
            store.users.get("u3").bonus = Store.AI_MATCH_COST - 1;
        }
        View dialog = matchDialog("u3");
        dialog.findViewById(R.id.match_button).performClick();
        AppTestSupport.await(() -> ((TextView) dialog.findViewById(R.id.match_button)).getText().toString().equals("去做任务"));
        String tip = ((TextView) dialog.findViewById(R.id.ai_match_tip)).getText().toString();
        // The tip shows the server's message, which includes the cost.
        assertEquals("积分不足，匹配一次需要" + Store.AI_MATCH_COST + "积分，去做任务赚取积分吧", tip);

        synchronized (store) {
            // The balance is raised to exactly the cost. With the button now relabelled, another
            // tap must not start a match, so the balance stays at the cost even though it would
            // now be enough.
            store.users.get("u3").bonus = Store.AI_MATCH_COST;
        }
        dialog.findViewById(R.id.match_button).performClick();
        // The sleep plus a no-op await give any request the tap started time to finish before the
        // balance is read.
        Thread.sleep(500);
        AppTestSupport.await(() -> true);
        assertEquals(Store.AI_MATCH_COST, store.users.get("u3").bonus);
    }
}
