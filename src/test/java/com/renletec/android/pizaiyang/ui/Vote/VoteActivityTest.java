/*
 * Adds twelve new upvoters to node n11, then opens VoteActivity with u2's login token but u1 as
 * the profile's user id. The list shows 10 at first and 16 after three rounds of scrolling to the
 * end and dragging up to load more. A tap on the first row's follow button must make u2, the
 * token's owner, follow the newest of the added users.
 */
package com.renletec.android.pizaiyang.ui.Vote;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The upvoters list pages on and follows as the signed-in user, not as the profile's owner. */
public class VoteActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();

    @Test
    public void pagesThroughAnotherUsersUpvotersAndFollowsAsMe() throws Exception {
        Store.User latest = null;
        synchronized (store) {
            // Upvote times are now+1 through now+12, so the user added last ("读者12") has the
            // latest time and is expected at position 0.
            long now = System.currentTimeMillis();
            for (int i = 1; i <= 12; i++) {
                latest = store.newUser("读者" + i);
                store.nodes.get("n11").upvoters.put(latest.userId, now + i);
            }
        }
        AppTestSupport.logIn("u2");
        Intent intent = new Intent(app, VoteActivity.class);
        // The token is u2's from the shared preferences, while the user id extra names u1, so the
        // list is u1's but requests run as u2.
        intent.putExtra(app.getString(R.string.login_token), AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
        intent.putExtra(app.getString(R.string.login_userId), "u1");
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
        RecyclerView list = vote.findViewById(R.id.vote_recyclerview);
        assertEquals(10, list.getAdapter().getItemCount());
        // Each round scrolls to the current last item, lets the main looper run 20 ms of layout,
        // then drags up to trigger the next page.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            AppTestSupport.dragUp(list, 200);
        }
        assertEquals(16, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vote_follow_btn).performClick();
        // Copied into a local that is never reassigned, because the lambda below cannot capture
        // latest, which the loop reassigns.
        String followed = latest.userId;
        AppTestSupport.await(() -> {
            synchronized (store) {
                return store.follows("u2", followed);
            }
        });
    }
}
