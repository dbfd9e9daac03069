// Stand-in for the app backend's database: the in-memory state behind the stand-in HTTP API and
// chat server (users, SMS codes, tokens, stories and node trees, votes, follows, tasks and bonus,
// notification messages, chat rooms, subscriptions and chat history, uploaded objects, the latest
// app version). It starts from seed.json; everything after that is computed from what the clients
// do. Callers hold the Store's lock (synchronized (store)) around every use.
package standin.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static final String STORY_ROOM = "story";
    public static final String DIRECT_ROOM = "direct";
    public static final int AI_MATCH_COST = 10;
    public static final int FEED_SIZE = 5;
    public static final int PAGE_SIZE = 10;
    // taskId, description, bonus, action (the app's TaskGuideView codes)
    static final String[][] TASKS = {
            {"t1", "关注一位作者", "10", "1"},
            {"t2", "关注一个故事", "10", "2"},
            {"t3", "点赞一个段落", "5", "3"},
            {"t4", "写一个新故事", "20", "4"},
            {"t5", "续写一个段落", "15", "5"},
            {"t6", "分享一次段落", "10", "6"},
            {"t7", "续写最热的故事", "20", "7"}};

    public static class User {
        public String userId, token;
        public String username = "", imgUrl = "", signature = "", pid = "", email = "";
        public String countryCode = "", phoneNumber = "", deviceId = "", deviceType = "";
        public String wxUnionId = "", wxAppOpenId = "", tencentOpenId = "", weiboUid = "";
        public int bonus, feedPage, shares;
        public long createdAt, updatedAt;
        public String hotTaskStoryId;
        public final Set<String> doneTasks = new LinkedHashSet<>();
        public final Set<String> claimedTasks = new LinkedHashSet<>();
    }

    public static class Story {
        public String storyId, title, rootId, creatorId;
        public long createdAt, updatedAt;
        public final Set<String> followers = new LinkedHashSet<>();
    }

    public static class Node {
        public String nodeId, storyId, parentId = "", text, creatorId;
        public int level;
        public long createdAt, updatedAt;
        // voter id -> time of the vote
        public final Map<String, Long> upvoters = new LinkedHashMap<>();
    }

    public static class Message {
        public String messageId, userId, type, text, fromId, storyId = "", nodeId = "";
        public final List<String> payload = new ArrayList<>();
        public boolean isRead;
        public long createdAt;
    }

    public static class Room {
        public String roomId, type, title = "";
        public long createdAt;
        public final List<String> userIds = new ArrayList<>();
        public final List<String> adminUserIds = new ArrayList<>();
        public final List<String> mutedUserIds = new ArrayList<>();
        public final List<String> bannedUserIds = new ArrayList<>();
        public final Set<String> kicked = new LinkedHashSet<>();
        public int greeting1, greeting2;
        public final List<ChatMessage> history = new ArrayList<>();
    }

    public static class Subscription {
        public String userId, roomId;
        public int unread, userMentions, groupMentions;
        public boolean isSubscribed = true, inRoom;
    }

    public static class ChatMessage {
        public String messageId, roomId, type = "text", message, userId;
        public long createdAt, updatedAt;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Story> stories = new LinkedHashMap<>();
    public final Map<String, Node> nodes = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    // follower id -> ids of the users followed, in follow order
    public final Map<String, Set<String>> following = new LinkedHashMap<>();
    // phone number -> last code sent to it
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    // STS security token -> expiry time
    public final Map<String, Long> stsTokens = new HashMap<>();
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();
    // the latest published app version, as the update check reads it
    public final Map<String, Object> latestVersion = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId;

    // ---- seed ----

    @SuppressWarnings("unchecked")
    public void reset() {
        users.clear(); stories.clear(); nodes.clear(); messages.clear(); rooms.clear();
        subscriptions.clear(); following.clear(); smsCodes.clear(); tokens.clear();
        stsTokens.clear(); objects.clear(); objectTypes.clear(); latestVersion.clear();
        nextId = 100;
        Map<String, Object> seed;
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            File file = new File("stubs/server/standin/server/seed.json");
            seed = in != null ? new ObjectMapper().readValue(in, Map.class)
                    : new ObjectMapper().readValue(file, Map.class);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot read seed.json", e);
        }
        long now = System.currentTimeMillis();
        long t = now - 30L * 24 * 3600 * 1000;
        for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
            User user = new User();
            user.userId = (String) u.get("userId");
            user.username = str(u.get("username"));
            user.pid = str(u.get("pid"));
            user.signature = str(u.get("signature"));
            user.countryCode = str(u.get("countryCode"));
            user.phoneNumber = str(u.get("phoneNumber"));
            user.bonus = u.get("bonus") == null ? 0 : ((Number) u.get("bonus")).intValue();
            user.createdAt = user.updatedAt = t += 60000;
            users.put(user.userId, user);
        }
        for (Map<String, Object> s : (List<Map<String, Object>>) seed.get("stories")) {
            Story story = new Story();
            story.storyId = (String) s.get("storyId");
            story.title = (String) s.get("title");
            story.creatorId = (String) s.get("creatorId");
            story.createdAt = story.updatedAt = t += 60000;
            stories.put(story.storyId, story);
            Map<String, Object> root = (Map<String, Object>) s.get("root");
            root.put("creatorId", story.creatorId);
            story.rootId = (String) root.get("nodeId");
            t = seedNode(story, root, "", 1, t);
            for (String follower : (List<String>) s.get("followers")) {
                story.followers.add(follower);
            }
        }
        for (List<String> f : (List<List<String>>) seed.get("follows")) {
            follow(f.get(0), f.get(1), true);
        }
        latestVersion.putAll((Map<String, Object>) seed.get("latestVersion"));
    }

    @SuppressWarnings("unchecked")
    private long seedNode(Story story, Map<String, Object> n, String parentId, int level, long t) {
        Node node = new Node();
        node.nodeId = (String) n.get("nodeId");
        node.storyId = story.storyId;
        node.parentId = parentId;
        node.text = (String) n.get("text");
        node.creatorId = (String) n.get("creatorId");
        node.level = level;
        node.createdAt = node.updatedAt = t += 60000;
        for (String voter : (List<String>) n.get("upvoters")) {
            node.upvoters.put(voter, t);
        }
        nodes.put(node.nodeId, node);
        story.updatedAt = t;
        List<Map<String, Object>> children = (List<Map<String, Object>>) n.get("children");
        if (children != null) {
            for (Map<String, Object> child : children) {
                t = seedNode(story, child, node.nodeId, level + 1, t);
            }
        }
        return t;
    }

    // ---- ids, tokens, codes ----

    public String newId(String prefix) {
        return prefix + (++nextId);
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public String newSmsCode(String countryCode, String phone) {
        // No SMS is actually sent here: the code is stored for the phone and printed to standard
        // output. A real SMS gateway would deliver it to the phone.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in SMS gateway] to +" + countryCode + " " + phone + ": 验证码 " + code);
        return code;
    }

    // Only the last code sent to the phone verifies, once.
    public boolean checkSmsCode(String phone, String code) {
        String last = smsCodes.get(phone);
        if (last == null || !last.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    // A user keeps one session token, issued at the first login.
    public String tokenFor(User user) {
        if (user.token == null) {
            user.token = randomHex(16);
            tokens.put(user.token, user.userId);
        }
        return user.token;
    }

    public User userByToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    public User newUser(String username) {
        User user = new User();
        user.userId = newId("u");
        user.username = username;
        user.createdAt = user.updatedAt = System.currentTimeMillis();
        users.put(user.userId, user);
        return user;
    }

    // ---- stories and nodes ----

    public List<Node> nodesOf(String storyId) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.storyId.equals(storyId)) {
                list.add(n);
            }
        }
        return list;
    }

    // Children by upvotes, most first, then oldest first.
    public List<Node> childrenOf(String parentId) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.parentId.equals(parentId)) {
                list.add(n);
            }
        }
        Collections.sort(list, new Comparator<Node>() {
            public int compare(Node a, Node b) {
                if (a.upvoters.size() != b.upvoters.size()) {
                    return b.upvoters.size() - a.upvoters.size();
                }
                return Long.compare(a.createdAt, b.createdAt);
            }
        });
        return list;
    }

    public int maxLength(Story s) {
        int max = 1;
        for (Node n : nodesOf(s.storyId)) {
            max = Math.max(max, n.level);
        }
        return max;
    }

    public int totalUpvotes(Story s) {
        int total = 0;
        for (Node n : nodesOf(s.storyId)) {
            total += n.upvoters.size();
        }
        return total;
    }

    // Hotness: every node counts 2, every upvote 3, every follower of the story 5.
    public int popularity(Story s) {
        int p = s.followers.size() * 5;
        for (Node n : nodesOf(s.storyId)) {
            p += 2 + n.upvoters.size() * 3;
        }
        return p;
    }

    public List<Story> hotStories() {
        List<Story> list = new ArrayList<>(stories.values());
        final Map<String, Integer> pop = new HashMap<>();
        for (Story s : list) {
            pop.put(s.storyId, popularity(s));
        }
        Collections.sort(list, new Comparator<Story>() {
            public int compare(Story a, Story b) {
                int c = pop.get(b.storyId) - pop.get(a.storyId);
                return c != 0 ? c : Long.compare(b.updatedAt, a.updatedAt);
            }
        });
        return list;
    }

    public Node addNode(Story story, String parentId, int level, String text, String creatorId) {
        Node node = new Node();
        node.nodeId = newId("n");
        node.storyId = story.storyId;
        node.parentId = parentId;
        node.level = level;
        node.text = text;
        node.creatorId = creatorId;
        node.createdAt = node.updatedAt = System.currentTimeMillis();
        nodes.put(node.nodeId, node);
        story.updatedAt = node.createdAt;
        return node;
    }

    // ---- follows ----

    public boolean follows(String followerId, String userId) {
        Set<String> set = following.get(followerId);
        return set != null && set.contains(userId);
    }

    public void follow(String followerId, String userId, boolean on) {
        Set<String> set = following.get(followerId);
        if (set == null) {
            set = new LinkedHashSet<>();
            following.put(followerId, set);
        }
        if (on) {
            set.add(userId);
        } else {
            set.remove(userId);
        }
    }

    public List<String> followingOf(String userId) {
        Set<String> set = following.get(userId);
        List<String> list = set == null ? new ArrayList<String>() : new ArrayList<>(set);
        Collections.reverse(list);
        return list;
    }

    public List<String> followersOf(String userId) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : following.entrySet()) {
            if (e.getValue().contains(userId)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    // ---- notification messages ----

    public Message notify(String toId, String type, String text, String fromId, Node node) {
        if (toId == null || toId.equals(fromId) && !type.equals("SPEND")) {
            return null;
        }
        Message m = new Message();
        m.messageId = newId("m");
        m.userId = toId;
        m.type = type;
        m.text = text;
        m.fromId = fromId;
        if (node != null) {
            m.storyId = node.storyId;
            m.nodeId = node.nodeId;
        }
        m.createdAt = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    public List<Message> messagesOf(String userId) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).userId.equals(userId)) {
                list.add(messages.get(i));
            }
        }
        return list;
    }

    public int unreadMessages(String userId, String type) {
        int count = 0;
        for (Message m : messages) {
            if (m.userId.equals(userId) && !m.isRead && (type == null || m.type.equals(type))) {
                count++;
            }
        }
        return count;
    }

    // ---- tasks ----

    public void taskDone(User user, int action) {
        if (user != null) {
            user.doneTasks.add("t" + action);
        }
    }

    // 0 = to do, 1 = done and bonus not claimed, 2 = claimed
    public int taskState(User user, String taskId) {
        return user.claimedTasks.contains(taskId) ? 2 : user.doneTasks.contains(taskId) ? 1 : 0;
    }

    public int unclaimedTasks(User user) {
        int count = 0;
        for (String[] t : TASKS) {
            if (taskState(user, t[0]) == 1) {
                count++;
            }
        }
        return count;
    }

    // The hottest story the user did not write; fixed for the user when first asked.
    public Story hotTaskStory(User user) {
        Story s = user.hotTaskStoryId == null ? null : stories.get(user.hotTaskStoryId);
        if (s == null) {
            for (Story h : hotStories()) {
                if (!h.creatorId.equals(user.userId)) {
                    s = h;
                    break;
                }
            }
            user.hotTaskStoryId = s == null ? null : s.storyId;
        }
        return s;
    }

    // ---- chat ----

    public static String subKey(String userId, String roomId) {
        return userId + "/" + roomId;
    }

    public Subscription sub(String userId, String roomId) {
        return subscriptions.get(subKey(userId, roomId));
    }

    public Subscription subscribe(String userId, Room room) {
        Subscription s = sub(userId, room.roomId);
        if (s == null) {
            s = new Subscription();
            s.userId = userId;
            s.roomId = room.roomId;
            subscriptions.put(subKey(userId, room.roomId), s);
        }
        s.isSubscribed = true;
        if (!room.userIds.contains(userId)) {
            room.userIds.add(userId);
        }
        return s;
    }

    public static String directRoomId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
    }

    public Room newRoom(String roomId, String type, String adminId) {
        Room room = new Room();
        room.roomId = roomId;
        room.type = type;
        room.createdAt = System.currentTimeMillis();
        room.adminUserIds.add(adminId);
        rooms.put(roomId, room);
        return room;
    }

    // A story's room, made on first use with the story's writer as its admin.
    public Room storyRoom(String storyId) {
        Room room = rooms.get(storyId);
        Story story = stories.get(storyId);
        if (room == null && story != null) {
            room = newRoom(storyId, STORY_ROOM, story.creatorId);
            room.title = story.title;
            subscribe(story.creatorId, room);
        }
        return room;
    }

    public Room directRoom(String a, String b) {
        String roomId = directRoomId(a, b);
        Room room = rooms.get(roomId);
        if (room == null) {
            room = newRoom(roomId, DIRECT_ROOM, a);
            room.userIds.add(a);
            room.userIds.add(b);
        }
        return room;
    }

    // ---- JSON views, in the shapes the app reads ----

    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    public Map<String, Object> userJson(User u, String viewerId) {
        int upvotes = 0;
        for (Node n : nodes.values()) {
            if (n.creatorId.equals(u.userId)) {
                upvotes += n.upvoters.size();
            }
        }
        boolean self = u.userId.equals(viewerId);
        Map<String, Object> m = obj("userId", u.userId, "username", u.username, "imgUrl", u.imgUrl,
                "pid", u.pid, "signature", u.signature,
                "createdAt", String.valueOf(u.createdAt), "updatedAt", String.valueOf(u.updatedAt),
                "totalUpvotes", upvotes, "totalDownvotes", 0,
                "totalFollowers", followersOf(u.userId).size(),
                "totalFollowing", followingOf(u.userId).size(),
                "addedFollowers", unreadMessages(u.userId, "FOLLOW"),
                "addedUpvotes", unreadMessages(u.userId, "LIKE"),
                "bonus", String.valueOf(u.bonus));
        if (self) {
            m.put("phoneNumber", u.phoneNumber);
            m.put("email", u.email);
            m.put("deviceToken", u.deviceId);
            m.put("wxUnionId", u.wxUnionId);
            m.put("wxAppOpenId", u.wxAppOpenId);
            m.put("tencentOpenId", u.tencentOpenId);
            m.put("weiboUid", u.weiboUid);
        }
        if (viewerId != null && !self) {
            m.put("isFollowed", follows(viewerId, u.userId));
            m.put("isFollowedBack", follows(u.userId, viewerId));
        }
        return m;
    }

    // An element of the app's user lists: flag at entry level and inside the user object.
    public Map<String, Object> userItem(User u, String viewerId) {
        Map<String, Object> user = userJson(u, viewerId);
        boolean followed = viewerId != null && follows(viewerId, u.userId);
        user.put("isFollowed", followed);
        return obj("user", user, "isFollowed", followed);
    }

    public Map<String, Object> nodeJson(Node n) {
        return obj("nodeId", n.nodeId, "storyId", n.storyId, "parentId", n.parentId, "text", n.text,
                "level", n.level, "creatorId", n.creatorId, "createdAt", n.createdAt,
                "updatedAt", n.updatedAt, "addedChildrenNum", childrenOf(n.nodeId).size(),
                "addedUpvotes", n.upvoters.size(), "downvotes", 0, "upvotes", n.upvoters.size());
    }

    public Map<String, Object> storyJson(Story s) {
        return obj("storyId", s.storyId, "title", s.title, "rootId", s.rootId,
                "creatorId", s.creatorId, "createdAt", s.createdAt, "updatedAt", s.updatedAt,
                "totalUpvotes", totalUpvotes(s), "popularity", String.valueOf(popularity(s)),
                "maxLength", maxLength(s));
    }

    // One feed entry: the story, its root and the viewer's flags.
    public Map<String, Object> storyEntry(Story s, String viewerId) {
        Node root = nodes.get(s.rootId);
        return obj("isUpvoted", root.upvoters.containsKey(viewerId),
                "isFollowed", follows(viewerId, root.creatorId),
                "isFollowingStory", s.followers.contains(viewerId),
                "root", nodeJson(root), "story", storyJson(s));
    }

    public Map<String, Object> chatMessageJson(ChatMessage c) {
        User u = users.get(c.userId);
        return obj("messageId", c.messageId, "roomId", c.roomId, "type", c.type,
                "message", c.message, "createdAt", c.createdAt, "updatedAt", c.updatedAt,
                "user", obj("userId", c.userId, "username", u == null ? "" : u.username,
                        "imgUrl", u == null ? "" : u.imgUrl));
    }

    public Map<String, Object> roomJson(Room r) {
        List<Object> admins = new ArrayList<>();
        for (String id : r.adminUserIds) {
            admins.add(obj("userId", id));
        }
        ChatMessage last = r.history.isEmpty() ? null : r.history.get(r.history.size() - 1);
        String thumbnail = "";
        if (r.type.equals(STORY_ROOM) && users.containsKey(r.adminUserIds.get(0))) {
            thumbnail = users.get(r.adminUserIds.get(0)).imgUrl;
        }
        Map<String, Object> m = obj("roomId", r.roomId, "type", r.type, "createdAt", r.createdAt,
                "lastChatMessageAt", last == null ? r.createdAt : last.createdAt,
                "roomThumbnailImageUrl", thumbnail,
                "userIds", new ArrayList<>(r.userIds), "mutedUserIds", new ArrayList<>(r.mutedUserIds),
                "bannedUserIds", new ArrayList<>(r.bannedUserIds), "adminUserIds", admins);
        if (last != null) {
            m.put("lastChatMessage", chatMessageJson(last));
        }
        return m;
    }

    public Map<String, Object> subJson(Subscription s) {
        Room r = rooms.get(s.roomId);
        String name = r.title;
        if (r.type.equals(DIRECT_ROOM)) {
            for (String id : r.roomId.split("-")) {
                if (!id.equals(s.userId) && users.containsKey(id)) {
                    name = users.get(id).username;
                }
            }
        } else if (stories.containsKey(r.roomId)) {
            name = stories.get(r.roomId).title;
        }
        return obj("userId", s.userId, "roomId", s.roomId, "unread", s.unread,
                "userMentions", s.userMentions, "groupMentions", s.groupMentions,
                "isSubscribed", s.isSubscribed, "inRoom", s.inRoom, "name", name);
    }

    public Map<String, Object> subAndRoom(Subscription s) {
        return obj("subscription", subJson(s), "room", roomJson(rooms.get(s.roomId)));
    }
}
