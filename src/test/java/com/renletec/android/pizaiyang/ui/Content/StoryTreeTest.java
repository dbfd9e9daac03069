/*
 * Tests NodeActivity, which shows one level of a story's tree at a time, on a maze story built in
 * setUp: three children of the root with two, one and one upvotes, and one grandchild under the
 * right-turn node. openTree reaches the tree the way a user does, through RootActivity's down
 * arrow, and waits until the first child is shown. Each level loads asynchronously, so the tests
 * click arrows and then poll node_content_text, while node_title ("2楼", "3楼") follows the depth.
 * One test deletes a node from the store during the run to make a level fail to load.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.StoryFixtures;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story tree, level by level: siblings, down and up, back to the feed, an empty level. */
public class StoryTreeTest extends AppTest {

    /**
     * Set again by setUp before every test. left, right and wait are the root's three children,
     * named by their text.
     */
    private Store.Story story;
    private Store.Node left;
    private Store.Node right;
    private Store.Node wait;

    @Before
    public void setUp() throws Exception {
        // Stored before openTree builds the feed, so the feed starts with this value.
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
        // Three distinct users, so a child can carry up to two upvotes from people other than its
        // author.
        Store.User a = StoryFixtures.user("甲", 0);
        Store.User b = StoryFixtures.user("乙", 0);
        Store.User c = StoryFixtures.user("丙", 0);
        story = StoryFixtures.story(a, "迷宫", "我在迷宫的入口醒来。");
        // Two upvotes first; then the two with one, the older first, as the server orders them.
        right = StoryFixtures.node(StoryFixtures.root(story), b, "我向右转。", c);
        // The users after the text are upvoters: right has c and wait has a, one each, and wait is
        // created after right.
        wait = StoryFixtures.node(StoryFixtures.root(story), c, "我站着不动。", a);
        // Created last but shown first, because it has two upvotes (b and c). That gives the order
        // left, right, wait.
        left = StoryFixtures.node(StoryFixtures.root(story), a, "我向左转。", b, c);
        // The only grandchild. Going down from right reaches it, and the level below it is empty.
        StoryFixtures.node(right, c, "右边的墙上有字。");
    }

    @Test
    public void goesDownThroughSiblingsAndUpBackToTheFeed() throws Exception {
        final NodeActivity tree = openTree();
        // Opens on left, the first sibling, so the left arrow is hidden.
        assertEquals("2楼", text(tree, R.id.node_title));
        assertEquals(left.text, text(tree, R.id.node_content_text));
        assertFalse(visible(tree, R.id.node_left_arrow_image_view));

        // Siblings run left, right, wait, in the server's order.
        tree.findViewById(R.id.node_right_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(right.text));
        tree.findViewById(R.id.node_right_arrow_image_view).performClick();
        // wait is the last sibling, so the right arrow hides.
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(wait.text)
                && !visible(tree, R.id.node_right_arrow_image_view));
        tree.findViewById(R.id.node_left_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(right.text));

        // Down opens the children of the node on screen (right), not of the level's first node.
        tree.findViewById(R.id.node_down_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("右边的墙上有字。"));
        assertEquals("3楼", text(tree, R.id.node_title));

        tree.findViewById(R.id.node_up_arrow_image_view).performClick();
        // Up from the third level returns to the root's children but shows left, the first
        // sibling, not right, from where the tree went down.
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(left.text));
        assertEquals("2楼", text(tree, R.id.node_title));
        assertFalse(tree.isFinishing());
        // Up from the top level finishes NodeActivity, which returns to the feed.
        tree.findViewById(R.id.node_up_arrow_image_view).performClick();
        assertTrue(tree.isFinishing());
    }

    @Test
    public void anEmptyLevelOffersWritingAndLeadsBackUp() throws Exception {
        final NodeActivity tree = openTree();
        // At the end of a level the arrow asks the server again: a sibling written meanwhile shows up.
        tree.findViewById(R.id.node_right_arrow_image_view).performLongClick();
        // The long click before this jumps to wait, the last sibling, where the right arrow hides.
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(wait.text)
                && !visible(tree, R.id.node_right_arrow_image_view));
        // Written straight into the store after the level loaded, so the screen can only learn of
        // it by asking the server again.
        StoryFixtures.node(StoryFixtures.root(story), StoryFixtures.user("丁", 0), "我往回走。");
        // performClick fires even though the arrow is hidden. Asking again finds the new sibling,
        // so the arrow shows again while wait stays on screen.
        tree.findViewById(R.id.node_right_arrow_image_view).performClick();
        AppTestSupport.await(() -> visible(tree, R.id.node_right_arrow_image_view));
        assertEquals(wait.text, text(tree, R.id.node_content_text));

        // Below the last node of a branch the level is empty.
        tree.findViewById(R.id.node_left_arrow_image_view).performLongClick();
        // The long click on the left arrow jumped back to left, and one step right now reaches
        // right.
        tree.findViewById(R.id.node_right_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(right.text));
        tree.findViewById(R.id.node_down_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("右边的墙上有字。"));
        // The level below the grandchild has no nodes: the placeholder text shows and all three
        // arrows hide.
        tree.findViewById(R.id.node_down_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("等你来写!"));
        assertFalse(visible(tree, R.id.node_down_arrow_image_view));
        assertFalse(visible(tree, R.id.node_left_arrow_image_view));
        assertFalse(visible(tree, R.id.node_right_arrow_image_view));

        // A real touch, not performClick, opens the editor fragment tagged post_node_fragment. The
        // editor shows the parent's text in its contents field.
        tap(tree, tree.findViewById(R.id.node_content_text));
        Fragment editor = tree.getSupportFragmentManager().findFragmentByTag("post_node_fragment");
        assertTrue(editor != null && editor.isAdded());
        assertEquals("右边的墙上有字。", text(editor.getView(), R.id.contents));
        // A click on main_fragment dismisses the editor, and the await confirms that the fragment
        // is gone.
        editor.getView().findViewById(R.id.main_fragment).performClick();
        AppTestSupport.await(() -> tree.getSupportFragmentManager().findFragmentByTag("post_node_fragment") == null);

        // Up from the empty level comes back to the level above it, not to the feed.
        tree.findViewById(R.id.node_up_arrow_image_view).performClick();
        // Returns to the grandchild's level, the third, and the tree stays open.
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("右边的墙上有字。"));
        assertEquals("3楼", text(tree, R.id.node_title));
        assertFalse(tree.isFinishing());
    }

    @Test
    public void aLevelThatFailsToLoadLeavesNoNodeBehind() throws Exception {
        final NodeActivity tree = openTree();
        // The node is deleted on the server meanwhile, so the level below it cannot load.
        synchronized (StandInServer.store()) {
            StandInServer.store().nodes.remove(left.nodeId);
        }
        // Down from left, whose node is gone, so the request for its children fails.
        tree.findViewById(R.id.node_down_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("等你来写!"));
        // Like and share hide, so nothing on screen still points at the deleted node.
        assertFalse(visible(tree, R.id.node_like_icon));
        assertFalse(visible(tree, R.id.node_share_icon));
    }

    @Test
    public void matchingInAnEmptyLevelOpensNothing() throws Exception {
        // A logged-in user, so the test checks the match action in an empty level for a signed-in
        // reader.
        AppTestSupport.logIn("u1");
        final NodeActivity tree = openTree();
        tree.findViewById(R.id.node_down_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("等你来写!"));
        AppTestSupport.clickText(tree.getWindow().getDecorView(), "匹配");
        // The empty level has no node to match, so no fragment may be added under the tag
        // "dialog".
        assertNull(tree.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** Opens the story from the feed and goes down into its tree. */
    private NodeActivity openTree() throws Exception {
        // content_storyId opens the feed on this one story, as in the other tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.content_storyId), story.storyId);
        final RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("迷宫"));
        root.findViewById(R.id.down_arrow_image_view).performClick();
        // The tree runs in its own NodeActivity, started by the down arrow and reached through
        // AppTestSupport.follow.
        final NodeActivity tree = AppTestSupport.follow(NodeActivity.class);
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(left.text));
        return tree;
    }

    /** A short touch on the view, as the user taps it. */
    static void tap(android.app.Activity activity, View view) throws Exception {
        // Touches the centre of the view in window coordinates. Events go through the activity's
        // dispatchTouchEvent, so they take the normal touch path, which performClick skips. For
        // example, a view at x 100 with width 200 is touched at x 200.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Both events share one down time, and the up comes 50 ms later, so the gesture reads as a
        // short tap.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The editor raises the keyboard 50 ms after it opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Looks up the view through the decor view of the window.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * An overload for fragment views, such as the editor's, that are not found through an
     * activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean visible(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
