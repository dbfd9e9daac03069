/*
 * Drives the app's push handling the way a user's tap does: each test sends the push service's
 * notification-opened broadcast, or builds the popup activity with the same extras, then idles the
 * main looper and checks which activities were started or which dialog was shown. tap builds the
 * broadcast with extraMap, next pops started intents off the shadow application, and onTop sets
 * the task list the activity manager reports. setUp logs in as u1 before every test, so every push
 * is handled for a logged-in user.
 */
package com.renletec.android.pizaiyang.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Chat.ChatListRoomActivity;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Chat.OtherMember;
import com.renletec.android.pizaiyang.ui.Content.NodeActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Content.TaskFragment;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapped push, as the push service delivers it to the receiver, opens what it names. */
public class PushTest extends AppTest {

    /**
     * The Robolectric application; its shadow records every started activity, and its string
     * resources supply the extra keys.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Logged in first because a node push is expected to carry the login user id u1 into the
        // node screen.
        AppTestSupport.logIn("u1");
    }

    @Test
    public void aNodePushOpensTheStoryAndOnItTheNodesLevel() throws Exception {
        // The level travels as the string "3" in the payload, and the node screen is expected to
        // receive it as the int 3 (-1 would mean the extra is missing).
        tap("NODE", new JSONObject().put("node", new JSONObject().put("storyId", "s1").put("parentId", "n2").put("level", "3")));
        // The last started comes first: the node's screen over the story's.
        Intent node = next();
        assertEquals(NodeActivity.class.getName(), node.getComponent().getClassName());
        Intent root = next();
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        assertEquals("s1", root.getStringExtra(app.getString(R.string.content_storyId)));
        assertEquals("n2", node.getStringExtra(app.getString(R.string.content_parentId)));
        assertEquals(3, node.getIntExtra(app.getString(R.string.level), -1));
        assertEquals("u1", node.getStringExtra(app.getString(R.string.login_userId)));
    }

    @Test
    public void aProfilePushOpensThatUsersProfile() throws Exception {
        tap("PROFILE", new JSONObject().put("userId", "u2"));
        Intent profile = next();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra(app.getString(R.string.login_userId)));
    }

    @Test
    public void aMessagePushOpensTheRoomEvenBeforeTheSocketSyncedInThisProcess() throws Exception {
        // A room synced in an earlier run: the subscription table keeps it, the process starts anew.
        OtherMember chen = new OtherMember("u2");
        // The room is created and the member leaves before the app opens, so the room can reach
        // the app only through the chat list's sync.
        chen.directRoomWith("u1");
        chen.leave();
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        Robolectric.buildActivity(RootActivity.class).setup().get().findViewById(R.id.chat_list_room).performClick();
        ChatListRoomActivity list = AppTestSupport.follow(ChatListRoomActivity.class);
        // The member's name in the list shows that the room has been synced and stored.
        AppTestSupport.await(() -> AppTestSupport.texts(list.getWindow().getDecorView()).contains("陈默"));
        // Setting ChatUtil's static instance field to null by reflection drops the in-memory chat
        // state, as if the process had restarted, while the stored subscription stays.
        Field instance = ChatUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drains the started-activity queue so that follow below sees only what the tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        tap("MESSAGE", new JSONObject().put("roomId", "u1-u2"));
        ChatMessageListActivity chat = AppTestSupport.follow(ChatMessageListActivity.class);
        // The title is expected to be the member's name right after the tap, with no wait for a
        // new sync.
        assertEquals("陈默", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
    }

    @Test
    public void aSystemNoticeOpensWhatItNamesThroughThePopup() throws Exception {
        // The popup gets the same title, summary and extraMap extras as the broadcast, and is
        // expected to start the named screen and finish itself.
        ThirdPushPopupActivity popup = Robolectric.buildActivity(ThirdPushPopupActivity.class, new Intent(app, ThirdPushPopupActivity.class)
                .putExtra("title", "皮在痒").putExtra("summary", "你有新的通知")
                .putExtra("extraMap", extraMap("PROFILE", new JSONObject().put("userId", "u2")))).setup().get();
        Intent profile = next();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra(app.getString(R.string.login_userId)));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aTaskPushOpensTheTaskDialogOfTheScreenOnTop() throws Exception {
        AppTestSupport.prefs().edit().putBoolean(app.getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class, new Intent(app, RootActivity.class)
                .putExtra(app.getString(R.string.content_storyId), "s1")).setup().get();
        // Waiting for story s1's title shows that RootActivity has loaded before the arrow is
        // clicked.
        AppTestSupport.await(() -> "雨夜的来客".equals(((TextView) root.findViewById(R.id.content_title_text)).getText().toString()));
        root.findViewById(R.id.down_arrow_image_view).performClick();
        NodeActivity tree = AppTestSupport.follow(NodeActivity.class);

        // With the node screen reported on top, the task dialog has to open there and not on the
        // story screen underneath.
        onTop(tree);
        // Empty content: a NODE_TASK push needs only its type.
        tap("NODE_TASK", new JSONObject());
        assertTrue(tree.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TaskFragment);
        assertNull(root.getSupportFragmentManager().findFragmentByTag("dialog"));

        // The same push after the top changes: the dialog follows whichever activity the task list
        // names.
        onTop(root);
        tap("NODE_TASK", new JSONObject());
        assertTrue(root.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TaskFragment);
    }

    /** The running task the device reports: the app's own, with the activity on top. */
    private void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        // Replaces the shadow activity manager's task list with this single task, so any activity
        // set before is no longer on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The push service's broadcast for a notification the user tapped. */
    private void tap(String type, JSONObject content) throws Exception {
        // setPackage limits delivery to this app's receivers, and the type extra is
        // clicked_no_action, as for a plain tap.
        app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("type", "clicked_no_action").putExtra("title", "皮在痒").putExtra("summary", "你有新的通知")
                .putExtra("extraMap", extraMap(type, content)));
        // Idling runs the receiver and any activity starts it posts, so the assertions see the
        // push fully handled.
        shadowOf(getMainLooper()).idle();
    }

    private static String extraMap(String type, JSONObject content) throws Exception {
        // The content is nested as a JSON string, not an object. For example, PROFILE with
        // {"userId":"u2"} gives {"type":"PROFILE","content":"{\"userId\":\"u2\"}"}.
        return new JSONObject().put("type", type).put("content", content.toString()).toString();
    }

    private Intent next() {
        // Returns null once every recorded start has been taken.
        return shadowOf(app).getNextStartedActivity();
    }

}
