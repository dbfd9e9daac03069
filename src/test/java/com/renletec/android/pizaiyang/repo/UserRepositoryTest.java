/*
 * Checks UserRepository on a Room database. Three users are inserted, and u1's profile fields are
 * changed through the single-field update methods and read back. Two users are then marked as
 * search cache entries and the cache list is checked, and finally all rows are deleted.
 */
package com.renletec.android.pizaiyang.repo;

import com.renletec.android.pizaiyang.RoomTestSupport;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.db.User.UserRoomDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    private UserRepository repo;

    @Before
    public void setUp() {
        RoomTestSupport.runInline();
        repo = new UserRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        RoomTestSupport.reset(UserRoomDatabase.class);
    }

    @Test
    public void updatesProfileFieldsAndKeepsTheSearchCache() {
        repo.insert(user("u1", "2019-01-01"));
        repo.insert(user("u2", "2019-03-01"));
        repo.insert(user("u3", "2019-02-01"));

        User u1 = repo.get("u1");
        assertEquals("name u1", u1.getUsername());
        assertEquals(4, u1.getTotalFollowers());
        // The helper never sets the follow flags; they read back as false.
        assertFalse(u1.getIsFollowed());
        assertFalse(u1.getIsFollowedBack());

        repo.updateFollowed(true, "u1");
        repo.updateIsFollowedBack(true, "u1");
        // Updates the name and the image URL together for one user.
        repo.updateUsernameImageUrl("u1", "new name", "new.png");
        repo.updatePid("pid-1", "u1");
        repo.updateSignature("hello", "u1");
        u1 = repo.get("u1");
        assertTrue(u1.getIsFollowed());
        assertTrue(u1.getIsFollowedBack());
        assertEquals("new name", u1.getUsername());
        assertEquals("new.png", u1.getImgUrl());
        assertEquals("pid-1", u1.getPid());
        assertEquals("hello", u1.getSignature());

        // Only u1 and u2 are marked; u3 stays out of the cache.
        repo.updateUserIsSearchCache("u1");
        repo.updateUserIsSearchCache("u2");
        List<User> cache = repo.getSearchUserCache();
        assertEquals(2, cache.size());
        // u2, marked after u1 and with the later updatedAt string, is expected ahead of u1.
        assertEquals("u2", cache.get(0).getUserId());
        assertEquals("u1", cache.get(1).getUserId());

        // Removes every user, so a lookup of u1 then returns null.
        repo.deleteAll();
        assertNull(repo.get("u1"));
    }

    private static User user(String id, String updatedAt) {
        User user = new User();
        user.setUserId(id);
        user.setUsername("name " + id);
        user.setTotalFollowers(4);
        // The three updatedAt values differ so that the cache order can be checked.
        user.setUpdatedAt(updatedAt);
        return user;
    }
}
