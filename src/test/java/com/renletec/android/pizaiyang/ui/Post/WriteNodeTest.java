/*
 * Builds a story in StandInServer's store with StoryFixtures, logs in its writer, and drives the
 * node tree to write, edit and draft nodes. openTree goes from RootActivity down into
 * NodeActivity, showing the first child. The editor is a fragment tagged post_node_fragment: tests
 * fill and send its view, then check the tree's shown text and level label and the new child the
 * server holds. Other tests reach the full-screen PostNodeActivity, a double tap on its done
 * button, an editor shown without a mode, and the editor opened from the profile's post list.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.StoryFixtures;
import com.renletec.android.pizaiyang.ui.Content.NodeActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.AuthorPost.FragmentPagerFragmentAuthorPostRecyclerView;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write a node under the one shown or on an empty level, edit one's own, drafts and limits; PostNodeActivity. */
public class WriteNodeTest extends AppTest {

    /**
     * The logged-in user in every test, and the creator of own and of the nodes the tests write.
     */
    private Store.User writer;
    private Store.Story story;
    /**
     * Both first and own are children of the story's root. The tree opens on first, and own is the
     * sibling reached with the right arrow.
     */
    private Store.Node first;
    private Store.Node own;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
        Store.User other = StoryFixtures.user("别人", 0);
        writer = StoryFixtures.user("续写者", 0);
        story = StoryFixtures.story(other, "雪夜", "雪下了整整一夜。");
        first = StoryFixtures.node(StoryFixtures.root(story), other, "清晨门口多了一串脚印。", writer);
        own = StoryFixtures.node(StoryFixtures.root(story), writer, "屋顶上的雪忽然滑落。");
        // Logging in as the writer makes own editable and makes the writer the creator of every
        // new node.
        AppTestSupport.logIn(writer.userId);
    }

    @Test
    public void writesUnderTheShownNodeAndOnAnEmptyLevel() throws Exception {
        final NodeActivity tree = openTree();
        // The new-node button opens the editor for a child of the shown node, with the story title
        // and the parent's text filled in.
        tree.findViewById(R.id.new_node_button).performClick();
        View editor = editor(tree);
        assertEquals("雪夜", text(editor, R.id.title));
        assertEquals(first.text, text(editor, R.id.contents));
        send(editor, "脚印一直通到井边。");
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("脚印一直通到井边。"));
        // The root is level 1 and first level 2, so the node written under first is level 3 and is
        // labelled 3楼.
        assertEquals("3楼", text(tree, R.id.node_title));
        Store.Node written = child(first);
        assertEquals(writer.userId, written.creatorId);
        assertEquals(3, written.level);

        // The level below the new node has no child yet, so it shows the placeholder text instead
        // of a node.
        tree.findViewById(R.id.node_down_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("等你来写!"));
        // Tapping the placeholder opens the editor for that empty level, with the node above as
        // parent, as its contents field shows.
        tap(tree, tree.findViewById(R.id.node_content_text));
        editor = editor(tree);
        assertEquals("脚印一直通到井边。", text(editor, R.id.contents));
        send(editor, "井里传来说话声。");
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("井里传来说话声。"));
        assertEquals("4楼", text(tree, R.id.node_title));
        // The second node sits one level lower again: 4 under the level-3 node.
        assertEquals(4, child(written).level);
    }

    @Test
    public void editsOwnNodeWithinTheLengthLimit() throws Exception {
        final NodeActivity tree = openTree();
        // The right arrow moves to the sibling own, which the writer may edit.
        tree.findViewById(R.id.node_right_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(own.text));
        tap(tree, tree.findViewById(R.id.node_content_text));
        View editor = editor(tree);
        // When editing, story_text holds the node's own text and contents holds its parent's (the
        // root's). The siblings are listed with their level prefix.
        assertEquals(own.text, text(editor, R.id.story_text));
        assertEquals(StoryFixtures.root(story).text, text(editor, R.id.contents));
        assertTrue(AppTestSupport.texts(editor).contains("2楼：" + first.text));

        ((EditText) editor.findViewById(R.id.story_text)).setText(new String(new char[101]).replace('\0', '雪'));
        // 101 characters against a limit of 100: the counter reads 101/100, and sending is refused
        // without touching the server's text.
        assertEquals("101/100", text(editor, R.id.story_size));
        editor.findViewById(R.id.send_message).performClick();
        // The refusal toast has a custom view, so its text is read from toast_label instead of the
        // plain toast text.
        assertEquals("Duang！续写字太多咯", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_label)).getText().toString());
        assertEquals("屋顶上的雪忽然滑落。", own.text);

        send(editor, "屋顶上的雪一块块滑落。");
        // After the edit is saved, the tree is back on first, the node it opened on. Moving right
        // again must show the edited text.
        AppTestSupport.await(() -> own.text.equals("屋顶上的雪一块块滑落。") && text(tree, R.id.node_content_text).equals(first.text));
        tree.findViewById(R.id.node_right_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("屋顶上的雪一块块滑落。"));
    }

    @Test
    public void anUnsentNodeIsKeptAsADraft() throws Exception {
        final NodeActivity tree = openTree();
        tree.findViewById(R.id.new_node_button).performClick();
        View editor = editor(tree);
        ((EditText) editor.findViewById(R.id.story_text)).setText("还没想好");
        // A click on the editor's main_fragment view closes it without sending; the wait ends when
        // the fragment is gone.
        editor.findViewById(R.id.main_fragment).performClick();
        AppTestSupport.await(() -> tree.getSupportFragmentManager().findFragmentByTag("post_node_fragment") == null);

        tree.findViewById(R.id.new_node_button).performClick();
        // The text typed before closing comes back in a newly opened editor.
        assertEquals("还没想好", text(editor(tree), R.id.story_text));
    }

    @Test
    public void postNodeActivityReturnsItsNodeToTheTree() throws Exception {
        final NodeActivity tree = openTree();
        // NodeActivity's own way to the full-screen editor (nothing in the app calls it yet).
        Method navigateOut = NodeActivity.class.getDeclaredMethod("navigateOut", Class.class, String.class, String.class, int.class);
        // setAccessible lets the reflective call past Java's access check; the arguments are the
        // target class, story id, parent id and level 3.
        navigateOut.setAccessible(true);
        navigateOut.invoke(tree, PostNodeActivity.class, story.storyId, own.nodeId, 3);
        // Robolectric records the start for result instead of launching it; its intent is used to
        // build PostNodeActivity.
        ShadowActivity.IntentForResult started = shadowOf(tree).getNextStartedActivityForResult();

        PostNodeActivity post = Robolectric.buildActivity(PostNodeActivity.class, started.intent).setup().get();
        assertEquals("3楼", ((TextView) post.findViewById(R.id.levelText)).getText().toString());
        ((EditText) post.findViewById(R.id.post_new_node_text)).setText("雪堆里露出一只手套。");
        // The done button is enabled only once there is text, so the test waits for that before
        // clicking.
        AppTestSupport.await(() -> post.findViewById(R.id.post_node_done_button).isEnabled());
        post.findViewById(R.id.post_node_done_button).performClick();
        AppTestSupport.await(post::isFinishing);
        assertEquals("雪堆里露出一只手套。", child(own).text);

        // The result is delivered by hand, and only then must the tree show the new node.
        shadowOf(tree).receiveResult(started.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("雪堆里露出一只手套。"));
    }

    @Test
    public void aSecondTapOnDoneWhileTheNodeIsOnItsWayPostsItOnce() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PostNodeActivity.class)
                .putExtra(app.getString(R.string.content_storyId), story.storyId)
                .putExtra(app.getString(R.string.content_parentId), own.nodeId)
                .putExtra(app.getString(R.string.level), 3);
        final PostNodeActivity post = Robolectric.buildActivity(PostNodeActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.post_new_node_text)).setText("雪堆里露出一只手套。");
        View done = post.findViewById(R.id.post_node_done_button);
        // Done is tapped twice while the post is still pending; the server must end up with
        // exactly one child under own.
        AppTestSupport.tapTwiceWhileTheServerIsSlow(post, done);
        assertEquals(1, StandInServer.store().childrenOf(own.nodeId).size());
    }

    @Test
    public void anEditorOpenedWithoutAModePostsANewNode() throws Exception {
        final NodeActivity tree = openTree();
        // An editor made by newInstance with no mode in its arguments; it must post a new child of
        // first.
        PostNodeFragment fragment = PostNodeFragment.newInstance();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(tree.getString(R.string.content_storyId), story.storyId);
        // Here the level is a string, while PostNodeActivity above gets it as an int extra.
        bundle.putString(tree.getString(R.string.level), "3");
        bundle.putString(tree.getString(R.string.content_parentId), first.nodeId);
        fragment.setArguments(bundle);
        fragment.show(tree.getSupportFragmentManager(), "post_node_fragment");
        // The tree is set as callback so that the posted node is reported back to it and shown.
        fragment.setCallBack(tree);
        send(editor(tree), "脚印一直通到井边。");
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals("脚印一直通到井边。"));
        assertEquals(3, child(first).level);
    }

    @Test
    public void editingANodeFromTheProfileShowsItsParentAndSiblings() throws Exception {
        openTree();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.login_userId), writer.userId);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        RecyclerView posts = null;
        // Only the profile's author-post tab is kept; its list is the one that holds the writer's
        // nodes.
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentPagerFragmentAuthorPostRecyclerView) {
                posts = tab.getView().findViewById(R.id.profile_recycler_view);
            }
        }
        final RecyclerView list = posts;
        // The list fills from the server, so the wait ends once own's text appears in it.
        AppTestSupport.await(() -> AppTestSupport.texts(list).contains(own.text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(own.text)) {
                // Clicks the edit control only on the row that shows own's text.
                list.getChildAt(i).findViewById(R.id.content_editor).performClick();
            }
        }
        // 100 ms of looper time lets the editor's delayed step run, as editor() does for the tree.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View editor = profile.getSupportFragmentManager().findFragmentByTag("post_node_fragment").getView();
        assertEquals(own.text, text(editor, R.id.story_text));
        assertEquals(StoryFixtures.root(story).text, text(editor, R.id.contents));
        assertTrue(AppTestSupport.texts(editor).contains("2楼：" + first.text));
    }

    /** Opens the story from the feed and goes down into its tree. */
    private NodeActivity openTree() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.content_storyId), story.storyId);
        final RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        // The feed is loaded before its down arrow is used, so the wait is for the story's title.
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("雪夜"));
        root.findViewById(R.id.down_arrow_image_view).performClick();
        final NodeActivity tree = AppTestSupport.follow(NodeActivity.class);
        AppTestSupport.await(() -> text(tree, R.id.node_content_text).equals(first.text));
        return tree;
    }

    /** The shown node editor's view, once it has settled (it raises the keyboard 50 ms after it opens). */
    private static View editor(NodeActivity tree) throws Exception {
        AppTestSupport.await(() -> {
            Fragment fragment = tree.getSupportFragmentManager().findFragmentByTag("post_node_fragment");
            return fragment != null && fragment.getView() != null;
        });
        // Idling 100 ms lets that delayed step run before a test types into the view.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return tree.getSupportFragmentManager().findFragmentByTag("post_node_fragment").getView();
    }

    private static void send(View editor, String text) {
        ((EditText) editor.findViewById(R.id.story_text)).setText(text);
        editor.findViewById(R.id.send_message).performClick();
    }

    /** The only child of the node on the server. */
    private static Store.Node child(Store.Node parent) {
        // Copies the server's children. The size check fails the test on none or on more than one,
        // not only on a wrong text.
        List<Store.Node> children = new ArrayList<>(StandInServer.store().childrenOf(parent.nodeId));
        assertEquals(1, children.size());
        return children.get(0);
    }

    /** A short touch on the view, as the user taps it. */
    private static void tap(NodeActivity tree, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, where the touch is placed.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, sent through the activity's touch
        // dispatch rather than performClick.
        tree.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tree.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // Casts to TextView, so an id whose view is not a TextView fails with a
        // ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
