/*
 * Tests the chat room list with another member, u2, who acts through the test server: it creates
 * direct rooms, joins story rooms and sends messages. The list rows are checked by their visible
 * texts. openChatListAs opens the list from RootActivity for a logged-in user, awaitRow and
 * rowView find a row by the name it shows first, and open builds the next started activity of a
 * given class. One test stalls the server by holding the store's lock while scrolling, to check
 * that late avatars land in the right rows. u2 is created before every test and leaves after it.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.StoryFixtures;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat list shows the rooms the socket synced, with last messages and unread counts. */
public class ChatListTest extends AppTest {

    private OtherMember chen;

    @Before
    public void setUp() throws Exception {
        chen = new OtherMember("u2");
    }

    @After
    public void tearDown() throws Exception {
        chen.leave();
    }

    @Test
    public void listsSyncedRoomsCountsUnreadOnceAndOpeningARoomClearsIt() throws Exception {
        // The new room's id is read from the reply's data.subscription.roomId.
        String direct = chen.directRoomWith("u1").getJSONObject("data").getJSONObject("subscription").getString("roomId");
        chen.say(direct, "在吗[partying_face]");
        // Joining s1 puts the member in the story's room, which the list shows under the story's
        // title.
        chen.join("s1");
        chen.say("s1", "今晚更新吗");
        final ChatListRoomActivity list = openChatListAs("u1");

        // Each row expects its name, last message and unread count; one message each gives "1".
        awaitRow(list, "陈默", "在吗[partying_face]", "1");
        awaitRow(list, "雨夜的来客", "今晚更新吗", "1");
        // Live, while the list is shown: one message is one more unread.
        chen.say(direct, "看到回我");
        // The second message raises the count from 1 to 2, so each message is counted once.
        awaitRow(list, "陈默", "看到回我", "2");

        // Opens the room, then leaves it with the back button and takes the activity through
        // pause, stop and destroy.
        rowView(list, "陈默").performClick();
        ActivityController<ChatMessageListActivity> room = open(ChatMessageListActivity.class);
        room.get().findViewById(R.id.go_back).performClick();
        room.pause().stop().destroy();
        // Only two texts now: the row shows no unread count once the room has been read, while the
        // story room keeps its 1.
        awaitRow(list, "陈默", "看到回我");
        awaitRow(list, "雨夜的来客", "今晚更新吗", "1");
    }

    @Test
    public void aDirectRoomsIconOpensTheOtherMembersProfile() throws Exception {
        // The room of u2 and u3 is "u2-u3": the login user is its second id.
        chen.directRoomWith("u3");
        // Logged in as u3, the second id of "u2-u3".
        ChatListRoomActivity list = openChatListAs("u3");
        awaitRow(list, "陈默");
        // The icon is clicked, not the row, and its start is read straight from the shadow
        // application.
        rowView(list, "陈默").findViewById(R.id.room_icon).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened is u2's, the member who is not logged in.
        assertEquals("u2", profile.getStringExtra(list.getString(R.string.login_userId)));
    }

    @Test
    public void aLateAvatarStaysOutOfARowThatNowShowsAnotherRoom() throws Exception {
        final Store store = StandInServer.store();
        final Map<String, Store.User> friends = new HashMap<>();
        synchronized (store) {
            for (int i = 1; i <= 10; i++) {
                // ownAvatars expects friend i's avatar to be 10 + i wide, the number passed here,
                // e.g. 13 for friend 3.
                Store.User friend = StoryFixtures.user("好友" + i, 10 + i);
                // Each friend gets a direct room with u1 and a subscription for u1.
                Store.Room room = store.directRoom("u1", friend.userId);
                // newest first: 好友10 is the farthest down the list
                room.createdAt = System.currentTimeMillis() - i * 1000;
                store.subscribe("u1", room);
                friends.put(friend.username, friend);
            }
        }
        ChatListRoomActivity list = openChatListAs("u1");
        final RecyclerView rooms = list.findViewById(R.id.chat_room_list_recyclerview);
        // Waits until the first screenful of rows draws their own avatars before scrolling.
        AppTestSupport.await(() -> rooms.getChildCount() > 0 && ownAvatars(rooms, friends));
        // The server holds its answers while the user scrolls to the end and back: the rows shown
        // for the first time ask for their avatars, and their views go to other rooms' rows.
        synchronized (store) {
            // Scrolls 20 pixels at a time until the list cannot go further down, then back to the
            // top, all while holding the lock.
            while (rooms.canScrollVertically(1)) {
                rooms.scrollBy(0, 20);
            }
            while (rooms.canScrollVertically(-1)) {
                rooms.scrollBy(0, -20);
            }
        }
        final UserRepository users = new UserRepository(RuntimeEnvironment.getApplication());
        // All ten friends must be stored locally before the final check, which shows that the held
        // answers have arrived.
        AppTestSupport.await(() -> friends.values().stream().allMatch(f -> users.get(f.userId) != null));
        // Every row on screen, with its views now reused by other rooms, must still show its own
        // friend's avatar.
        AppTestSupport.await(() -> ownAvatars(rooms, friends));
    }

    /** Whether each friend's row shown draws that friend's avatar (the avatars' widths tell them apart). */
    private static boolean ownAvatars(RecyclerView rooms, Map<String, Store.User> friends) {
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            Object icon = ((ImageView) row.findViewById(R.id.room_icon)).getDrawable();
            // A row without a bitmap, such as one still on a placeholder, gets width 0 and so
            // fails for any friend.
            int width = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap().getWidth() : 0;
            // Rows are matched by their first text, the name; rows whose name is not a friend's
            // are skipped.
            Store.User friend = friends.get(AppTestSupport.texts(row).get(0));
            // substring(2) strips the two-character name prefix, so friend 3 must draw width 13.
            if (friend != null && width != 10 + Integer.parseInt(friend.username.substring(2))) {
                return false;
            }
        }
        return true;
    }

    static ChatListRoomActivity openChatListAs(String userId) throws Exception {
        AppTestSupport.logIn(userId);
        AppTestSupport.prefs().edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.first_login), false).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The list is reached through the root's chat button, so follow picks up the start that
        // the click records.
        root.findViewById(R.id.chat_list_room).performClick();
        return AppTestSupport.follow(ChatListRoomActivity.class);
    }

    /** The next activity the app started, with its controller so that the test can close it. */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> type) {
        // Any starts of other classes are taken off the queue and skipped until one for type
        // appears.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            // No matching start is left in the queue.
            throw new AssertionError("no start of " + type.getSimpleName());
        }
        // setup takes the activity through create, start and resume with the recorded intent.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Waits until the room's row shows exactly these texts: name, last message, unread count if any. */
    static void awaitRow(final ChatListRoomActivity list, final String... texts) throws Exception {
        try {
            // texts[0] doubles as the lookup key, since the name is a row's first text.
            AppTestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    View row = rowView(list, texts[0]);
                    // Exact list equality: an extra unread text or a missing one both keep the
                    // wait going.
                    return row != null && AppTestSupport.texts(row).equals(Arrays.asList(texts));
                }
            });
        } catch (AssertionError e) {
            // If await gives up with an AssertionError, it is replaced with one that lists every
            // visible row's texts next to the expected ones.
            throw new AssertionError("rows " + rows(list) + ", expected " + Arrays.asList(texts));
        }
    }

    static View rowView(ChatListRoomActivity list, String name) {
        RecyclerView rooms = list.findViewById(R.id.chat_room_list_recyclerview);
        // Only attached rows are searched, so a room scrolled out of view gives null.
        for (int i = 0; i < rooms.getChildCount(); i++) {
            List<String> texts = AppTestSupport.texts(rooms.getChildAt(i));
            // Empty rows are skipped before their first text is read.
            if (!texts.isEmpty() && texts.get(0).equals(name)) {
                return rooms.getChildAt(i);
            }
        }
        return null;
    }

    private static List<List<String>> rows(ChatListRoomActivity list) {
        // A snapshot used only for awaitRow's failure message.
        RecyclerView rooms = list.findViewById(R.id.chat_room_list_recyclerview);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < rooms.getChildCount(); i++) {
            rows.add(AppTestSupport.texts(rooms.getChildAt(i)));
        }
        return rows;
    }
}
