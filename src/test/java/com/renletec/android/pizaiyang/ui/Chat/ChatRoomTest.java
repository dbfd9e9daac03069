/*
 * Exercises the chat room screen against a live socket. A user opens a room through the chat list
 * while a second device for u2 talks, blocks, or is acted on from its own socket. The tests check
 * what the message list, input box, send button and mute icon show, and what the server's store
 * records. A fresh u2 device is made for each test and closed after it. The static helpers roomId,
 * openRoom, type, awaitShown and awaitSendButton are package-visible and reused by the member
 * tests.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat room loads its history, sends over the socket and shows what arrives, blocked or not. */
public class ChatRoomTest extends AppTest {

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
    public void loadsHistorySendsWithEmojiAndShowsWhatTheOtherMemberSays() throws Exception {
        // The new room's id is read from the create ack so u2 can post before the app opens the
        // room.
        String room = roomId(chen.directRoomWith("u1"));
        chen.say(room, "在吗");
        chen.say(room, "有件事问你");
        final ChatMessageListActivity chat = openRoom("u1", "陈默");
        // Messages posted before the room opened must appear once it loads its history.
        awaitShown(chat, "在吗", "有件事问你");

        // Text is typed first, then the first emoji key is appended, so the sent message is the
        // text followed by a bracketed token, which is what u2's device must receive.
        type(chat, "好的");
        chat.findViewById(R.id.emoji_more).performClick();
        final RecyclerView emojis = chat.findViewById(R.id.emoji_keyboard);
        // The emoji keyboard fills after the tap, so its first key is tapped only once the
        // keyboard has children.
        AppTestSupport.await(() -> emojis.getChildCount() > 0);
        emojis.getChildAt(0).performClick();
        chat.findViewById(R.id.send_message).performClick();
        AppTestSupport.await(() -> chen.got("message", "好的[partying_face]").size() == 1);
        awaitShown(chat, "好的[partying_face]");

        chen.say(room, "收到");
        // A reply that arrives while the room is open is shown after the sent message.
        awaitShown(chat, "好的[partying_face]", "收到");
    }

    @Test
    public void aNewMessageOfTheSameSenderGoesInBelowTheShownOne() throws Exception {
        String room = roomId(chen.directRoomWith("u1"));
        chen.say(room, "在吗");
        ChatMessageListActivity chat = openRoom("u1", "陈默");
        awaitShown(chat, "在吗");
        // Settling before the observer is registered keeps the first load's inserts out of the
        // record.
        AppTestSupport.settle();
        final List<Integer> inserted = new ArrayList<>();
        RecyclerView messages = chat.findViewById(R.id.reyclerview_message_list);
        messages.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        chen.say(room, "有件事问你");
        awaitShown(chat, "在吗", "有件事问你");
        AppTestSupport.settle();
        // A single insert at position 1 means the second message went in as a new row below the
        // first one.
        assertEquals(Arrays.asList(1), inserted);
    }

    @Test
    public void aBackspaceAfterAnEmojiTokenRemovesTheWholeToken() throws Exception {
        chen.directRoomWith("u1");
        ChatMessageListActivity chat = openRoom("u1", "陈默");
        // typed by hand, the token has no image span that the key listener would remove at once
        type(chat, "好的[partying_face]");
        EditText input = chat.findViewById(R.id.edittext_chatbox);
        // One delete key press, with the cursor after the token as type leaves it, must drop the
        // whole bracketed token and keep the text before it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("好的", input.getText().toString());
    }

    @Test
    public void aMemberBlockedByTheOtherCannotSend() throws Exception {
        String room = roomId(chen.directRoomWith("u1"));
        ChatMessageListActivity chat = openRoom("u1", "陈默");
        // u2 blocks u1 from its own socket; the app learns this from the push and shows the
        // disabled send drawable.
        chen.emit("blacklist-user", new JSONObject().put("userId", "u2").put("targetId", "u1"));
        awaitSendButton(chat, R.drawable.ic_send_disabled);

        type(chat, "为什么");
        chat.findViewById(R.id.send_message).performClick();
        assertEquals("对方已拒收", ShadowToast.getTextOfLatestToast());
        // The send shows the refusal toast, and the room's history on the server stays empty, so
        // nothing was sent.
        assertTrue(StandInServer.store().rooms.get(room).history.isEmpty());
    }

    @Test
    public void aMemberTheAdminRemovedCannotSendInTheStoryRoom() throws Exception {
        chen.join("s1");
        ChatMessageListActivity chat = openRoom("u2", "雨夜的来客");
        // A u1 device acts as admin and watches for messages; it is closed in finally because
        // tearDown only closes u2.
        OtherMember lin = new OtherMember("u1");
        try {
            // u1 wrote the story, so it is the room's admin.
            lin.emit("delete-user-from-room", new JSONObject().put("roomId", "s1").put("userId", "u2"));
            awaitSendButton(chat, R.drawable.ic_send_disabled);
            type(chat, "我还在");
            chat.findViewById(R.id.send_message).performClick();
            assertEquals("你已被移除此群聊", ShadowToast.getTextOfLatestToast());
            // u1's device got no message, so the refused send never reached the room.
            assertTrue(lin.got("message").isEmpty());
        } finally {
            lin.leave();
        }
    }

    @Test
    public void muteTogglesOnTheServerAndTheIcon() throws Exception {
        final String room = roomId(chen.directRoomWith("u1"));
        final ChatMessageListActivity chat = openRoom("u1", "陈默");
        // Each tap flips mute, and after each one the toast, the icon's drawable and the server's
        // muted list must all agree.
        chat.findViewById(R.id.room_muted).performClick();
        AppTestSupport.await(() -> "已开启消息免打扰".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_muted, shadowOf(chat.findViewById(R.id.room_muted).getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList("u1"), StandInServer.store().rooms.get(room).mutedUserIds);

        chat.findViewById(R.id.room_muted).performClick();
        AppTestSupport.await(() -> "已关闭消息免打扰".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_not_muted, shadowOf(chat.findViewById(R.id.room_muted).getBackground()).getCreatedFromResId());
        assertTrue(StandInServer.store().rooms.get(room).mutedUserIds.isEmpty());
    }

    /**
     * Create-room acks nest the id under data.subscription.roomId; getJSONObject throws if either
     * level is absent.
     */
    static String roomId(JSONObject ack) throws Exception {
        return ack.getJSONObject("data").getJSONObject("subscription").getString("roomId");
    }

    /** Logs in, opens the chat list from the feed and taps the room's row. */
    static ChatMessageListActivity openRoom(String userId, String roomName) throws Exception {
        ChatListRoomActivity list = ChatListTest.openChatListAs(userId);
        // The row appears only after the list loads, so the test waits for it before tapping.
        AppTestSupport.await(() -> ChatListTest.rowView(list, roomName) != null);
        ChatListTest.rowView(list, roomName).performClick();
        return ChatListTest.open(ChatMessageListActivity.class).get();
    }

    /** Text typed into the input box: the cursor ends after it. */
    static void type(ChatMessageListActivity chat, String text) {
        EditText input = chat.findViewById(R.id.edittext_chatbox);
        input.setText(text);
        // The cursor is moved to the end so key events such as delete act after the typed text.
        input.setSelection(text.length());
    }

    static void awaitShown(final ChatMessageListActivity chat, final String... messages) throws Exception {
        final RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        try {
            AppTestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    // containsAll checks presence only, not order or count, so extra rows do not
                    // fail the wait.
                    return AppTestSupport.texts(list).containsAll(Arrays.asList(messages));
                }
            });
        } catch (AssertionError e) {
            // Replaces the timeout error with one showing the texts actually on screen.
            throw new AssertionError("shown " + AppTestSupport.texts(list) + ", expected " + Arrays.asList(messages));
        }
    }

    static void awaitSendButton(final ChatMessageListActivity chat, final int drawable) throws Exception {
        // The button's state is read from the resource id its background drawable was created
        // from, as recorded by Robolectric's shadow.
        AppTestSupport.await(() -> shadowOf(chat.findViewById(R.id.send_message).getBackground()).getCreatedFromResId() == drawable);
    }
}
