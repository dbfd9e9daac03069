/*
 * Checks StoryRepository on a Room database. Stories are inserted with different order values and
 * read back as a list and by id. The follow flag is read, updated and looked up for a missing
 * story, and then the table is emptied.
 */
package com.renletec.android.pizaiyang.repo;

import com.renletec.android.pizaiyang.RoomTestSupport;
import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.db.Story.StoryRoomDatabase;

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
public class StoryRepositoryTest {

    private StoryRepository repo;

    @Before
    public void setUp() {
        RoomTestSupport.runInline();
        repo = new StoryRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        RoomTestSupport.reset(StoryRoomDatabase.class);
    }

    @Test
    public void ordersStoriesByFetchSideAndUpdatesTheFollowFlag() {
        // Inserted out of the expected order, so the query's sort, not the insert order, decides
        // the list.
        repo.insert(story("right", -1001L));
        repo.insert(story("single", 0L));
        repo.insert(story("left", 1001L));

        List<Story> stories = repo.loadNewStories();
        assertEquals(3, stories.size());
        // Sorted by storyOrder descending: left (1001), single (0), right (-1001).
        assertEquals("left", stories.get(0).getStoryId());
        assertEquals("single", stories.get(1).getStoryId());
        assertEquals("right", stories.get(2).getStoryId());

        Story left = repo.get("left");
        assertEquals("title of left", left.getTitle());
        assertEquals(12, left.getMaxLength());
        assertEquals("hot", left.getPopularity());

        // Returned as a Boolean: FALSE as the helper stored it, and null for a story id not in the
        // table.
        assertEquals(Boolean.FALSE, repo.getIsFollowingStory("left"));
        repo.updateIsFollowingStory(true, "left");
        assertTrue(repo.getIsFollowingStory("left"));
        assertNull(repo.getIsFollowingStory("none"));

        repo.emptyTable();
        assertTrue(repo.loadNewStories().isEmpty());
    }

    private static Story story(String id, long order) {
        Story story = new Story();
        story.setStoryId(id);
        story.setRootId("root of " + id);
        story.setTitle("title of " + id);
        story.setMaxLength(12);
        story.setPopularity("hot");
        story.setStoryOrder(order);
        // Set explicitly so that the flag starts as FALSE instead of null.
        story.setIsFollowingStory(false);
        return story;
    }
}
