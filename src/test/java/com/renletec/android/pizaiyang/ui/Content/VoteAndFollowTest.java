/*
 * Tests upvoting a story's root from the feed and a node from the tree, and following the story
 * and its author, starting while logged out. Each action is checked in three places: the views,
 * the local tables read through NodeRepository, StoryRepository and UserRepository, and the
 * StandInServer store's own records. Login goes through AppTestSupport.logIn followed by
 * pause().resume() on the same controller, so the existing activity has to take in the new user
 * without being rebuilt.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.StoryFixtures;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.repo.NodeRepository;
import com.renletec.android.pizaiyang.repo.StoryRepository;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upvote a root or a node, follow the story and its author; the server and the local tables agree. */
public class VoteAndFollowTest extends AppTest {

    /**
     * Set again by setUp before each test: one story by writer, and reader, who starts logged out.
     */
    private Store.User writer;
    private Store.User reader;
    private Store.Story story;

    @Before
    public void setUp() throws Exception {
        // Stored before any activity is built in these tests.
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
        writer = StoryFixtures.user("作者", 0);
        reader = StoryFixtures.user("读者", 0);
        story = StoryFixtures.story(writer, "旧钟", "钟楼的钟慢了七分钟。");
    }

    @Test
    public void aReaderWhoLogsInFromTheFeedUpvotesAndFollows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.content_storyId), story.storyId);
        // The controller is kept so the activity can be paused and resumed after the login.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, intent).setup();
        final RootActivity root = controller.get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("旧钟"));

        // Logged out, the upvote asks for a login; the reader logs in and comes back.
        root.findViewById(R.id.content_like_icon).performClick();
        // Logged out, the like icon starts EnterPhoneNumberActivity. The test polls until the
        // start is recorded.
        AppTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(EnterPhoneNumberActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.logIn(reader.userId);
        // The resume is where the feed has to pick up the new login.
        controller.pause().resume();

        root.findViewById(R.id.content_like_icon).performClick();
        AppTestSupport.await(() -> text(root, R.id.content_like_upvotes).equals("1"));
        assertTrue(StoryFixtures.shows(root.findViewById(R.id.content_like_icon), R.drawable.ic_liked));
        // A new repository reads the root node's local row, which must match the server's count
        // and creation time.
        Node stored = new NodeRepository(RuntimeEnvironment.getApplication()).get(story.rootId);
        assertTrue(stored.isUpvoted());
        assertEquals(1, stored.getUpvotes());
        // The local row keeps the server's creation time for the root.
        assertEquals(StoryFixtures.root(story).createdAt, stored.getCreatedAt());
        assertTrue(StoryFixtures.root(story).upvoters.containsKey(reader.userId));

        // A second tap takes the upvote back.
        root.findViewById(R.id.content_like_icon).performClick();
        // The count drops back to 0, and the icon returns to its unliked drawable.
        AppTestSupport.await(() -> text(root, R.id.content_like_upvotes).equals("0"));
        assertTrue(StoryFixtures.shows(root.findViewById(R.id.content_like_icon), R.drawable.ic_like));
        stored = new NodeRepository(RuntimeEnvironment.getApplication()).get(story.rootId);
        assertFalse(stored.isUpvoted());
        assertEquals(0, stored.getUpvotes());
        // The server has removed the reader's vote as well.
        assertTrue(StoryFixtures.root(story).upvoters.isEmpty());

        root.findViewById(R.id.content_following_story).performClick();
        AppTestSupport.await(() -> StoryFixtures.shows(root.findViewById(R.id.content_following_story), R.drawable.ic_followed_story));
        assertTrue(new StoryRepository(RuntimeEnvironment.getApplication()).getIsFollowingStory(story.storyId));
        assertTrue(story.followers.contains(reader.userId));

        // Visible because the reader does not follow the writer yet.
        assertEquals(View.VISIBLE, root.findViewById(R.id.content_following_button).getVisibility());
        // The click goes to content_following_button_click_view, a separate view from the button
        // it hides.
        root.findViewById(R.id.content_following_button_click_view).performClick();
        AppTestSupport.await(() -> root.findViewById(R.id.content_following_button).getVisibility() != View.VISIBLE);
        assertTrue(new UserRepository(RuntimeEnvironment.getApplication()).get(writer.userId).getIsFollowed());
        assertTrue(StandInServer.store().follows(reader.userId, writer.userId));
    }

    @Test
    public void aReaderWhoLogsInFromTheTreeTakesBackHerUpvote() throws Exception {
        // The node already carries the reader's upvote on the server, made before the reader logs
        // in.
        final Store.Node node = StoryFixtures.node(StoryFixtures.root(story), writer, "钟声停了。", reader);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.content_storyId), story.storyId);
        final RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("旧钟"));
        root.findViewById(R.id.down_arrow_image_view).performClick();
        // NodeActivity is built from the intent that RootActivity started, under its own
        // controller, so it can be paused and resumed.
        ActivityController<NodeActivity> controller = Robolectric.buildActivity(NodeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final NodeActivity tree = controller.get();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("钟声停了。"));
        // The tree shows the node's count in a view that also uses the content_like_upvotes id.
        assertEquals("1", text(tree, R.id.content_like_upvotes));

        // No await before the check: the login screen is started as part of the click.
        tree.findViewById(R.id.node_like_icon).performClick();
        assertEquals(EnterPhoneNumberActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.logIn(reader.userId);
        controller.pause().resume();

        // Back on the tree, the level reloads with the reader's own votes.
        final NodeRepository nodes = new NodeRepository(RuntimeEnvironment.getApplication());
        // After the resume the level reloads, and the local row must carry the reader's existing
        // upvote.
        AppTestSupport.await(() -> nodes.get(node.nodeId).isUpvoted());

        // The vote is already there, so this tap takes it back.
        tree.findViewById(R.id.node_like_icon).performClick();
        AppTestSupport.await(() -> text(tree, R.id.content_like_upvotes).equals("0"));
        assertTrue(StoryFixtures.shows(tree.findViewById(R.id.node_like_icon), R.drawable.ic_like));
        Node stored = nodes.get(node.nodeId);
        assertFalse(stored.isUpvoted());
        assertEquals(0, stored.getUpvotes());
        // The server-side record is empty too.
        assertTrue(node.upvoters.isEmpty());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
