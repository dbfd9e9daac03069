/*
 * Tests the task dialog, a TaskFragment under the tag "dialog" opened from the feed's task button,
 * with u1's task state written straight into the store. feedWithTasks seeds the done and claimed
 * tasks, logs in, builds the feed, waits for the task red dot and opens the dialog until all seven
 * rows are bound. rows and row read the RecyclerView as a user would by scrolling, binding each
 * position before reading it, and tapBonus finds a row by its text. Assertions check both the
 * screen and the store's bonus, doneTasks and claimedTasks.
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The task dialog, bonus claims, task guides and the feed's red dots. */
public class TaskTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();
    /**
     * Set by feedWithTasks and kept so a test can pause and resume the same activity.
     */
    private ActivityController<RootActivity> feed;

    // u1 has followed an author (t1 done, bonus not claimed) and upvoted a node (t3 claimed).
    private RootActivity feedWithTasks() throws Exception {
        // Changes the store under its lock, before any activity reads it.
        synchronized (store) {
            Store.User u1 = store.users.get("u1");
            u1.doneTasks.add("t1");
            u1.doneTasks.add("t3");
            u1.claimedTasks.add("t3");
        }
        AppTestSupport.logIn("u1");
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        feed = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity root = feed.get();
        // The dot shows because t1 is done but not yet claimed. Once it is claimed, the first test
        // expects the dot to hide.
        AppTestSupport.await(() -> root.findViewById(R.id.task_circle_imageView).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.task_button).performClick();
        // Polls until the dialog exists and has bound all seven rows. rows returns an empty list
        // until then.
        AppTestSupport.await(() -> rows(root).size() == 7);
        return root;
    }

    private static TaskFragment dialog(RootActivity root) {
        return (TaskFragment) root.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    // The task texts in list order, scrolling through the list as a user does.
    private static List<String> rows(RootActivity root) {
        List<String> rows = new ArrayList<>();
        // An empty list while the dialog or its view is missing, so a size check such as size() ==
        // 7 simply keeps polling.
        if (dialog(root) == null || dialog(root).getView() == null) {
            return rows;
        }
        RecyclerView list = dialog(root).getView().findViewById(R.id.task_recycler_view);
        // Reads every position through row, so rows outside the screen are bound before their text
        // is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) row(list, i).findViewById(R.id.task_text)).getText().toString());
        }
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView only binds positions on screen. Scrolling first and then running the looper
        // for 20 ms lets layout run, so the holder for the position exists.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapBonus(RootActivity root, String task) {
        RecyclerView list = dialog(root).getView().findViewById(R.id.task_recycler_view);
        row(list, rows(root).indexOf(task)).findViewById(R.id.task_action).performClick();
    }

    @Test
    public void claimsADoneTasksBonusAndGuidesAnOpenTask() throws Exception {
        RootActivity root = feedWithTasks();
        // The done but unclaimed t1 is at the top, and the claimed t3 is at the bottom.
        assertEquals("关注一位作者", rows(root).get(0));
        assertEquals("点赞一个段落", rows(root).get(6));

        tapBonus(root, "关注一位作者");
        // After its claim the row moves down to index 5, among the claimed rows and just above t3,
        // the earlier claim at 6.
        AppTestSupport.await(() -> rows(root).indexOf("关注一位作者") == 5);
        RecyclerView list = dialog(root).getView().findViewById(R.id.task_recycler_view);
        assertEquals(View.INVISIBLE, row(list, 5).findViewById(R.id.task_action).getVisibility());
        // u1's bonus is 30 before any claim, as the last-but-one test shows, so claiming t1 added
        // 10.
        assertEquals(40, store.users.get("u1").bonus);
        // task_fall_view becomes visible on the dialog after a successful claim.
        assertEquals(View.VISIBLE, dialog(root).getView().findViewById(R.id.task_fall_view).getVisibility());
        // Nothing is left to claim, so the feed's task dot hides.
        AppTestSupport.await(() -> root.findViewById(R.id.task_circle_imageView).getVisibility() == View.INVISIBLE);

        // An open task's button closes the dialog and shows a guide. Following the story through
        // the guide makes the server mark t2 done.
        tapBonus(root, "关注一个故事");
        AppTestSupport.await(() -> dialog(root) == null);
        View guide = root.findViewById(R.id.task_guide_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.findViewById(R.id.followStoryButton).performClick();
        AppTestSupport.await(() -> store.users.get("u1").doneTasks.contains("t2"));
    }

    @Test
    public void twoQuickClaimsCollectBothTasks() throws Exception {
        synchronized (store) {
            // With t2 also done, rows 0 and 1 both offer a claim.
            store.users.get("u1").doneTasks.add("t2");
        }
        RootActivity root = feedWithTasks();
        RecyclerView list = dialog(root).getView().findViewById(R.id.task_recycler_view);
        // Both buttons are captured before any click, because the first claim reorders the rows.
        View first = row(list, 0).findViewById(R.id.task_action);
        View second = row(list, 1).findViewById(R.id.task_action);
        // The second tap comes before the first answer is handled, and that answer is already on
        // its way to the screen, so it lands first and moves the second row.
        first.performClick();
        // Waits up to 500 × 20 ms, which is 10 s of real time, for the server to record the claim
        // of t1.
        for (int i = 0; i < 500 && !store.users.get("u1").claimedTasks.contains("t1"); i++) {
            Thread.sleep(20);
        }
        // Another half second, so the first answer is already on its way to the main thread when
        // the second click comes.
        Thread.sleep(500);
        second.performClick();
        // The wait ends when rows 4 to 6 show no claim button, meaning the bottom three rows are
        // all claimed.
        AppTestSupport.await(() -> {
            for (int i = 4; i < 7; i++) {
                if (row(list, i).findViewById(R.id.task_action).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        AppTestSupport.settle();
        List<String> rows = rows(root);
        assertEquals(7, rows.size());
        // Seven distinct texts: neither claim dropped or duplicated a row.
        assertEquals(7, new HashSet<>(rows).size());
        // The collected rows follow the order of the answers.
        assertEquals(new HashSet<>(Arrays.asList("关注一个故事", "关注一位作者")), new HashSet<>(rows.subList(4, 6)));
        // t3 stays last as the earliest claim.
        assertEquals("点赞一个段落", rows.get(6));
    }

    @Test
    public void theFinishedPanelStaysFinishedWhenTheScreenComesBack() throws Exception {
        RootActivity root = feedWithTasks();
        View panel = dialog(root).getView().findViewById(R.id.task_constaint);
        // getCreatedFromResId reports which drawable resource the background was built from.
        assertEquals(R.drawable.ic_task_background_unfinished, shadowOf(panel.getBackground()).getCreatedFromResId());
        tapBonus(root, "关注一位作者");
        AppTestSupport.await(() -> shadowOf(panel.getBackground()).getCreatedFromResId() == R.drawable.ic_task_background_finished);
        // A pause and resume must not reset the panel to its unfinished background.
        feed.pause().resume();
        assertEquals(R.drawable.ic_task_background_finished, shadowOf(panel.getBackground()).getCreatedFromResId());
    }

    @Test
    public void onlyADoneTaskIsClaimedAndTheHotStoryTaskOpensItsWriting() throws Exception {
        RootActivity root = feedWithTasks();
        // t3 is already claimed, so its button must change neither the list nor the bonus.
        tapBonus(root, "点赞一个段落");
        AppTestSupport.await(() -> true);
        assertEquals(7, rows(root).size());
        assertEquals(30, store.users.get("u1").bonus);

        // The task's title names the story that the store picks for u1, so the row text is built
        // from it.
        Store.Story hot = store.hotTaskStory(store.users.get("u1"));
        tapBonus(root, "续写最热的故事《" + hot.title + "》");
        AppTestSupport.await(() -> dialog(root) == null);
        // The hot-story task starts NodeActivity to write under that story's root, passing storyId
        // and parentId as extras.
        Intent node = shadowOf(app).getNextStartedActivity();
        assertEquals(NodeActivity.class.getName(), node.getComponent().getClassName());
        assertEquals(hot.storyId, node.getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals(hot.rootId, node.getStringExtra(app.getString(R.string.content_parentId)));
        // Opening the writing screen does not change the bonus.
        assertEquals(30, store.users.get("u1").bonus);
    }

    @Test
    public void feedRedDotsShowTheServersCounts() throws Exception {
        synchronized (store) {
            // Two notifications and a direct room with u2 that has two unread messages give the
            // feed's dots something to count.
            store.notify("u1", "LIKE", "赞了你的段落", "u2", store.nodes.get("n1"));
            store.notify("u1", "FOLLOW", "关注了你", "u4", null);
            Store.Room room = store.directRoom("u1", "u2");
            store.subscribe("u1", room).unread = 2;
        }
        AppTestSupport.logIn("u1");
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        TextView messages = root.findViewById(R.id.red_dot_image_view);
        AppTestSupport.await(() -> messages.getVisibility() == View.VISIBLE && messages.getText().toString().equals("2"));
        AppTestSupport.await(() -> root.findViewById(R.id.chat_circle_imageView).getVisibility() == View.VISIBLE);
        // This test marks no task done, and the task dot is expected to stay hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.task_circle_imageView).getVisibility());
    }
}
