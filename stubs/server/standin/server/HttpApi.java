// Stand-in for the app backend's HTTP API (R.string.server_url + the *_url paths) and for the
// object store the avatar upload goes to (PUT then GET of /oss/<bucket>/<key>). Every route does
// its work on the Store: GET parameters come in the query, POST parameters as a form body; answers
// are {"status":"success","data":...} or {"status":"failure","error":...}, and a write sent with a
// token that is not the acting user's gets the "token_error" answer that sends the app to login.
package standin.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import standin.server.Store.Message;
import standin.server.Store.Node;
import standin.server.Store.Room;
import standin.server.Store.Story;
import standin.server.Store.Subscription;
import standin.server.Store.User;

import static standin.server.Store.obj;

public class HttpApi implements HttpHandler {

    interface Route {
        Object handle(Map<String, String> p);
    }

    // Ends a route early with the given answer.
    static class Reply extends RuntimeException {
        final Map<String, Object> body;

        Reply(Map<String, Object> body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    private final Store store;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Route> routes = new HashMap<>();

    public HttpApi(Store store) {
        this.store = store;
        // login and binding
        route("/sms/send", this::sendSms); // send_sms_verification_code_url
        route("/sms/verify", this::verifySms); // verify_sms_verification_code_url
        route("/sms/binding/send", this::sendBindSms); // verify_sms_binding_code_url
        route("/sms/binding/verify", this::bindPhone); // phone_number_binding_received_sms_code_url
        route("/login/wechat", this::wechatLogin); // wechat_login_url
        route("/bind/wechat", p -> bind(p, "wechat")); // wechat_bind_url
        route("/unbind/wechat", p -> unbind(p, "wechat")); // wechat_unbind_url
        route("/login/qq", this::qqLogin); // qq_login_url
        route("/bind/qq", p -> bind(p, "qq")); // qq_bind_url
        route("/unbind/qq", p -> unbind(p, "qq")); // qq_unbind_url
        route("/login/weibo", this::weiboLogin); // weibo_login_url
        route("/bind/weibo", p -> bind(p, "weibo")); // weibo_bind_url
        route("/unbind/weibo", p -> unbind(p, "weibo")); // weibo_unbind_url
        route("/user/device", this::updateDeviceId); // update_deviceId_url
        route("/share/success", this::shareSuccess); // share_success_url
        route("/app/update", p -> success(store.latestVersion)); // app_update_url
        // stories and nodes
        route("/story/weighted", this::feed); // content_retrieve_weight_stories_url
        route("/story/get", this::story); // retrieve_story_url
        route("/node/children", this::children); // content_retrieve_children_nodes_url
        route("/story/follow", this::followStory); // story_follow_state_url
        route("/user/follow", this::followUser); // change_follow_state_url
        route("/node/vote", this::vote); // change_vote_state_url
        route("/node/add", this::addNode); // add_script_node_new_url
        route("/node/update", this::updateNode); // update_script_tree_node_url
        route("/story/add", this::addStory); // add_script_story_new_url
        route("/story/update", this::updateStory); // update_script_story_url
        route("/story/hot", this::hotList); // hot_list_stories_url
        route("/search/nodes", this::searchNodes); // search_nodes_url
        route("/search/users", this::searchUsers); // search_user_url
        route("/user/at", this::atSomeone); // at_someone_url
        // tasks, bonus, red dots, AI match
        route("/message/red_dot", this::redDot); // get_red_dot_num_url
        route("/task/red_dot", this::taskRedDot); // task_red_dot_num_url
        route("/task/list", this::tasks); // content_task_url
        route("/task/bonus", this::claimBonus); // task_bonus_collection_url
        route("/match/people", this::aiMatch); // ai_match_people_url
        // users and profile
        route("/user/info", this::userInfo); // get_user_info_new_url
        route("/user/retrieve", this::retrieveUserInfo); // retrieve_user_info_url
        route("/user/upvoters", this::upvoters); // retrieve_upvoters_url
        route("/user/followers", p -> followers(p, p.get("userId"), viewer(p, "userId"))); // retrieve_followers_url
        route("/user/other/followers", p -> followers(p, p.get("targetId"), p.get("userId"))); // retrieve_other_user_followers_url
        route("/user/following", this::followingList); // retrieve_following_url
        route("/user/contacts", this::contacts); // retrieve_contacts
        route("/user/name", p -> updateProfile(p, "username")); // update_user_name_url
        route("/user/signature", p -> updateProfile(p, "signature")); // update_signature_url
        route("/user/pid", p -> updateProfile(p, "pid")); // update_pid_url
        route("/user/photo", p -> updateProfile(p, "imgUrl")); // update_user_photo_url
        route("/oss/sts", this::sts); // STS_server_url
        route("/user/posts", this::authorPosts); // profile_author_posts_url
        route("/user/followed_stories", this::followedStories); // profile_get_follow_url
        route("/message/list", this::messages); // profile_get_message_url
        route("/message/read", this::readMessages); // messages_read_state_url
        // chat rooms over HTTP
        route("/room/history", this::history); // chat_room_history
        route("/room/mute", this::mute); // change_mute_status
        route("/room/user_status", this::userStatus); // chat_room_user_status
        route("/room/users", this::roomUsers); // room_users
    }

    private void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- transport ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/oss/") && !routes.containsKey(path)) {
                objectStore(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), false, p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), "UTF-8"), true, p);
            }
            Route route = routes.get(path);
            Object body;
            if (route == null) {
                body = failure("no such path: " + path);
            } else {
                synchronized (store) {
                    try {
                        body = route.handle(p);
                    } catch (Reply r) {
                        body = r.body;
                    }
                }
            }
            send(ex, route == null ? 404 : 200, "application/json; charset=utf-8",
                    mapper.writeValueAsBytes(body));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    mapper.writeValueAsBytes(failure("server error")));
        }
    }

    // In a form body "+" is a space; in a query it stays "+" (the app's GET helper does not
    // encode its values).
    private static void parse(String raw, boolean plusIsSpace, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
        }
    }

    private static String decode(String s, boolean plusIsSpace) throws IOException {
        return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void objectStore(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type;
        synchronized (store) {
            if ("PUT".equals(ex.getRequestMethod())) {
                String sts = ex.getRequestHeaders().getFirst("x-oss-security-token");
                Long expiry = sts == null ? null : store.stsTokens.get(sts);
                // Only the security token's presence and expiry are checked here. The
                // Authorization signature and the AccessKeySecret handed out by /oss/sts are never
                // looked at, so any signature passes, unlike the real object store, which refuses
                // a request whose signature does not verify.
                if (sts != null && (expiry == null || expiry < System.currentTimeMillis())) {
                    // Errors go out as a bare plain-text code, where the real object store answers
                    // with an XML error document that carries the code.
                    send(ex, 403, "text/plain", "InvalidSecurityToken".getBytes("UTF-8"));
                    return;
                }
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                // Any path under /oss/ is stored as given, with no bucket having to exist first,
                // unlike the real object store, which answers NoSuchBucket for a bucket it does
                // not have.
                store.objects.put(path, readAll(ex.getRequestBody()));
                store.objectTypes.put(path, contentType == null ? "application/octet-stream" : contentType);
                // The PUT answer carries no ETag header, which the real object store returns for
                // each object it stores.
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            data = store.objects.get(path);
            type = store.objectTypes.get(path);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "NoSuchKey".getBytes("UTF-8"));
        } else {
            send(ex, 200, type, data);
        }
    }

    // ---- answers and checks ----

    static Map<String, Object> success(Object data) {
        return obj("status", "success", "data", data);
    }

    static Map<String, Object> failure(String error) {
        return obj("status", "failure", "error", error);
    }

    static Reply fail(String error) {
        return new Reply(failure(error));
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int index(Map<String, String> p) {
        try {
            return Math.max(0, Integer.parseInt(s(p, "index")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(list.size(), page * Store.PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Store.PAGE_SIZE)));
    }

    // The user a write acts as: the token must be that user's.
    private User auth(Map<String, String> p, String idKey) {
        User user = store.userByToken(p.get("token"));
        if (user == null || idKey != null && !user.userId.equals(p.get(idKey))) {
            throw new Reply(obj("status", "failure", "error", "登录已失效，请重新登录",
                    "token_error", "invalid token"));
        }
        return user;
    }

    // Who is looking: the token's user, else the given id.
    private String viewer(Map<String, String> p, String fallbackKey) {
        User user = store.userByToken(p.get("token"));
        return user != null ? user.userId : p.get(fallbackKey);
    }

    private User user(String userId) {
        User user = userId == null ? null : store.users.get(userId);
        if (user == null) {
            throw fail("用户不存在");
        }
        return user;
    }

    private Node node(String nodeId) {
        Node node = nodeId == null ? null : store.nodes.get(nodeId);
        if (node == null) {
            throw fail("段落不存在");
        }
        return node;
    }

    private Story story(String storyId) {
        Story story = storyId == null ? null : store.stories.get(storyId);
        if (story == null) {
            throw fail("故事不存在");
        }
        return story;
    }

    private Room room(String roomId) {
        Room room = roomId == null ? null : store.rooms.get(roomId);
        if (room == null) {
            throw fail("聊天室不存在");
        }
        return room;
    }

    private List<Object> userItems(List<String> ids, String viewerId) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            if (store.users.containsKey(id)) {
                list.add(store.userItem(store.users.get(id), viewerId));
            }
        }
        return list;
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }

    // ---- login and binding ----

    private Object sendSms(Map<String, String> p) {
        String phone = s(p, "phone");
        if (!phone.matches("[0-9]{5,15}")) {
            throw fail("请输入有效的手机号码");
        }
        store.newSmsCode(s(p, "countryCode"), phone);
        return success(obj());
    }

    // A number that already belongs to an account is not sent a binding code.
    private Object sendBindSms(Map<String, String> p) {
        for (User u : store.users.values()) {
            if (u.phoneNumber.equals(s(p, "phone"))) {
                throw fail("该手机号已被绑定");
            }
        }
        return sendSms(p);
    }

    private Object verifySms(Map<String, String> p) {
        String phone = s(p, "phone");
        if (!store.checkSmsCode(phone, s(p, "code"))) {
            throw fail("验证码错误");
        }
        User user = null;
        for (User u : store.users.values()) {
            if (u.phoneNumber.equals(phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = store.newUser("用户" + tail(phone));
            user.phoneNumber = phone;
            user.countryCode = s(p, "countryCode");
        }
        return obj("status", "success", "token", store.tokenFor(user),
                "data", store.userJson(user, user.userId));
    }

    private Object bindPhone(Map<String, String> p) {
        User user = user(p.get("userId"));
        String phone = s(p, "phone");
        if (!store.checkSmsCode(phone, s(p, "code"))) {
            throw fail("验证码错误");
        }
        for (User u : store.users.values()) {
            if (u != user && u.phoneNumber.equals(phone)) {
                throw fail("该手机号已绑定其他账号");
            }
        }
        user.phoneNumber = phone;
        user.updatedAt = System.currentTimeMillis();
        return success(obj("user", store.userJson(user, user.userId)));
    }

    private User byThirdId(String platform, String id) {
        for (User u : store.users.values()) {
            String own = platform.equals("wechat") ? u.wxUnionId
                    : platform.equals("qq") ? u.tencentOpenId : u.weiboUid;
            if (own.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private void setThirdId(User u, String platform, String id) {
        if (platform.equals("wechat")) {
            u.wxUnionId = id;
            // the open id WeChat gives this app for that account
            u.wxAppOpenId = id.isEmpty() ? "" : "o" + id;
        } else if (platform.equals("qq")) {
            u.tencentOpenId = id;
        } else {
            u.weiboUid = id;
        }
        u.updatedAt = System.currentTimeMillis();
    }

    private Object thirdLogin(String platform, String id, String name, String imgUrl) {
        if (id.isEmpty()) {
            throw fail("授权失败");
        }
        User user = byThirdId(platform, id);
        if (user == null) {
            user = store.newUser(name);
            user.imgUrl = imgUrl;
            setThirdId(user, platform, id);
        }
        return success(obj("user", store.userJson(user, user.userId), "token", store.tokenFor(user)));
    }

    // The WeChat code names the WeChat account it was issued for; it is kept as the union id.
    private Object wechatLogin(Map<String, String> p) {
        return thirdLogin("wechat", s(p, "code"), "微信用户" + tail(s(p, "code")), "");
    }

    private Object qqLogin(Map<String, String> p) {
        String name = s(p, "username");
        return thirdLogin("qq", s(p, "tencentOpenId"),
                name.isEmpty() ? "QQ用户" + tail(s(p, "tencentOpenId")) : name, s(p, "qqImgUrl"));
    }

    private Object weiboLogin(Map<String, String> p) {
        if (s(p, "accessToken").isEmpty()) {
            throw fail("授权失败");
        }
        return thirdLogin("weibo", s(p, "uid"), "微博用户" + tail(s(p, "uid")), "");
    }

    // QQ binds with the user id alone (the app sends no token there).
    private Object bind(Map<String, String> p, String platform) {
        User user = platform.equals("qq") ? user(p.get("userId")) : auth(p, "userId");
        String id = s(p, platform.equals("wechat") ? "code" : platform.equals("qq") ? "tencentOpenId" : "uid");
        if (id.isEmpty()) {
            throw fail("授权失败");
        }
        User other = byThirdId(platform, id);
        if (other != null && other != user) {
            throw fail("该账号已绑定其他用户");
        }
        setThirdId(user, platform, id);
        return success(obj("user", store.userJson(user, user.userId), "message", "绑定成功"));
    }

    private Object unbind(Map<String, String> p, String platform) {
        User user = auth(p, "userId");
        setThirdId(user, platform, "");
        return success(obj("user", store.userJson(user, user.userId), "message", "解绑成功"));
    }

    private Object updateDeviceId(Map<String, String> p) {
        User user = auth(p, "userId");
        user.deviceId = s(p, "deviceId");
        user.deviceType = s(p, "deviceType");
        return success(obj());
    }

    private Object shareSuccess(Map<String, String> p) {
        User user = auth(p, "userId");
        user.shares++;
        store.taskDone(user, 6);
        return success(obj("shares", user.shares));
    }

    // ---- stories and nodes ----

    // A window of the hot list: the logged-in user's own cursor, else the app's index.
    private Object feed(Map<String, String> p) {
        List<Story> hot = store.hotStories();
        User viewer = store.users.get(p.get("userId"));
        int pageNo = viewer != null ? viewer.feedPage++ : index(p);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Math.min(Store.FEED_SIZE, hot.size()); i++) {
            Story s = hot.get((pageNo * Store.FEED_SIZE + i) % hot.size());
            list.add(store.storyEntry(s, p.get("userId")));
        }
        return success(obj("stories", list));
    }

    private Object story(Map<String, String> p) {
        return success(store.storyEntry(story(p.get("storyId")), p.get("userId")));
    }

    private Object children(Map<String, String> p) {
        Node parent = node(p.get("parentId"));
        String viewerId = p.get("userId");
        List<Object> list = new ArrayList<>();
        for (Node n : store.childrenOf(parent.nodeId)) {
            list.add(obj("isUpvoted", n.upvoters.containsKey(viewerId),
                    "isFollowed", store.follows(viewerId, n.creatorId), "node", store.nodeJson(n)));
        }
        return success(list);
    }

    private Object followStory(Map<String, String> p) {
        User user = auth(p, "userId");
        Story story = story(p.get("storyId"));
        boolean on = !story.followers.remove(user.userId);
        if (on) {
            story.followers.add(user.userId);
            store.notify(story.creatorId, "FOLLOW_STORY", "关注了你的故事", user.userId,
                    store.nodes.get(story.rootId));
            store.taskDone(user, 2);
        }
        return success(obj("isFollowingStory", on));
    }

    private Object followUser(Map<String, String> p) {
        User me = auth(p, "followerId");
        User target = user(p.get("userId"));
        if (target == me) {
            throw fail("不能关注自己");
        }
        boolean on = !store.follows(me.userId, target.userId);
        store.follow(me.userId, target.userId, on);
        if (on) {
            store.notify(target.userId, "FOLLOW", "关注了你", me.userId, null);
            store.taskDone(me, 1);
        }
        return success(obj("isFollowed", on, "isFollowedBack", store.follows(target.userId, me.userId)));
    }

    private Object vote(Map<String, String> p) {
        User user = auth(p, "userId");
        Node node = node(p.get("nodeId"));
        boolean on = node.upvoters.remove(user.userId) == null;
        if (on) {
            node.upvoters.put(user.userId, System.currentTimeMillis());
            store.notify(node.creatorId, "LIKE", "赞了你的段落", user.userId, node);
            store.taskDone(user, 3);
        }
        return success(obj("voteState", on ? "1" : "0", "upvotes", node.upvoters.size()));
    }

    private Object addNode(Map<String, String> p) {
        User user = auth(p, "creatorId");
        Story story = story(p.get("storyId"));
        Node parent = node(p.get("parentId"));
        if (!parent.storyId.equals(story.storyId)) {
            throw fail("段落不存在");
        }
        if (s(p, "text").isEmpty()) {
            throw fail("内容不能为空");
        }
        Node node = store.addNode(story, parent.nodeId, parent.level + 1, s(p, "text"), user.userId);
        store.notify(parent.creatorId, "NEW_SENTENCE", "续写了你的段落", user.userId, node);
        store.taskDone(user, 5);
        if (story == store.hotTaskStory(user)) {
            store.taskDone(user, 7);
        }
        return success(store.nodeJson(node));
    }

    private Object updateNode(Map<String, String> p) {
        User user = auth(p, null);
        Node node = node(p.get("nodeId"));
        if (!node.creatorId.equals(user.userId)) {
            throw fail("只能修改自己写的段落");
        }
        if (s(p, "text").isEmpty()) {
            throw fail("内容不能为空");
        }
        node.text = s(p, "text");
        node.updatedAt = System.currentTimeMillis();
        return success(store.nodeJson(node));
    }

    private Object addStory(Map<String, String> p) {
        User user = auth(p, "creatorId");
        if (s(p, "title").isEmpty() || s(p, "text").isEmpty()) {
            throw fail("标题和内容不能为空");
        }
        Story story = new Story();
        story.storyId = store.newId("s");
        story.title = s(p, "title");
        story.creatorId = user.userId;
        story.createdAt = System.currentTimeMillis();
        store.stories.put(story.storyId, story);
        Node root = store.addNode(story, "", 1, s(p, "text"), user.userId);
        story.rootId = root.nodeId;
        store.taskDone(user, 4);
        return success(obj("story", store.storyJson(story), "root", store.nodeJson(root)));
    }

    private Object updateStory(Map<String, String> p) {
        User user = auth(p, null);
        Story story = story(p.get("storyId"));
        if (!story.creatorId.equals(user.userId)) {
            throw fail("只能修改自己写的故事");
        }
        if (s(p, "title").isEmpty() || s(p, "text").isEmpty()) {
            throw fail("标题和内容不能为空");
        }
        Node root = store.nodes.get(story.rootId);
        story.title = s(p, "title");
        root.text = s(p, "text");
        story.updatedAt = root.updatedAt = System.currentTimeMillis();
        Room room = store.rooms.get(story.storyId);
        if (room != null) {
            room.title = story.title;
        }
        return success(obj("story", store.storyJson(story), "root", store.nodeJson(root)));
    }

    private Object hotList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Story s : store.hotStories()) {
            if (list.size() < 20) {
                list.add(obj("story", store.storyJson(s)));
            }
        }
        return success(obj("hotStories", list));
    }

    // Pages count from 1 (the orphan search screen's 0 also gives the first page).
    private Object searchNodes(Map<String, String> p) {
        String q = s(p, "query").toLowerCase(Locale.ROOT);
        List<Object> titles = new ArrayList<>();
        List<Object> texts = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Story s : store.hotStories()) {
                if (s.title.toLowerCase(Locale.ROOT).contains(q)) {
                    titles.add(obj("scriptNode", store.nodeJson(store.nodes.get(s.rootId)),
                            "story", store.storyJson(s)));
                }
            }
            List<Node> found = new ArrayList<>();
            for (Node n : store.nodes.values()) {
                if (n.text.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(n);
                }
            }
            Collections.sort(found, new Comparator<Node>() {
                public int compare(Node a, Node b) {
                    return b.upvoters.size() - a.upvoters.size();
                }
            });
            for (Node n : found) {
                texts.add(obj("scriptNode", store.nodeJson(n),
                        "story", store.storyJson(store.stories.get(n.storyId))));
            }
        }
        int pageNo = Math.max(0, index(p) - 1);
        return success(obj("titleMatchPairs", page(titles, pageNo), "textMatchPairs", page(texts, pageNo)));
    }

    private Object searchUsers(Map<String, String> p) {
        String q = s(p, "query").toLowerCase(Locale.ROOT);
        List<String> ids = new ArrayList<>();
        if (!q.isEmpty()) {
            for (User u : store.users.values()) {
                if (u.username.toLowerCase(Locale.ROOT).contains(q) || u.pid.toLowerCase(Locale.ROOT).contains(q)) {
                    ids.add(u.userId);
                }
            }
        }
        return success(obj("users", userItems(page(ids, index(p)), viewer(p, "userId"))));
    }

    private Object atSomeone(Map<String, String> p) {
        User caller = auth(p, "callerId");
        User callee = user(p.get("calleeId"));
        Node node = node(p.get("nodeId"));
        store.notify(callee.userId, "AT", "在段落中@了你", caller.userId, node);
        return success(obj());
    }

    // ---- tasks, bonus, red dots, AI match ----

    private Object redDot(Map<String, String> p) {
        return success(obj("redDotNumber", store.unreadMessages(s(p, "userId"), null)));
    }

    private Object taskRedDot(Map<String, String> p) {
        User user = store.users.get(p.get("userId"));
        return success(obj("redDotNumber", user == null ? 0 : store.unclaimedTasks(user)));
    }

    private Map<String, Object> taskJson(User user, String[] t) {
        Story hot = t[3].equals("7") ? store.hotTaskStory(user) : null;
        return obj("taskId", t[0], "description", hot == null ? t[1] : t[1] + "《" + hot.title + "》",
                "bonus", t[2], "action", Integer.parseInt(t[3]),
                "isCollectedState", store.taskState(user, t[0]),
                "level", hot == null ? 0 : 2, "storyId", hot == null ? "" : hot.storyId,
                "parentId", hot == null ? "" : hot.rootId, "userId", user.userId,
                "updatedAt", user.updatedAt);
    }

    // Done and unclaimed first, then to do, then claimed.
    private Object tasks(Map<String, String> p) {
        User user = user(p.get("userId"));
        List<Object> list = new ArrayList<>();
        if (index(p) == 0) {
            for (int state : new int[]{1, 0, 2}) {
                for (String[] t : Store.TASKS) {
                    if (store.taskState(user, t[0]) == state) {
                        list.add(obj("task", taskJson(user, t)));
                    }
                }
            }
        }
        return success(obj("tasks", list));
    }

    private Object claimBonus(Map<String, String> p) {
        User user = auth(p, "userId");
        for (String[] t : Store.TASKS) {
            if (t[0].equals(p.get("taskId"))) {
                int state = store.taskState(user, t[0]);
                if (state == 0) {
                    throw fail("任务还没有完成");
                }
                if (state == 2) {
                    throw fail("奖励已经领取过了");
                }
                user.claimedTasks.add(t[0]);
                user.bonus += Integer.parseInt(t[2]);
                return success(obj("task", taskJson(user, t), "bonus", user.bonus));
            }
        }
        throw fail("任务不存在");
    }

    // Scores every other user by what they share with the node's story and with the asker.
    private Object aiMatch(Map<String, String> p) {
        final User me = auth(p, "userId");
        Node node = node(p.get("nodeId"));
        if (me.bonus < Store.AI_MATCH_COST) {
            return success(obj("isBonusEnough", false,
                    "message", "积分不足，匹配一次需要" + Store.AI_MATCH_COST + "积分，去做任务赚取积分吧"));
        }
        final Map<String, Integer> score = new HashMap<>();
        List<User> others = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u != me) {
                others.add(u);
                score.put(u.userId, 0);
            }
        }
        for (Node n : store.nodesOf(node.storyId)) {
            if (score.containsKey(n.creatorId)) {
                score.put(n.creatorId, score.get(n.creatorId) + 3);
            }
            for (String voter : n.upvoters.keySet()) {
                if (score.containsKey(voter)) {
                    score.put(voter, score.get(voter) + 1);
                }
            }
        }
        for (Story s : store.stories.values()) {
            if (s.followers.contains(me.userId)) {
                for (String f : s.followers) {
                    if (score.containsKey(f)) {
                        score.put(f, score.get(f) + 2);
                    }
                }
            }
        }
        for (User u : others) {
            if (store.follows(me.userId, u.userId) || store.follows(u.userId, me.userId)) {
                score.put(u.userId, score.get(u.userId) + 1);
            }
        }
        Collections.sort(others, new Comparator<User>() {
            public int compare(User a, User b) {
                int c = score.get(b.userId) - score.get(a.userId);
                return c != 0 ? c : Long.compare(a.createdAt, b.createdAt);
            }
        });
        me.bonus -= Store.AI_MATCH_COST;
        store.notify(me.userId, "SPEND", "AI匹配消耗了" + Store.AI_MATCH_COST + "积分", me.userId, node);
        List<Object> matched = new ArrayList<>();
        for (User u : others.subList(0, Math.min(5, others.size()))) {
            matched.add(obj("user", obj("imgUrl", u.imgUrl, "username", u.username, "pid", u.pid,
                    "userId", u.userId)));
            Message m = store.notify(u.userId, "AI_MATCH", "通过AI匹配找到了你", me.userId, node);
            m.payload.add(me.userId);
        }
        return success(obj("isBonusEnough", true, "matchedUsers", matched, "bonus", me.bonus));
    }

    // ---- users and profile ----

    private Object userInfo(Map<String, String> p) {
        return success(store.userJson(user(p.get("targetId")), p.get("userId")));
    }

    private Object retrieveUserInfo(Map<String, String> p) {
        Map<String, Object> data = store.userJson(user(p.get("targetId")), p.get("userId"));
        data.put("redDotNumber", store.unreadMessages(s(p, "userId"), null));
        return success(data);
    }

    // Everyone who upvoted a node of the user, latest vote first.
    private Object upvoters(Map<String, String> p) {
        String ownerId = p.get("userId");
        final Map<String, Long> last = new HashMap<>();
        for (Node n : store.nodes.values()) {
            if (n.creatorId.equals(ownerId)) {
                for (Map.Entry<String, Long> v : n.upvoters.entrySet()) {
                    Long t = last.get(v.getKey());
                    last.put(v.getKey(), t == null ? v.getValue() : Math.max(t, v.getValue()));
                }
            }
        }
        List<String> ids = new ArrayList<>(last.keySet());
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) {
                return Long.compare(last.get(b), last.get(a));
            }
        });
        return success(obj("upvoters", userItems(page(ids, index(p)), viewer(p, "userId"))));
    }

    private Object followers(Map<String, String> p, String ownerId, String viewerId) {
        List<String> ids = store.followersOf(ownerId);
        Collections.reverse(ids);
        return success(obj("followers", userItems(page(ids, index(p)), viewerId)));
    }

    private Object followingList(Map<String, String> p) {
        List<String> ids = store.followingOf(s(p, "followerId"));
        return success(obj("following", userItems(page(ids, index(p)), viewer(p, "followerId"))));
    }

    // People to invite: the other side of the user's direct rooms, then mutual follows.
    private Object contacts(Map<String, String> p) {
        String userId = s(p, "userId");
        Set<String> ids = new LinkedHashSet<>();
        for (Subscription sub : store.subscriptions.values()) {
            Room room = store.rooms.get(sub.roomId);
            if (sub.userId.equals(userId) && room.type.equals(Store.DIRECT_ROOM)) {
                for (String id : room.userIds) {
                    ids.add(id);
                }
            }
        }
        for (String id : store.followingOf(userId)) {
            if (store.follows(id, userId)) {
                ids.add(id);
            }
        }
        ids.remove(userId);
        return success(obj("contacts", userItems(page(new ArrayList<>(ids), index(p)), userId)));
    }

    private Object updateProfile(Map<String, String> p, String field) {
        User user = auth(p, "userId");
        String value = s(p, field);
        if (field.equals("username")) {
            if (value.isEmpty()) {
                throw fail("用户名不能为空");
            }
            user.username = value;
        } else if (field.equals("signature")) {
            user.signature = value;
        } else if (field.equals("pid")) {
            if (value.isEmpty()) {
                throw fail("PID不能为空");
            }
            for (User u : store.users.values()) {
                if (u != user && u.pid.equalsIgnoreCase(value)) {
                    throw fail("该PID已被占用");
                }
            }
            user.pid = value;
        } else {
            user.imgUrl = value;
        }
        user.updatedAt = System.currentTimeMillis();
        return success(obj("user", store.userJson(user, user.userId)));
    }

    // Short-lived upload credentials; the object store accepts their security token.
    private Object sts(Map<String, String> p) {
        auth(p, null);
        long expiry = System.currentTimeMillis() + 3600 * 1000L;
        String securityToken = store.randomHex(24);
        store.stsTokens.put(securityToken, expiry);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return success(obj("Credentials", obj("AccessKeyId", "STS." + store.randomHex(8),
                "AccessKeySecret", store.randomHex(16), "SecurityToken", securityToken,
                "Expiration", iso.format(new Date(expiry)))));
    }

    private Object authorPosts(Map<String, String> p) {
        String userId = s(p, "userId");
        List<Node> own = new ArrayList<>();
        for (Node n : store.nodes.values()) {
            if (n.creatorId.equals(userId)) {
                own.add(0, n);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Node n : page(own, index(p))) {
            list.add(obj("story", store.storyJson(store.stories.get(n.storyId)), "node", store.nodeJson(n)));
        }
        return success(obj("posts", list));
    }

    // Followed stories, latest update first, each with its newest deepest node.
    private Object followedStories(Map<String, String> p) {
        String userId = s(p, "userId");
        List<Story> followed = new ArrayList<>();
        for (Story s : store.stories.values()) {
            if (s.followers.contains(userId)) {
                followed.add(s);
            }
        }
        Collections.sort(followed, new Comparator<Story>() {
            public int compare(Story a, Story b) {
                return Long.compare(b.updatedAt, a.updatedAt);
            }
        });
        List<Object> list = new ArrayList<>();
        for (Story s : page(followed, index(p))) {
            Node deepest = store.nodes.get(s.rootId);
            for (Node n : store.nodesOf(s.storyId)) {
                if (n.level > deepest.level || n.level == deepest.level && n.createdAt > deepest.createdAt) {
                    deepest = n;
                }
            }
            list.add(obj("story", store.storyJson(s), "node", store.nodeJson(deepest)));
        }
        return success(obj("stories", list));
    }

    private Object messages(Map<String, String> p) {
        String userId = s(p, "userId");
        List<Object> list = new ArrayList<>();
        for (Message m : page(store.messagesOf(userId), index(p))) {
            List<Object> payload = new ArrayList<>();
            for (String id : m.payload) {
                User u = store.users.get(id);
                payload.add(obj("user", obj("imgUrl", u.imgUrl, "username", u.username, "pid", u.pid,
                        "userId", u.userId)));
            }
            Map<String, Object> message = obj("type", m.type, "message", m.text, "isRead", m.isRead,
                    "storyId", m.storyId, "messageId", m.messageId, "nodeId", m.nodeId,
                    "payload", payload, "createdAt", m.createdAt);
            User from = store.users.get(m.fromId);
            Story story = store.stories.get(m.storyId);
            Node node = store.nodes.get(m.nodeId);
            list.add(obj("message", message,
                    "user", from == null ? obj() : store.userJson(from, userId),
                    "story", story == null ? obj() : obj("title", story.title, "storyId", story.storyId),
                    "node", node == null ? obj() : obj("nodeId", node.nodeId, "level", String.valueOf(node.level),
                            "text", node.text, "upvotes", String.valueOf(node.upvoters.size()),
                            "parentId", node.parentId)));
        }
        return success(obj("messages", list));
    }

    // An empty messageId marks all of the user's messages read.
    private Object readMessages(Map<String, String> p) {
        User user = auth(p, "userId");
        String messageId = s(p, "messageId");
        for (Message m : store.messages) {
            if (m.userId.equals(user.userId) && (messageId.isEmpty() || m.messageId.equals(messageId))) {
                m.isRead = true;
            }
        }
        return success(obj("redDotNumber", store.unreadMessages(user.userId, null)));
    }

    // ---- chat rooms ----

    // Newest first, at most count, none later than latestTimestamp.
    private Object history(Map<String, String> p) {
        Room room = room(p.get("roomId"));
        long latest;
        int count;
        try {
            latest = Long.parseLong(s(p, "latestTimestamp"));
            count = Math.min(100, Math.max(1, Integer.parseInt(s(p, "count"))));
        } catch (NumberFormatException e) {
            throw fail("参数错误");
        }
        List<Object> list = new ArrayList<>();
        for (int i = room.history.size() - 1; i >= 0 && list.size() < count; i--) {
            if (room.history.get(i).createdAt <= latest) {
                list.add(store.chatMessageJson(room.history.get(i)));
            }
        }
        return success(obj("messages", list));
    }

    private Object mute(Map<String, String> p) {
        User user = auth(p, "userId");
        Room room = room(p.get("roomId"));
        boolean muted = !room.mutedUserIds.remove(user.userId);
        if (muted) {
            room.mutedUserIds.add(user.userId);
        }
        return success(obj("message", muted ? "已开启消息免打扰" : "已关闭消息免打扰", "room", store.roomJson(room)));
    }

    private Object userStatus(Map<String, String> p) {
        User user = auth(p, "userId");
        Subscription sub = store.sub(user.userId, room(p.get("roomId")).roomId);
        if (sub == null) {
            throw fail("不在此聊天室");
        }
        sub.inRoom = "true".equals(p.get("inRoom"));
        if (sub.inRoom) {
            sub.unread = 0;
            sub.userMentions = 0;
            sub.groupMentions = 0;
        }
        return success(store.subJson(sub));
    }

    private Object roomUsers(Map<String, String> p) {
        Room room = room(p.get("roomId"));
        return success(obj("users", userItems(room.userIds, viewer(p, "userId"))));
    }
}
