/*
 * Drives RootActivity under Robolectric against the StandInServer store and checks the feed by
 * matching the text on screen to the stories in the store. shownStory links the two: it scans
 * every stored story and returns the one whose title, root text, creator name and popularity all
 * equal the feed's text views, so the tests can compare store objects by identity. Loading is
 * asynchronous, so each click is followed by an AppTestSupport.await poll until the views reach
 * the expected state. setUp stores the first-login preference before either test builds an
 * activity.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.StoryFixtures;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The story feed browses the server's weighted stories and opens one story by id. */
public class StoryFeedTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test builds its activity, so the preference is already stored when
        // RootActivity is created.
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
    }

    @Test
    public void browsesLeftAndRightAndFetchesMoreAtEitherEnd() throws Exception {
        // Fifteen stories, five a page: each fetch at an end brings stories not shown yet.
        Store.User writer = StoryFixtures.user("写手", 0);
        // The index makes each title and root text unique, so shownStory can tell the new stories
        // apart.
        for (int i = 0; i < 10; i++) {
            StoryFixtures.story(writer, "新故事" + i, "新故事的开头" + i);
        }
        final RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Both conditions are needed: the first story can appear before the arrows are set. At the
        // first story of the loaded page only the right arrow should show, which the next
        // assertion checks.
        AppTestSupport.await(() -> shownStory(root) != null && visible(root, R.id.right_arrow_image_view));
        assertFalse(visible(root, R.id.left_arrow_image_view));
        // Collects story ids shown so far; a later seen.add that returns true proves a fetch
        // brought a story not shown before.
        Set<String> seen = new HashSet<>();
        // Kept as a reference because shownStory returns the store's own objects, so later checks
        // can use == instead of comparing text.
        Store.Story first = shownStory(root);
        seen.add(first.storyId);

        click(root, R.id.right_arrow_image_view);
        seen.add(awaitOtherThan(root, first).storyId);
        click(root, R.id.left_arrow_image_view);
        // Back on the first story, the left arrow hides again, which marks the left end of what is
        // loaded.
        AppTestSupport.await(() -> shownStory(root) == first && !visible(root, R.id.left_arrow_image_view));

        // At the left end the next swipe fetches more, which land on the left.
        readAWhile();
        // performClick fires even though the left arrow is hidden, and at the left end it starts a
        // fetch. The arrow coming back while the first story is still shown means the new stories
        // were placed to its left.
        click(root, R.id.left_arrow_image_view);
        AppTestSupport.await(() -> visible(root, R.id.left_arrow_image_view));
        assertEquals(first, shownStory(root));
        // Moving left now must reach a story that was never shown, so seen.add has to return true.
        click(root, R.id.left_arrow_image_view);
        assertTrue(seen.add(awaitOtherThan(root, first).storyId));

        // The same at the right end.
        root.findViewById(R.id.right_arrow_image_view).performLongClick();
        // The long click before this is expected to jump to the last loaded story, where the right
        // arrow hides.
        AppTestSupport.await(() -> !visible(root, R.id.right_arrow_image_view));
        // Captured by reference, as first was, so the wait below can tell when a different story
        // replaces it.
        final Store.Story last = shownStory(root);
        // The same end-of-list fetch as on the left: the hidden arrow's click brings more stories,
        // and the arrow becomes visible again.
        click(root, R.id.right_arrow_image_view);
        AppTestSupport.await(() -> visible(root, R.id.right_arrow_image_view));
        click(root, R.id.right_arrow_image_view);
        assertTrue(seen.add(awaitOtherThan(root, last).storyId));
    }

    @Test
    public void opensOneStoryByIdWithItsAvatarsAndIcons() throws Exception {
        // The 9 passed here is matched below by avatarWidth(...) == 9, which shows that the
        // writer's avatar bitmap has been loaded and displayed.
        Store.User writer = StoryFixtures.user("画家", 9);
        Store.User reader = StoryFixtures.user("读者", 0);
        Store.Story story = StoryFixtures.story(writer, "灯塔", "灯塔的光每晚十点熄灭。");
        // Written straight into the store: the reader follows the story, upvotes its root and
        // follows the writer. The page must reflect all three on its first load.
        StandInServer.store().stories.get(story.storyId).followers.add(reader.userId);
        StoryFixtures.root(story).upvoters.put(reader.userId, 0L);
        StandInServer.store().follow(reader.userId, writer.userId, true);
        // Logged in as the reader so the page shows the reader's own like and follow state.
        AppTestSupport.logIn(reader.userId);

        // With content_storyId in the intent the feed shows only this story. The assertions at the
        // end check that browsing is switched off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.content_storyId), story.storyId);
        final RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        // Compares against the store's current object for this id, which is what shownStory
        // returns, rather than the reference the fixture returned.
        AppTestSupport.await(() -> shownStory(root) == StandInServer.store().stories.get(story.storyId)
                && avatarWidth(root, R.id.content_profile_image) == 9);

        // One upvote, the reader's, added to the root above.
        assertEquals("1", text(root, R.id.content_like_upvotes));
        assertTrue(StoryFixtures.shows(root.findViewById(R.id.content_like_icon), R.drawable.ic_liked));
        assertTrue(StoryFixtures.shows(root.findViewById(R.id.content_following_story), R.drawable.ic_followed_story));
        // Hidden because the reader already follows the writer in the store.
        assertFalse(visible(root, R.id.content_following_button));
        assertTrue(StoryFixtures.shows(root.findViewById(R.id.content_user_image), R.drawable.ic_default_profile));
        // One story only: no browsing, a way back instead of the search.
        assertTrue(visible(root, R.id.content_finish));
        assertFalse(visible(root, R.id.content_search_icon));
        assertFalse(visible(root, R.id.left_arrow_image_view));
        assertFalse(visible(root, R.id.right_arrow_image_view));
    }

    /** The story whose title, root text, author and popularity the feed shows, or null. */
    private static Store.Story shownStory(RootActivity root) {
        // The whole scan runs under the store's lock, the same lock the tests take when they
        // change its maps. It returns the first story that matches, or null while the feed is
        // still loading.
        Store store = StandInServer.store();
        synchronized (store) {
            for (Store.Story story : store.stories.values()) {
                // All four fields must match, so a half-updated screen, for example a new title
                // above an old text, is not taken for a story.
                if (text(root, R.id.content_title_text).equals(story.title)
                        && text(root, R.id.content_content_text).equals(store.nodes.get(story.rootId).text)
                        && text(root, R.id.content_creator_username).equals(store.users.get(story.creatorId).username)
                        && text(root, R.id.content_popularity_text).equals(String.valueOf(store.popularity(story)))) {
                    return story;
                }
            }
            return null;
        }
    }

    /** Waits until the feed shows a whole story other than the given one, and returns it. */
    private static Store.Story awaitOtherThan(final RootActivity root, final Store.Story story) throws Exception {
        // The null check covers the moments when the views are changing and match no story.
        AppTestSupport.await(() -> shownStory(root) != null && shownStory(root) != story);
        // Reads again after the wait, so it relies on the screen not changing between the wait and
        // this call.
        return shownStory(root);
    }

    private static int avatarWidth(RootActivity root, int id) {
        Object drawable = ((ImageView) root.findViewById(id)).getDrawable();
        // Returns 0 when there is no drawable or the drawable is not a BitmapDrawable, so the
        // await above keeps polling until the real bitmap is set.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    private static String text(RootActivity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean visible(RootActivity root, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read as hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(RootActivity root, int id) {
        root.findViewById(id).performClick();
    }

    /** The feed orders a fetch on the left by the second it arrived plus the place in its batch of five. */
    private static void readAWhile() throws InterruptedException {
        // A real sleep on the wall clock, not looper time, so the next fetch on the left arrives
        // in a later second than the first batch.
        Thread.sleep(5000);
    }
}
