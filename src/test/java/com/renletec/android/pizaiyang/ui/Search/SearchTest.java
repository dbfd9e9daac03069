package com.renletec.android.pizaiyang.ui.Search;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14: story and people search, the profile's people search and the node search screen. */
public class SearchTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void search(EditText edit, String query) {
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView list(SearchStoryAndPeopleActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.search_recyclerview);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    // The latest start comes first.
    private Intent started(Class<?> type) {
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
        search(activity.findViewById(R.id.search_content), "别回头");
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("火星来信"));
        AppTestSupport.clickText(screen, "信里只有一句话：别回头。");
        Intent node = started(NodeActivity.class);
        Intent root = started(RootActivity.class);
        assertEquals("s4", root.getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals("s4", node.getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals("n30", node.getStringExtra(app.getString(R.string.content_parentId)));
        assertEquals(2, node.getIntExtra(app.getString(R.string.level), -1));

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
        assertEquals(10, stories.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            stories.scrollToPosition(stories.getAdapter().getItemCount() - 1);
            AppTestSupport.await(() -> true);
            AppTestSupport.dragUp(stories, 200);
        }
        assertEquals(12, stories.getAdapter().getItemCount());

        // The same search again starts over with the first page.
        search(activity.findViewById(R.id.search_content), "灯塔");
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
        AppTestSupport.clickText(all.getWindow().getDecorView(), "陈默");

        SearchPeopleActivity people = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
        View screen = people.getWindow().getDecorView();
        AppTestSupport.await(() -> AppTestSupport.texts(screen).contains("陈默"));
        search(people.findViewById(R.id.search_user), "zhao");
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
}
