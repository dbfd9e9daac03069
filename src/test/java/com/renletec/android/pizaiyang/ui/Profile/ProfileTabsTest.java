/*
 * Robolectric tests of ProfileActivity's three list tabs and its ProfileTabsLayout strip, run
 * against data seeded in the server store. Each test logs in, opens a profile with only the userId
 * extra, finds a tab's RecyclerView through the fragment class that hosts it, and waits on adapter
 * item counts, because rows arrive a page at a time. Started activities are drained from
 * Robolectric's queue by started(). Rows are found by the texts they show. Changes made through
 * the UI are checked by reading the store's objects back.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.AiMatchFragment;
import com.renletec.android.pizaiyang.ui.Content.NodeActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.AuthorPost.FragmentPagerFragmentAuthorPostRecyclerView;
import com.renletec.android.pizaiyang.ui.Profile.Follow.FragmentPagerFragmentFollowRecyclerView;
import com.renletec.android.pizaiyang.ui.Profile.Message.FragmentPagerFragmentMessageRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile's tabs: the author's posts, the messages with their read state, the followed stories, and their paging. */
public class ProfileTabsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every write to the store in these tests happens inside synchronized (store).
     */
    private final Store store = StandInServer.store();

    /** One's own profile as the chat screen opens it: the userId extra only. */
    private ProfileActivity openOwn(String userId) throws Exception {
        AppTestSupport.logIn(userId);
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra(app.getString(R.string.login_userId), userId);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /**
     * Returns the list of the first attached fragment of that class, and throws AssertionError
     * when none is attached.
     */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.profile_recycler_view);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * Polls until the adapter, not the laid-out children, reports exactly count items, header rows
     * included.
     */
    private static void awaitRows(final RecyclerView list, final int count) throws Exception {
        AppTestSupport.await(() -> list.getAdapter().getItemCount() == count);
    }

    /** The user drags the list to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // Targets the last adapter position, for example 9 when 10 rows are loaded, which reaches
        // the end of the list and lets it load its next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /**
     * Only children that are currently laid out are searched, so a row scrolled out of view must
     * be brought in before it can be found.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppTestSupport.texts(list));
    }

    /**
     * Popping empties the queue, so a bare started() call throws away every start recorded so far.
     */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // the latest comes first
            intents.add(0, i);
        }
        return intents;
    }

    @Test
    public void ownPostsPageOpenTheirNodeAndEditInPlace() throws Exception {
        synchronized (store) {
            // Adds nine level-2 nodes by u1 under n30 in s4, so u1's posts span more than one
            // page.
            for (int i = 1; i <= 9; i++) {
                store.addNode(store.stories.get("s4"), "n30", 2, "第" + i + "个续写", "u1");
            }
        }
        ProfileActivity profile = openOwn("u1");
        final RecyclerView posts = list(profile, FragmentPagerFragmentAuthorPostRecyclerView.class);
        // The first page holds 10 rows, and one scroll to the end brings the total to 12.
        awaitRows(posts, 10);
        scrollToEnd(posts);
        awaitRows(posts, 12);
        // The second scroll brings the last rows into view, because row() looks only at attached
        // children.
        scrollToEnd(posts);
        AppTestSupport.await(() -> AppTestSupport.texts(posts).contains("列车驶过终点站，却没有停下。"));
        started();

        row(posts, "列车驶过终点站，却没有停下。").performClick();
        List<Intent> opened = started();
        // In start order, the row click first starts RootActivity and then a NodeActivity opened
        // on story s2 at level 2.
        assertEquals(RootActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(NodeActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("s2", opened.get(1).getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals(2, opened.get(1).getIntExtra(app.getString(R.string.level), 0));

        // The edit icon inside the row opens the node editor, tagged post_node_fragment, without
        // leaving the profile.
        row(posts, "列车驶过终点站，却没有停下。").findViewById(R.id.content_editor).performClick();
        // the editor opens and raises the keyboard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment editor = profile.getSupportFragmentManager().findFragmentByTag("post_node_fragment");
        ((TextView) editor.getView().findViewById(R.id.story_text)).setText("列车驶过终点站，一直开进了黑夜。");
        editor.getView().findViewById(R.id.send_message).performClick();
        AppTestSupport.await(() -> AppTestSupport.texts(posts).contains("列车驶过终点站，一直开进了黑夜。"));
        // n11 is the node the row showed, and its text is changed in the store.
        assertEquals("列车驶过终点站，一直开进了黑夜。", store.nodes.get("n11").text);
    }

    @Test
    public void anOwnStoryOpensTheStoryEditorAndItsRowShowsTheNewTitle() throws Exception {
        ProfileActivity profile = openOwn("u5");
        final RecyclerView posts = list(profile, FragmentPagerFragmentAuthorPostRecyclerView.class);
        // the story's root is u5's latest post
        awaitRows(posts, 3);
        // On a story's root the same icon opens the story editor instead, and the title is changed
        // there.
        row(posts, "夏天的约定").findViewById(R.id.content_editor).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment editor = profile.getSupportFragmentManager().findFragmentByTag("post_story_fragment");
        ((TextView) editor.getView().findViewById(R.id.title_text)).setText("十年之约");
        editor.getView().findViewById(R.id.send_message).performClick();
        AppTestSupport.await(() -> AppTestSupport.texts(posts).contains("十年之约"));
        assertEquals("十年之约", store.stories.get("s5").title);
    }

    @Test
    public void messagesShowTheirReadStateAndAreMarkedReadOneOrAll() throws Exception {
        synchronized (store) {
            // Two notifications for u1: a new sentence from u4 on n8 and a like from u3 on n22.
            // With the read-all header the list has 3 rows.
            store.notify("u1", "NEW_SENTENCE", "续写了你的段落", "u4", store.nodes.get("n8"));
            store.notify("u1", "LIKE", "赞了你的段落", "u3", store.nodes.get("n22"));
        }
        ProfileActivity profile = openOwn("u1");
        final RecyclerView messages = list(profile, FragmentPagerFragmentMessageRecyclerView.class);
        awaitRows(messages, 3);
        // The Message tab's red dot shows while any message is unread.
        assertTrue(dot(profile).isShown());
        // An unread like shows ❤️ in its notice field, and that field is empty once the message is
        // read.
        assertEquals("❤️", ((TextView) row(messages, "赞了你的段落").findViewById(R.id.profile_message_notice)).getText().toString());

        row(messages, "赞了你的段落").performClick();
        // Clicking a row marks only that message, index 1 in the store. Index 0 stays unread, so
        // the dot stays.
        AppTestSupport.await(() -> store.messages.get(1).isRead);
        assertFalse(store.messages.get(0).isRead);
        AppTestSupport.await(() -> ((TextView) row(messages, "赞了你的段落").findViewById(R.id.profile_message_notice)).getText().length() == 0);
        assertEquals(RootActivity.class.getName(), started().get(0).getComponent().getClassName());
        assertTrue(dot(profile).isShown());

        // The header's 全部标为已读 marks the remaining message, and the dot hides.
        AppTestSupport.clickText(messages, "全部标为已读");
        AppTestSupport.await(() -> store.messages.get(0).isRead);
        assertFalse(dot(profile).isShown());
        // Position 2 is the new-sentence row, which is scrolled in so row() can find it.
        messages.scrollToPosition(2);
        AppTestSupport.await(() -> ((TextView) row(messages, "续写了你的段落").findViewById(R.id.profile_message_notice)).getText().length() == 0);
    }

    /**
     * Collects every red dot in the strip depth-first. dots.get(1) throws when there are fewer
     * than two.
     */
    private static View dot(ProfileActivity profile) {
        ViewGroup tabs = profile.findViewById(R.id.profile_tabs);
        List<View> dots = new ArrayList<>();
        collect(tabs, R.id.red_dot_image_view, dots);
        // the Message tab's
        return dots.get(1);
    }

    /**
     * Pre-order walk: the parent is checked before its children, and children are visited in index
     * order.
     */
    private static void collect(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    @Test
    public void followAndMatchMessagesOpenTheirPeople() throws Exception {
        synchronized (store) {
            store.notify("u1", "FOLLOW", "关注了你", "u4", null);
            // The match notification also names u2 in its payload, and opening it should show that
            // person.
            store.notify("u1", "AI_MATCH", "通过AI匹配找到了你", "u2", store.nodes.get("n10")).payload.add("u2");
        }
        ProfileActivity profile = openOwn("u1");
        RecyclerView messages = list(profile, FragmentPagerFragmentMessageRecyclerView.class);
        awaitRows(messages, 3);
        row(messages, "王一舟关注了你").performClick();
        Intent follower = started().get(0);
        assertEquals(ProfileActivity.class.getName(), follower.getComponent().getClassName());
        assertEquals("u4", follower.getStringExtra(app.getString(R.string.login_userId)));

        row(messages, "通过AI匹配找到了你").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the fragment transaction run, after which the match dialog can be found
        // under the tag "dialog".
        AiMatchFragment match = (AiMatchFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(AppTestSupport.texts(match.getView()).toString(), AppTestSupport.texts(match.getView()).contains("陈默"));
    }

    @Test
    public void followedStoriesShowTheirUpdatesAndUnfollow() throws Exception {
        ProfileActivity profile = openOwn("u1");
        final RecyclerView stories = list(profile, FragmentPagerFragmentFollowRecyclerView.class);
        awaitRows(stories, 2);
        // 猫的秘密 has 3 levels, 最后一班地铁 2; nothing read yet: level 1
        assertEquals(Arrays.asList("猫的秘密", "2", "上次看到1楼", "已有3楼"), AppTestSupport.texts(row(stories, "猫的秘密")).subList(0, 4));
        assertEquals(Arrays.asList("最后一班地铁", "1", "上次看到1楼", "已有2楼"), AppTestSupport.texts(row(stories, "最后一班地铁")).subList(0, 4));

        final View button = row(stories, "猫的秘密").findViewById(R.id.profile_follow_button);
        // getCreatedFromResId shows which drawable the background was loaded from, the followed
        // icon before the click and the follow icon after it.
        assertEquals(R.drawable.ic_followed_story, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        // The click unfollows on the server, removing u1 from s3's followers. Only then does the
        // row's icon switch.
        AppTestSupport.await(() -> !store.stories.get("s3").followers.contains("u1"));
        AppTestSupport.await(() -> shadowOf(row(stories, "猫的秘密").findViewById(R.id.profile_follow_button).getBackground()).getCreatedFromResId() == R.drawable.ic_follow_story);

        // Even after unfollowing, clicking the row opens the feed on s3.
        row(stories, "猫的秘密").performClick();
        List<Intent> opened = started();
        assertEquals(RootActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals("s3", opened.get(0).getStringExtra(app.getString(R.string.content_storyId)));
    }

    /** Count like messages to u1, and count new stories by u2 that u1 follows. */
    private void addMessagesAndFollowedStories(int count) {
        // Each new story gets an id from store.newId("s") and a level-1 root with an empty parent
        // id, and u1 is added as a follower.
        synchronized (store) {
            for (int i = 1; i <= count; i++) {
                store.notify("u1", "LIKE", "赞了你的段落", "u3", store.nodes.get("n22"));
                Store.Story s = new Store.Story();
                s.storyId = store.newId("s");
                s.title = "故事" + i;
                s.creatorId = "u2";
                store.stories.put(s.storyId, s);
                s.rootId = store.addNode(s, "", 1, "开头" + i, "u2").nodeId;
                s.followers.add("u1");
            }
        }
    }

    @Test
    public void messagesAndFollowedStoriesPageAsTheUserScrolls() throws Exception {
        // Messages: 11 plus the header gives 12, and the first page of 10 plus the header gives
        // 11. Stories: 2 already followed plus 11 gives 13, with 10 on the first page.
        addMessagesAndFollowedStories(11);
        ProfileActivity profile = openOwn("u1");
        RecyclerView messages = list(profile, FragmentPagerFragmentMessageRecyclerView.class);
        RecyclerView stories = list(profile, FragmentPagerFragmentFollowRecyclerView.class);
        // the read-all header and a page of 10
        awaitRows(messages, 11);
        awaitRows(stories, 10);
        scrollToEnd(messages);
        awaitRows(messages, 12);
        scrollToEnd(stories);
        awaitRows(stories, 13);
    }

    @Test
    public void oneDragAtTheEndOfAListLoadsOnePage() throws Exception {
        synchronized (store) {
            // With 22 more nodes u1 has 25 posts. One drag must add exactly one page of 10 to each
            // list, not everything that is left.
            for (int i = 1; i <= 22; i++) {
                store.addNode(store.stories.get("s4"), "n30", 2, "第" + i + "个续写", "u1");
            }
        }
        addMessagesAndFollowedStories(21);
        ProfileActivity profile = openOwn("u1");
        // 25 posts, 21 messages under the read-all header, 23 followed stories: 10 a page
        assertEquals(Arrays.asList(20, 21, 20), Arrays.asList(
                dragAtTheEnd(list(profile, FragmentPagerFragmentAuthorPostRecyclerView.class), 10),
                dragAtTheEnd(list(profile, FragmentPagerFragmentMessageRecyclerView.class), 11),
                dragAtTheEnd(list(profile, FragmentPagerFragmentFollowRecyclerView.class), 10)));
    }

    /** The rows a list shows once a drag at its end has loaded what it loads. */
    private static int dragAtTheEnd(final RecyclerView list, final int shown) throws Exception {
        // Starts from the first page, which shows 10 rows, or 11 when the read-all header is
        // included.
        awaitRows(list, shown);
        list.scrollToPosition(shown - 1);
        AppTestSupport.await(() -> true);
        // Drags upward by 200 at the last shown row, as a user pulling at the end of the list.
        AppTestSupport.dragUp(list, 200);
        AppTestSupport.await(() -> list.getAdapter().getItemCount() > shown);
        // Settling after the first growth lets any further load finish before counting, so a
        // second page would show up in the result.
        AppTestSupport.settle();
        return list.getAdapter().getItemCount();
    }

    @Test
    public void theCurrentTabIsUnderlinedAndEveryTabStaysAntiAliased() throws Exception {
        ProfileActivity profile = openOwn("u1");
        List<View> titles = new ArrayList<>();
        collect(profile.findViewById(R.id.profile_tabs), R.id.text, titles);
        int underlined = 0;
        // Every tab title must be drawn anti-aliased, and exactly one of them, the current tab,
        // must be underlined.
        for (View title : titles) {
            int flags = ((TextView) title).getPaintFlags();
            underlined += (flags & Paint.UNDERLINE_TEXT_FLAG) != 0 ? 1 : 0;
            assertTrue(((TextView) title).getText() + " is drawn anti-aliased", (flags & Paint.ANTI_ALIAS_FLAG) != 0);
        }
        assertEquals(1, underlined);
    }

    /** The profile's tab strip bound again, to a pager of two pages. */
    private static ProfileTabsLayout bindAgain(ProfileActivity profile) {
        // A fresh ViewPager whose adapter only supplies a count and titles. isViewFromObject
        // compares by identity, and no pages are ever created.
        ViewPager pager = new ViewPager(profile);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 gives 第1页 and position 1 gives 第2页.
                return "第" + (position + 1) + "页";
            }
        });
        ProfileTabsLayout tabs = profile.findViewById(R.id.profile_tabs);
        tabs.setViewPager(pager);
        return tabs;
    }

    @Test
    public void aTabStripBoundAgainShowsTheRedDotOnItsOwnTab() throws Exception {
        synchronized (store) {
            store.notify("u1", "LIKE", "赞了你的段落", "u3", store.nodes.get("n22"));
        }
        AppTestSupport.logIn("u1");
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra(app.getString(R.string.login_userId), "u1");
        // The controller is kept so the screen can be paused and resumed after the strip is bound
        // again.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileTabsLayout tabs = bindAgain(screen.get());
        assertEquals(Arrays.asList("第1页", "第2页"), AppTestSupport.texts(tabs));
        // back on the screen, the unread message marks the second tab
        screen.pause().resume();
        // Index 1 is the second tab of the newly bound strip.
        assertTrue("the second tab shows the red dot", dot(screen.get()).isShown());
    }

    @Test
    public void aTabStripBoundAgainNoLongerFollowsTheOldPager() throws Exception {
        ProfileActivity profile = openOwn("u1");
        ProfileTabsLayout tabs = bindAgain(profile);
        ((ViewPager) profile.findViewById(R.id.profile_view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<View> titles = new ArrayList<>();
        collect(tabs, R.id.text, titles);
        // the new strip's first tab is still its current one
        assertTrue((((TextView) titles.get(0)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
    }
}
