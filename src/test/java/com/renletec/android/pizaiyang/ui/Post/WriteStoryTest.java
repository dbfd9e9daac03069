/*
 * Robolectric tests that drive the feed screen and the separate post screen through their views,
 * then check the result in the server store from StandInServer.store() and in local repositories.
 * Each test builds RootActivity or PostStoryActivity and uses AppTestSupport.await to wait for
 * asynchronous loads. The editor is found by its fragment tag "post_story_fragment". The helpers
 * share one order: open or tap, wait until the editor fragment is added and has a view, then idle
 * the main looper so the editor's delayed keyboard step has run before fields are typed into.
 * Before each test, setUp clears the first-login flag and logs in a newly created writer.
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
import com.renletec.android.pizaiyang.repo.SubscriptionRepository;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.util.EmojiBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write a story (limits, emoji, drafts), its chat room and its place in the feed; edit one's own story. */
public class WriteStoryTest extends AppTest {

    /**
     * Created again for each test; her id is then checked as creator, room member and subscriber
     * of what she posts.
     */
    private Store.User writer;

    @Before
    public void setUp() throws Exception {
        // commit() writes the flag synchronously, so it is stored before any activity built in the
        // test reads preferences.
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
        writer = StoryFixtures.user("写手", 0);
        // Logging in as the writer makes every story the tests post carry her userId.
        AppTestSupport.logIn(writer.userId);
    }

    @Test
    public void aNewStoryKeepsItsDraftGetsItsRoomAndAppearsInTheFeed() throws Exception {
        // setup() takes the activity through create, start and resume. The await on a non-empty
        // feed title makes sure a story has loaded before the new-story button is used.
        final RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).length() > 0);

        // open() returns the editor's root view, and later lookups by id are scoped to it.
        View editor = open(root);
        ((EditText) editor.findViewById(R.id.title_text)).setText("风筝");
        EditText content = editor.findViewById(R.id.story_text);
        content.setText("风筝断了线，");
        // The emoji keyboard is a RecyclerView filled after the panel opens, so the test waits for
        // its first child before clicking it.
        editor.findViewById(R.id.emoji_more).performClick();
        final RecyclerView emojis = editor.findViewById(R.id.emoji_keyboard);
        AppTestSupport.await(() -> emojis.getChildCount() > 0);
        // With focus and the caret at the end, the emoji is inserted after the typed text rather
        // than at position 0.
        content.requestFocus();
        content.setSelection(content.length());
        emojis.getChildAt(0).performClick();
        // The expected text is the first emoji's entry from EmojiBuilder wrapped in square
        // brackets, appended at the caret.
        String withEmoji = "风筝断了线，[" + EmojiBuilder.shareInstance().getEmojiArray().get(0) + "]";
        assertEquals(withEmoji, content.getText().toString());
        // The count is 7: the six characters of 风筝断了线， plus the bracketed emoji, which counts as
        // one.
        assertEquals("7/100", text(editor, R.id.story_size));

        // A tap outside closes the editor and keeps the draft for the next time.
        editor.findViewById(R.id.main_layout).performClick();
        // editorFragment returns null once the fragment is no longer added, so this waits until
        // the dialog has been dismissed.
        AppTestSupport.await(() -> editorFragment(root) == null);
        editor = open(root);
        assertEquals("风筝", text(editor, R.id.title_text));
        assertEquals(withEmoji, text(editor, R.id.story_text));

        // After the send the editor closes. The server assigns the story id, so the loop finds the
        // story by its title, and if several matched, the last one wins.
        editor.findViewById(R.id.send_message).performClick();
        AppTestSupport.await(() -> editorFragment(root) == null);
        Store.Story story = null;
        for (Store.Story s : StandInServer.store().stories.values()) {
            if (s.title.equals("风筝")) {
                story = s;
            }
        }
        assertEquals(writer.userId, story.creatorId);
        assertEquals(withEmoji, StoryFixtures.root(story).text);
        // Rooms are keyed by storyId. The writer must be a member of the new story's chat room.
        assertTrue(StandInServer.store().rooms.get(story.storyId).userIds.contains(writer.userId));
        // The local subscription for the writer and the new story must exist once the post
        // succeeds.
        assertNotNull(new SubscriptionRepository(RuntimeEnvironment.getApplication()).getSubscription(writer.userId, story.storyId));
        // A successful send drops the draft, so the next editor opens with an empty title.
        assertEquals("", text(open(root), R.id.title_text));

        // The feed's next fetch on the left brings it, just left of the story shown.
        Thread.sleep(5000);
        // The first tap asks for the next fetch on the left. The test waits until the arrow shows
        // again before tapping it a second time.
        root.findViewById(R.id.left_arrow_image_view).performClick();
        AppTestSupport.await(() -> root.findViewById(R.id.left_arrow_image_view).getVisibility() == View.VISIBLE);
        // The second tap moves to the story left of the one shown, which must now be the new one.
        root.findViewById(R.id.left_arrow_image_view).performClick();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("风筝"));
    }

    @Test
    public void titlesOver25AndTextsOver100AreRefused() throws Exception {
        final RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).length() > 0);
        // The count is taken first, so the final check proves that neither refused send reached
        // the server.
        int stories = StandInServer.store().stories.size();

        View editor = open(root);
        ((EditText) editor.findViewById(R.id.title_text)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
        ((EditText) editor.findViewById(R.id.story_text)).setText("正文");
        // The title has 26 characters (10 + 10 + 6), one over the limit of 25. Sending it shows a
        // toast instead of posting.
        assertEquals("26/25", text(editor, R.id.titles_size));
        editor.findViewById(R.id.send_message).performClick();
        assertEquals("Duang！标题字太多咯", toast());

        ((EditText) editor.findViewById(R.id.title_text)).setText("标题");
        ((EditText) editor.findViewById(R.id.story_text)).setText(new String(new char[101]).replace('\0', '字'));
        // new String(new char[101]) is 101 NUL characters, and replace turns them into 101 copies
        // of 字, one over the limit of 100.
        assertEquals("101/100", text(editor, R.id.story_size));
        editor.findViewById(R.id.send_message).performClick();
        assertEquals("Duang！续写字太多咯", toast());

        // An emoji counts as one: 99 characters and an emoji fit.
        ((EditText) editor.findViewById(R.id.story_text)).setText(new String(new char[99]).replace('\0', '字')
                + "[" + EmojiBuilder.shareInstance().getEmojiArray().get(0) + "]");
        // 99 characters plus one bracketed emoji counts as exactly 100. Only the counter is
        // checked here, and nothing is sent.
        assertEquals("100/100", text(editor, R.id.story_size));
        assertEquals(stories, StandInServer.store().stories.size());
    }

    @Test
    public void theWriterEditsHerStoryFromTheFeed() throws Exception {
        // Seeds a story by the writer, with a title and root text, directly in the store.
        final Store.Story story = StoryFixtures.story(writer, "初稿", "第一版的开头。");
        // The storyId extra makes the feed open on this story rather than on whatever it would
        // load first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.content_storyId), story.storyId);
        final RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("初稿"));

        // The content text is reached with a synthesized down/up touch rather than performClick.
        // tap() also waits for the editor to open.
        tap(root, root.findViewById(R.id.content_content_text));
        final View editor = editorFragment(root).getView();
        assertEquals("初稿", text(editor, R.id.title_text));
        assertEquals("第一版的开头。", text(editor, R.id.story_text));
        ((EditText) editor.findViewById(R.id.title_text)).setText("定稿");
        ((EditText) editor.findViewById(R.id.story_text)).setText("第二版的开头。");
        editor.findViewById(R.id.send_message).performClick();

        AppTestSupport.await(() -> editorFragment(root) == null);
        AppTestSupport.await(() -> text(root, R.id.content_title_text).equals("定稿"));
        assertEquals("第二版的开头。", text(root, R.id.content_content_text));
        // story is the store's own object, so its fields show what the app's update request
        // changed on the server.
        assertEquals("定稿", story.title);
        assertEquals("第二版的开头。", StoryFixtures.root(story).text);
    }

    @Test
    public void postStoryActivityEditsTheStoryItWasStartedWith() throws Exception {
        final Store.Story story = StoryFixtures.story(writer, "草稿", "原来的开头。");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The extras put the screen in update mode and hand it the story id, root node id, title
        // and current text that it shows.
        Intent intent = new Intent(app, PostStoryActivity.class)
                .putExtra(app.getString(R.string.content_update), true)
                .putExtra(app.getString(R.string.content_storyId), story.storyId)
                .putExtra(app.getString(R.string.nodeId), story.rootId)
                .putExtra(app.getString(R.string.title), story.title)
                .putExtra(app.getString(R.string.text), "原来的开头。");
        final PostStoryActivity post = Robolectric.buildActivity(PostStoryActivity.class, intent).setup().get();
        final TextView title = post.findViewById(R.id.post_new_title_text);
        // The title field is filled after setup returns, so the test waits for it before reading
        // the text field.
        AppTestSupport.await(() -> title.getText().toString().equals("草稿"));
        assertEquals("原来的开头。", text(post.getWindow().getDecorView(), R.id.post_new_story_text));

        title.setText("成稿");
        post.findViewById(R.id.post_done_button).performClick();
        // Waits until the new title has reached the store. Finishing and starting RootActivity
        // happen after that.
        AppTestSupport.await(() -> story.title.equals("成稿"));
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(post.isFinishing());
        assertEquals(RootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postStoryActivityKeepsARefusedStoryAndPostsItOnceWhenSentAgain() throws Exception {
        final PostStoryActivity post = Robolectric.buildActivity(PostStoryActivity.class).setup().get();
        TextView title = post.findViewById(R.id.post_new_title_text);
        ((TextView) post.findViewById(R.id.post_new_story_text)).setText("风筝断了线。");
        // A title of spaces only. The text stays filled, so only the title can make the post fail.
        title.setText("  ");
        View done = post.findViewById(R.id.post_done_button);
        done.performClick();
        // The server refuses a blank title: the screen stays with what was typed.
        AppTestSupport.settle();
        // A refused post leaves the activity open.
        assertFalse(post.isFinishing());
        assertEquals("风筝断了线。", text(post.getWindow().getDecorView(), R.id.post_new_story_text));

        title.setText("风筝");
        // Taps done twice while the first request is still in flight. The loop below then requires
        // exactly one story with this title and root text.
        AppTestSupport.tapTwiceWhileTheServerIsSlow(post, done);
        int kites = 0;
        for (Store.Story s : StandInServer.store().stories.values()) {
            if (s.title.equals("风筝") && StoryFixtures.root(s).text.equals("风筝断了线。")) {
                kites++;
            }
        }
        assertEquals(1, kites);
    }

    @Test
    public void aStoryEditorOpenedWithoutAModePostsANewStory() throws Exception {
        final RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        AppTestSupport.await(() -> text(root, R.id.content_title_text).length() > 0);
        // The fragment gets an empty Bundle, so no update extras are present. It is shown under
        // the same tag that editorFragment looks up.
        PostStoryFragment fragment = PostStoryFragment.newInstance();
        fragment.setArguments(new android.os.Bundle());
        fragment.show(root.getSupportFragmentManager(), "post_story_fragment");
        AppTestSupport.await(() -> editorFragment(root) != null && editorFragment(root).getView() != null);
        settle();
        View editor = editorFragment(root).getView();
        ((EditText) editor.findViewById(R.id.title_text)).setText("纸船");
        ((EditText) editor.findViewById(R.id.story_text)).setText("纸船顺着水沟漂走了。");
        editor.findViewById(R.id.send_message).performClick();
        AppTestSupport.await(() -> editorFragment(root) == null);
        boolean posted = false;
        for (Store.Story s : StandInServer.store().stories.values()) {
            posted |= s.title.equals("纸船") && writer.userId.equals(s.creatorId);
        }
        assertTrue(posted);
    }

    /** Taps "new story" in the feed and returns the editor's view. */
    private static View open(final RootActivity root) throws Exception {
        // The new-story button in the feed opens the editor as a dialog fragment.
        root.findViewById(R.id.content_root_new_story).performClick();
        AppTestSupport.await(() -> editorFragment(root) != null && editorFragment(root).getView() != null);
        settle();
        return editorFragment(root).getView();
    }

    private static Fragment editorFragment(RootActivity root) {
        Fragment fragment = root.getSupportFragmentManager().findFragmentByTag("post_story_fragment");
        // A fragment still found by tag but no longer added counts as gone, so waits for null end
        // once it has been removed.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    /** A short touch on the view, as the user taps it. */
    private static void tap(RootActivity root, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the top-left corner, and half the width and height is added to
        // aim at the view's centre.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event's time is 50 ms after DOWN at the same point, which makes a short press
        // that the activity receives through normal touch dispatch.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.await(() -> editorFragment(root) != null && editorFragment(root).getView() != null);
        settle();
    }

    /** The editor raises the keyboard on its title 50 ms after it opens. */
    private static void settle() {
        // Idling 100 ms of main-looper time covers the editor's 50 ms delay with room to spare.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String toast() {
        // Reads the label of the custom toast layout. getLatestToast returns the most recent
        // toast, so it fails if none has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_label)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the id against the activity's decor view, which covers every view in its window.
     */
    private static String text(RootActivity root, int id) {
        return text(root.getWindow().getDecorView(), id);
    }
}
