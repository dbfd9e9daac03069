/*
 * Checks SubscriptionRepository on a Room database with three subscriptions: two for u1 and one
 * for u2. Two LiveData queries for u1 are observed, the total unread count and the room list. Each
 * later update or delete is checked through their latest values and through direct lookups. The
 * helper stores each room with user ids [userId, u9] and u9 muted.
 */
package com.renletec.android.pizaiyang.repo;

import com.renletec.android.pizaiyang.RoomTestSupport;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.db.Subscription.SubscriptionRoomDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionRepositoryTest {

    private SubscriptionRepository repo;

    @Before
    public void setUp() {
        RoomTestSupport.runInline();
        repo = new SubscriptionRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        RoomTestSupport.reset(SubscriptionRoomDatabase.class);
    }

    @Test
    public void sumsUnreadPerUserAndFollowsUpdates() {
        repo.insert(subscription("u1", "r1", 2, 100L));
        repo.insert(subscription("u1", "r2", 3, 300L));
        repo.insert(subscription("u2", "r3", 10, 200L));

        List<Integer> unread = RoomTestSupport.observe(repo.getChatMessageUnreadLiveData("u1"));
        List<List<Subscription>> rooms = RoomTestSupport.observe(repo.getSubscriptions("u1"));
        // u1's unread count is 2 (r1) + 3 (r2) = 5; u2's 10 is not counted.
        assertEquals(Integer.valueOf(5), RoomTestSupport.last(unread));
        // A user with no rows gives 0, not null.
        assertEquals(Integer.valueOf(0), repo.getChatMessageUnreadNum("nobody"));
        List<Subscription> list = RoomTestSupport.last(rooms);
        assertEquals(2, list.size());
        // Ordered by lastChatMessageAt, newest first: r2 (300) before r1 (100).
        assertEquals("r2", list.get(0).getRoomId());
        assertEquals("r1", list.get(1).getRoomId());

        Subscription r1 = repo.getSubscription("u1", "r1");
        // The list fields read back equal to the stored lists.
        assertEquals(Arrays.asList("u1", "u9"), r1.userIds);
        assertEquals(Arrays.asList("u9"), r1.mutedUserIds);
        assertEquals("room r1", r1.getName());

        repo.updateUnreadNum("u1", "r1", 0);
        // Zeroing r1 leaves 0 + 3 = 3, in the observed LiveData and in the direct query alike.
        assertEquals(Integer.valueOf(3), RoomTestSupport.last(unread));
        assertEquals(Integer.valueOf(3), repo.getChatMessageUnreadNum("u1"));

        // Sets greeting1 to 1 and greeting2 to 2 on u1's r1 only.
        repo.updateGreetingdNum("u1", "r1", 1, 2);
        repo.updateIsSubscribed("u1", "r1", false);
        r1 = repo.getSubscription("u1", "r1");
        assertEquals(1, r1.getGreeting1());
        assertEquals(2, r1.getGreeting2());
        assertFalse(r1.isSubscribed());

        // Deleted by room id alone. Afterwards u1 has only r1, with 0 unread, so the list holds
        // one room and the total is 0.
        repo.delete("r2");
        assertNull(repo.getSubscription("u1", "r2"));
        assertEquals(1, RoomTestSupport.last(rooms).size());
        assertEquals(Integer.valueOf(0), RoomTestSupport.last(unread));
    }

    private static Subscription subscription(String userId, String roomId, int unread, long lastAt) {
        Subscription s = new Subscription();
        s.setUserId(userId);
        s.setRoomId(roomId);
        s.setName("room " + roomId);
        s.setUnread(unread);
        s.setSubscribed(true);
        s.setLastChatMessageAt(lastAt);
        s.setUserIds(Arrays.asList(userId, "u9"));
        s.setMutedUserIds(Arrays.asList("u9"));
        return s;
    }
}
