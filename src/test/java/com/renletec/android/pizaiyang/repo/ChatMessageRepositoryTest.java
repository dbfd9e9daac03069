/*
 * Checks ChatMessageRepository against a Room database. runInline is called before each repository
 * is built, and the database class is reset after each test. The single test inserts messages for
 * two rooms and observes one room's LiveData list. It checks ordering, lookup by id, the
 * request-message query, replacement on a repeated id and emptying the table.
 */
package com.renletec.android.pizaiyang.repo;

import com.renletec.android.pizaiyang.RoomTestSupport;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessageDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageRepositoryTest {

    private ChatMessageRepository repo;

    @Before
    public void setUp() {
        RoomTestSupport.runInline();
        repo = new ChatMessageRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Reset after each test so that the next test starts from a fresh database.
        RoomTestSupport.reset(ChatMessageDataBase.class);
    }

    @Test
    public void listsARoomOldestFirstAndFindsItsRequestMessage() {
        repo.insert(message("m1", "r1", 20L, false));
        repo.insert(message("m2", "r1", 10L, true));
        repo.insert(message("m3", "r1", 30L, true));
        repo.insert(message("other", "r2", 5L, true));

        // observe collects every value the LiveData emits, and last gives the newest, so later
        // inserts show up without a new query.
        List<List<ChatMessage>> room = RoomTestSupport.observe(repo.getChatMessages("r1"));
        // Sorted by createdAt ascending: m2 (10), m1 (20), m3 (30). "other" belongs to r2 and is
        // left out.
        assertEquals("m2 m1 m3", ids(RoomTestSupport.last(room)));
        assertEquals("text m1", repo.getChatMessage("m1").getMessage());
        // Both m2 and m3 are requests; m2, with createdAt 10, is the one expected.
        assertEquals("m2", repo.getIsRequestLastChatMessage("r1").getMessageId());

        // The same id m2 again, now not a request. The room list still holds a single m2, so the
        // insert replaces the row.
        repo.insert(message("m2", "r1", 10L, false));
        repo.insert(message("m4", "r1", 40L, false));
        // With m2 no longer a request and m4 never one, m3 is the only request left.
        assertEquals("m3", repo.getIsRequestLastChatMessage("r1").getMessageId());
        assertEquals("m2 m1 m3 m4", ids(RoomTestSupport.last(room)));

        repo.emptyTable();
        assertNull(repo.getChatMessage("m1"));
        // Emptying the table also pushes an empty list to the observed room.
        assertTrue(RoomTestSupport.last(room).isEmpty());
    }

    private static ChatMessage message(String id, String roomId, long createdAt, boolean request) {
        ChatMessage message = new ChatMessage();
        message.setMessageId(id);
        message.setRoomId(roomId);
        message.setMessage("text " + id);
        message.setCreatedAt(createdAt);
        message.setRequest(request);
        return message;
    }

    private static String ids(List<ChatMessage> messages) {
        StringBuilder sb = new StringBuilder();
        for (ChatMessage message : messages) {
            // Joins the ids with single spaces and no leading space, e.g. "m2 m1 m3".
            sb.append(sb.length() == 0 ? "" : " ").append(message.getMessageId());
        }
        return sb.toString();
    }
}
