/*
 * Checks NodeRepository on a Room database by inserting a small tree for story s1 plus a lone node
 * of story s2. It covers lookup by id, the order of children, the deepest level and node, vote
 * updates and the per-story follow flag, then empties the table. The node helper fixes createdAt
 * at 1500 and leaves the follow flag unset.
 */
package com.renletec.android.pizaiyang.repo;

import com.renletec.android.pizaiyang.RoomTestSupport;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Node.NodeRoomDatabase;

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
public class NodeRepositoryTest {

    private NodeRepository repo;

    @Before
    public void setUp() {
        RoomTestSupport.runInline();
        repo = new NodeRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        RoomTestSupport.reset(NodeRoomDatabase.class);
    }

    @Test
    public void storesTheTreeAndUpdatesVotesAndFollowFlags() {
        // The tree: root (level 0) has children a and b (level 1), and b has child c (level 2).
        // "other" is in s2.
        repo.insert(node("root", "s1", null, 0, 3));
        repo.insert(node("a", "s1", "root", 1, 1));
        repo.insert(node("b", "s1", "root", 1, 5));
        repo.insert(node("c", "s1", "b", 2, 0));
        repo.insert(node("other", "s2", null, 0, 0));

        Node b = repo.get("b");
        assertEquals("text of b", b.getText());
        assertEquals("root", b.getParentId());
        assertEquals(1500L, b.getCreatedAt());
        // The helper never sets the follow flag, so it reads back as null rather than false.
        assertNull(b.getIsFollowingStory());

        List<Node> children = repo.loadNewNodes("root");
        assertEquals(2, children.size());
        // Root's children come out by upvotes, highest first: b (5) before a (1).
        assertEquals("b", children.get(0).getNodeId());
        assertEquals("a", children.get(1).getNodeId());

        // The deepest level comes back as a String, "2" from node c; an unknown story gives null.
        assertEquals("2", repo.getDeepestLevel("s1"));
        assertEquals("c", repo.getDeepestNode("s1").getNodeId());
        assertNull(repo.getDeepestLevel("none"));

        repo.updateUpvoteStatus("a", true);
        repo.updateUpvoteNumber("a", 7);
        // The follow flag is set by story id for every node of s1, both a and c, while the s2 node
        // keeps null.
        repo.updateIsFollowingStory(true, "s1");
        Node a = repo.get("a");
        assertTrue(a.isUpvoted());
        assertEquals(7, a.getUpvotes());
        assertEquals(Boolean.TRUE, a.getIsFollowingStory());
        assertEquals(Boolean.TRUE, repo.get("c").getIsFollowingStory());
        assertNull(repo.get("other").getIsFollowingStory());

        repo.emptyTable();
        assertNull(repo.get("a"));
    }

    private static Node node(String id, String storyId, String parentId, int level, int upvotes) {
        Node node = new Node();
        node.setNodeId(id);
        node.setStoryId(storyId);
        node.setParentId(parentId);
        node.setText("text of " + id);
        node.setLevel(level);
        node.setUpvotes(upvotes);
        // A fixed timestamp, so the round-trip check can compare against 1500.
        node.setCreatedAt(1500L);
        return node;
    }
}
