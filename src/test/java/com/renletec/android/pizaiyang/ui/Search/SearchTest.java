package com.renletec.android.pizaiyang.ui.Search;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.NodeActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;
import standin.server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Story and people search, the profile's people search and the node search screen. */
public class SearchTest extends AppTest {

    /**
     * Used for resource lookups and to read started intents through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void search(EditText edit, String query) {
        edit.setText(query);
        // The search action is the trigger the screens listen for; setting the text alone searches
        // nothing.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Returns the given tab fragment's list; it throws if that fragment has not been added, which
     * is why callers await after setup first.
     */
    private static RecyclerView list(SearchStoryAndPeopleActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.search_recyclerview);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    // A finger drags the list at its end, once.
    private static void dragAtTheEnd(RecyclerView list) throws Exception {
        // Scrolling to the last item first makes the drag happen at the end of the list, where the
        // next page loads.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.await(() -> true);
        AppTestSupport.dragUp(list, 200);
        AppTestSupport.await(() -> true);
    }

    // A finger flings the list from its top well past its end, and the list comes to rest.
    private static void fling(RecyclerView list) throws Exception {
        AppTestSupport.await(() -> true);
        AppTestSupport.dragUp(list, 3000);
        // Advancing the main looper three seconds lets the fling run out and any loads it starts
        // finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void addLighthouseNodes(int count) {
        Store store = StandInServer.store();
        synchronized (store) {
            for (int i = 0; i < count; i++) {
                // Each added node sits under n8 of story s1 at level 5, by u2, and contains 灯塔, so
                // count extra hits match that query.
                store.addNode(store.stories.get("s1"), "n8", 5, "远处的灯塔亮了第" + i + "次", "u2");
            }
        }
    }

    // The indicator's left edge as drawn at the given moment of its animation.
    private static float indicatorX(Animation animation, long time) {
        Transformation t = new Transformation();
        // Fills t with the animation's state at that time, with the translation held in its
        // matrix.
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    // The latest start comes first.
    private Intent started(Class<?> type) {
        // Discards starts of other classes; returns null once the recorded starts run out with no
        // match.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void storyHitOpensTheStoryAtItsNodeAndAPersonTheProfile() throws Exception {
        AppTestSupport.logIn("u1");
        SearchStoryAndPeopleActivity activity = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        AppTestSupport.await(() -> true);
        // The query matches a node of story s4, shown under the title 火星来信.
        search(activity.findViewById(R.id.search_content), "别回头");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("火星来信"));
        AppTestSupport.clickText(screen, "信里只有一句话：别回头。");
        // Tapping a hit records both a NodeActivity and a RootActivity start; the node points at
        // parent n30 at level 2.
        Intent node = started(NodeActivity.class);
        Intent root = started(RootActivity.class);
        assertEquals("s4", root.getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals("s4", node.getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals("n30", node.getStringExtra(app.getString(R.string.content_parentId)));
        assertEquals(2, node.getIntExtra(app.getString(R.string.level), -1));

        // Switches to the people tab; chen matches u2's PID chenmo, shown as 陈默.
        AppTestSupport.clickText(screen, "用户");
        search(activity.findViewById(R.id.search_content), "chen");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("陈默"));
        AppTestSupport.clickText(screen, "陈默");
        assertEquals("u2", started(ProfileActivity.class).getStringExtra(app.getString(R.string.login_userId)));
    }

    @Test
    public void storySearchPagesUntilTheServerHasNoMore() throws Exception {
        Store store = StandInServer.store();
        synchronized (store) {
            for (int i = 0; i < 12; i++) {
                store.addNode(store.stories.get("s1"), "n8", 5, "远处的灯塔亮了第" + i + "次", "u2");
            }
        }
        SearchStoryAndPeopleActivity activity = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup().get();
        AppTestSupport.await(() -> true);
        RecyclerView stories = list(activity, SearchStroyFragment.class);
        // A drag on the empty list before any search loads nothing.
        AppTestSupport.dragUp(stories, 200);

        search(activity.findViewById(R.id.search_content), "灯塔");
        // The first page holds 10 of the 12 matches.
        assertEquals(10, stories.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            stories.scrollToPosition(stories.getAdapter().getItemCount() - 1);
            AppTestSupport.await(() -> true);
            AppTestSupport.dragUp(stories, 200);
        }
        // Four drags at the end still give 12, so loading stops once the server has nothing more.
        assertEquals(12, stories.getAdapter().getItemCount());

        // The same search again starts over with the first page.
        search(activity.findViewById(R.id.search_content), "灯塔");
        // Back to 10, not 12 or more, so a repeated search resets the page.
        assertEquals(10, stories.getAdapter().getItemCount());
    }

    @Test
    public void profilePeopleSearchListsSearchedUsersAndSearches() throws Exception {
        AppTestSupport.logIn("u1");
        SearchStoryAndPeopleActivity all = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup().get();
        AppTestSupport.await(() -> true);
        AppTestSupport.clickText(all.getWindow().getDecorView(), "用户");
        search(all.findViewById(R.id.search_content), "陈");
        AppTestSupport.await(() -> AppTestSupport.texts(all.getWindow().getDecorView()).contains("陈默"));
        // Opening a person from search is what makes them appear when SearchPeopleActivity opens.
        AppTestSupport.clickText(all.getWindow().getDecorView(), "陈默");

        SearchPeopleActivity people = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
        View screen = people.getWindow().getDecorView();
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("陈默"));
        search(people.findViewById(R.id.search_user), "zhao");
        // The new query replaces the list, dropping 陈默.
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("赵晴") && !AppTestSupport.texts(screen).contains("陈默"));
        AppTestSupport.clickText(screen, "赵晴");
        assertEquals("u5", started(ProfileActivity.class).getStringExtra(app.getString(R.string.login_userId)));
    }

    @Test
    public void nodeSearchScreenListsHitsAndOpensOne() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        search(activity.findViewById(R.id.search_content), "猫");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("我家的猫每天凌晨三点都会准时出门。"));
        AppTestSupport.clickText(screen, "我家的猫每天凌晨三点都会准时出门。");
        assertEquals("s3", started(RootActivity.class).getStringExtra(app.getString(R.string.content_storyId)));
    }

    @Test
    public void aFlingPastTheEndLoadsOnePage() throws Exception {
        addLighthouseNodes(25);
        SearchActivity nodes = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView hits = nodes.findViewById(R.id.search_recyclerview);
        search(nodes.findViewById(R.id.search_content), "灯塔");
        fling(hits);
        // 25 matches and pages of 10: one fling loads exactly one more page, giving 20, not 25.
        assertEquals(20, hits.getAdapter().getItemCount());

        SearchStoryAndPeopleActivity all = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup().get();
        AppTestSupport.await(() -> true);
        RecyclerView stories = list(all, SearchStroyFragment.class);
        search(all.findViewById(R.id.search_content), "灯塔");
        fling(stories);
        assertEquals(20, stories.getAdapter().getItemCount());
    }

    @Test
    public void aNewNodeSearchStartsOverAtItsFirstPage() throws Exception {
        addLighthouseNodes(25);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView hits = activity.findViewById(R.id.search_recyclerview);
        search(activity.findViewById(R.id.search_content), "猫");
        dragAtTheEnd(hits);
        search(activity.findViewById(R.id.search_content), "灯塔");
        // After a drag on the 猫 results, the new query still starts at page one with 10 hits, and
        // one drag at its end gives 20.
        assertEquals(10, hits.getAdapter().getItemCount());
        dragAtTheEnd(hits);
        assertEquals(20, hits.getAdapter().getItemCount());
    }

    @Test
    public void theIndicatorSlidesToTheTabTapped() throws Exception {
        SearchStoryAndPeopleActivity activity = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup().get();
        AppTestSupport.await(() -> true);
        AppTestSupport.clickText(activity.getWindow().getDecorView(), "用户");
        // The tab tap leaves the slide animation set on the indicator.
        Animation slide = activity.findViewById(R.id.indicator).getAnimation();
        // Zero sizes suffice because the check only reads the translation.
        slide.initialize(0, 0, 0, 0);
        long start = AnimationUtils.currentAnimationTimeMillis();
        // At its start the indicator is still at x≈0, within half a pixel; 200 ms later it has
        // moved right.
        assertEquals(0f, indicatorX(slide, start), 0.5f);
        assertTrue(indicatorX(slide, start + 200) > 0);
    }

    @Test
    public void aPersonShownAgainWhenThePagerRebuildsTheirPageOpens() throws Exception {
        AppTestSupport.logIn("u1");
        SearchStoryAndPeopleActivity activity = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        AppTestSupport.await(() -> true);
        AppTestSupport.clickText(screen, "用户");
        search(activity.findViewById(R.id.search_content), "chen");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("陈默"));
        // The pager drops a page's view when it leaves it and makes it again on the way back.
        Fragment people = activity.getSupportFragmentManager().getFragments().stream()
                .filter(SearchPeopleFragment.class::isInstance).findFirst().get();
        // Detaching and reattaching destroys and rebuilds the people tab's view, as the pager does
        // when the page is left and revisited.
        activity.getSupportFragmentManager().beginTransaction().detach(people).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(people).commitNow();
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("陈默"));
        AppTestSupport.clickText(screen, "陈默");
        assertEquals("u2", started(ProfileActivity.class).getStringExtra(app.getString(R.string.login_userId)));
    }

    @Test
    public void aSearchAfterTheScreenTurnsShowsItsHits() throws Exception {
        ActivityController<SearchStoryAndPeopleActivity> controller = Robolectric.buildActivity(SearchStoryAndPeopleActivity.class).setup();
        AppTestSupport.await(() -> true);
        // recreate() rebuilds the activity as a configuration change such as a turn does; the
        // search must then work on the new instance.
        SearchStoryAndPeopleActivity activity = controller.recreate().get();
        View screen = activity.getWindow().getDecorView();
        AppTestSupport.await(() -> true);
        search(activity.findViewById(R.id.search_content), "猫");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("我家的猫每天凌晨三点都会准时出门。"));
    }
}
