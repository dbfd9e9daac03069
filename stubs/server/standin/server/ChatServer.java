// Stand-in for the app's socket.io chat server (R.string.socket_url), on netty-socketio, which
// speaks the protocol of the app's io.socket client. It answers every event the app emits with the
// ack the app reads, and pushes "message", "invite-to-room", "kicked-from-room", "blacklist-user"
// and "direct-chat-greeting" to the members concerned. As with the app, a socket is known by the
// user ids its payloads carry ("subscribed-rooms" right after each connect).
package standin.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Store.ChatMessage;
import standin.server.Store.Room;
import standin.server.Store.Subscription;
import standin.server.Store.User;

import static standin.server.Store.obj;

/**
 * Every event handler runs while holding the store's monitor, so the store and the sockets map
 * change for only one event at a time. A failure thrown as HttpApi.Reply is not an error here: its
 * body becomes the event's ack.
 */
public class ChatServer {

    /**
     * Returns the ack body for one event, or throws HttpApi.Reply (from HttpApi.fail) to answer
     * with a failure body instead.
     */
    interface Handler {
        Object handle(SocketIOClient client, Map<String, Object> data);
    }

    private final Store store;
    private final SocketIOServer server;
    // user id -> the sockets that spoke for that user
    private final Map<String, Set<SocketIOClient>> sockets = new HashMap<>();

    /**
     * Only registers the listeners; nothing listens until start is called.
     */
    public ChatServer(Store store, String host, int port) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        // Address reuse lets the port be bound again soon after a stop, while the old socket may
        // still be closing.
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);
        server.addDisconnectListener(new DisconnectListener() {
            public void onDisconnect(SocketIOClient client) {
                // This is the same monitor the event handlers hold, so a set is never changed
                // while bind or push is using it. A user keeps its set, possibly empty, after its
                // last socket is gone.
                synchronized (ChatServer.this.store) {
                    for (Set<SocketIOClient> set : sockets.values()) {
                        set.remove(client);
                    }
                }
            }
        });
        on("subscribed-rooms", this::subscribedRooms);
        on("message", this::message);
        on("create-direct-message-room", this::createDirectRoom);
        on("create-story-room", this::createStoryRoom);
        on("join-room", this::joinRoom);
        on("leave-room", this::leaveRoom);
        on("kicked-from-room", this::kickedFromRoom);
        on("delete-user-from-room", this::deleteUserFromRoom);
        on("invite-to-room", this::inviteToRoom);
        on("blacklist-user", this::blacklistUser);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    // Drops every connection; the app's client reconnects and syncs its rooms again.
    public void disconnectAll() {
        for (SocketIOClient client : new ArrayList<>(server.getAllClients())) {
            client.disconnect();
        }
        // Until a reconnecting client sends an event carrying its user id, it is bound to no user,
        // and pushes meant for it are dropped.
        sockets.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void on(String event, final Handler handler) {
        server.addEventListener(event, Map.class, new DataListener<Map>() {
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                Object reply;
                synchronized (store) {
                    try {
                        reply = handler.handle(client, data == null ? new HashMap<String, Object>() : data);
                    } catch (HttpApi.Reply r) {
                        reply = r.body;
                    } catch (RuntimeException e) {
                        System.err.println("[stand-in chat] " + event + " failed: " + e);
                        e.printStackTrace();
                        // Rethrowing skips the ack, so the client gets no answer for this event.
                        throw e;
                    }
                }
                // The ack goes out after the lock is released, and only when the client asked for
                // one.
                if (ack.isAckRequested()) {
                    ack.sendAckData(reply);
                }
            }
        });
    }

    // ---- helpers ----

    private static String str(Map<String, Object> data, String key) {
        // A missing key and a null value both give "". Any other value gives its toString, so a
        // number 7 becomes "7".
        Object v = data.get(key);
        return v == null ? "" : v.toString();
    }

    /**
     * Only a known user id binds, so an unknown id leaves the socket as it was. The id stored on
     * the client is the acting user that deleteUserFromRoom and inviteToRoom read. A socket that
     * speaks for two ids stays in both sets, while the client attribute keeps the last one.
     */
    private void bind(SocketIOClient client, String userId) {
        if (store.users.containsKey(userId)) {
            client.set("userId", userId);
            Set<SocketIOClient> set = sockets.get(userId);
            if (set == null) {
                set = new LinkedHashSet<>();
                sockets.put(userId, set);
            }
            set.add(client);
        }
    }

    /**
     * Reaches every socket bound to the user. With no bound socket the event is dropped, not
     * queued.
     */
    private void push(String userId, String event, Object data) {
        Set<SocketIOClient> set = sockets.get(userId);
        if (set != null) {
            for (SocketIOClient client : set) {
                client.sendEvent(event, data);
            }
        }
    }

    /**
     * The thrown reply becomes the ack body through on().
     */
    private User user(String userId) {
        User user = store.users.get(userId);
        if (user == null) {
            throw HttpApi.fail("用户不存在");
        }
        return user;
    }

    private Room room(String roomId) {
        Room room = store.rooms.get(roomId);
        if (room == null) {
            throw HttpApi.fail("聊天室不存在");
        }
        return room;
    }

    private static Map<String, Object> success(Object data) {
        return HttpApi.success(data);
    }

    // ---- events ----

    private Object subscribedRooms(SocketIOClient client, Map<String, Object> data) {
        // Binding happens first, so pushes reach this socket from now on. The two lists are
        // parallel by index. They include subscriptions whose isSubscribed is false, such as those
        // of kicked users.
        String userId = str(data, "userId");
        bind(client, userId);
        List<Object> subs = new ArrayList<>();
        List<Object> rooms = new ArrayList<>();
        for (Subscription s : store.subscriptions.values()) {
            if (s.userId.equals(userId)) {
                subs.add(store.subJson(s));
                rooms.add(store.roomJson(store.rooms.get(s.roomId)));
            }
        }
        return success(obj("subscriptions", subs, "rooms", rooms));
    }

    private Object message(SocketIOClient client, Map<String, Object> data) {
        // The sender's id comes from the nested "user" object, not from a top-level userId.
        @SuppressWarnings("unchecked")
        Map<String, Object> sender = data.get("user") instanceof Map ? (Map<String, Object>) data.get("user")
                : new HashMap<String, Object>();
        User user = user(str(sender, "userId"));
        bind(client, user.userId);
        Room room = room(str(data, "roomId"));
        Subscription own = store.sub(user.userId, room.roomId);
        // The checks run in order: membership, then ban, then empty text. A kicked member
        // therefore gets the removal message even when the text is also empty.
        if (own == null || !own.isSubscribed) {
            throw HttpApi.fail("你已被移除此群聊");
        }
        // blacklistUser adds the blacklisted user to the direct room's bannedUserIds, so that
        // user's messages are refused here.
        if (room.bannedUserIds.contains(user.userId)) {
            throw HttpApi.fail("对方已拒收");
        }
        if (str(data, "message").isEmpty()) {
            throw HttpApi.fail("消息不能为空");
        }
        ChatMessage c = new ChatMessage();
        c.messageId = store.newId("c");
        c.roomId = room.roomId;
        c.message = str(data, "message");
        c.userId = user.userId;
        // Times strictly increase within a room. If the last message has createdAt 1000 and the
        // clock reads 1000 or 990, the new message gets 1001.
        long now = System.currentTimeMillis();
        if (!room.history.isEmpty()) {
            now = Math.max(now, room.history.get(room.history.size() - 1).createdAt + 1);
        }
        c.createdAt = c.updatedAt = now;
        room.history.add(c);
        // leaveRoom keeps a direct room's userIds, so a member who left is subscribed and invited
        // here again. This happens before the message push, so their client has the room first.
        if (room.type.equals(Store.DIRECT_ROOM)) {
            for (String id : room.userIds) {
                Subscription s = store.sub(id, room.roomId);
                if (s == null && store.users.containsKey(id)) {
                    store.subscribe(id, room);
                    push(id, "invite-to-room", obj("roomId", room.roomId));
                }
            }
            boolean changed = false;
            // Each greeting flag only goes from 0 to 1, once. Both members are told only when a
            // flag changed.
            if ("1".equals(str(data, "greeting1")) && room.greeting1 == 0) {
                room.greeting1 = 1;
                changed = true;
            }
            if ("1".equals(str(data, "greeting2")) && room.greeting2 == 0) {
                room.greeting2 = 1;
                changed = true;
            }
            if (changed) {
                for (String id : room.userIds) {
                    push(id, "direct-chat-greeting", obj("roomId", room.roomId,
                            "greeting1", room.greeting1, "greeting2", room.greeting2));
                }
            }
        }
        Map<String, Object> messageData = store.chatMessageJson(c);
        // The sender gets the message in the ack, not as a push. Other subscribed members get it
        // even while in the room; only those not in the room have unread raised.
        for (String id : room.userIds) {
            Subscription s = store.sub(id, room.roomId);
            if (!id.equals(user.userId) && s != null && s.isSubscribed) {
                if (!s.inRoom) {
                    s.unread++;
                }
                push(id, "message", obj("messageData", messageData));
            }
        }
        return success(obj("messageData", messageData));
    }

    // The target gets a subscription too, and an invite so that it has the room before messages.
    private Object createDirectRoom(SocketIOClient client, Map<String, Object> data) {
        User me = user(str(data, "userId"));
        User target = user(str(data, "targetId"));
        bind(client, me.userId);
        // Comparing references works because user() returns the stored object, which is the same
        // one for the same id.
        if (me == target) {
            throw HttpApi.fail("不能和自己私聊");
        }
        Room room = store.directRoom(me.userId, target.userId);
        Subscription sub = store.subscribe(me.userId, room);
        // The target is invited only when it has no subscription yet, so repeating the request
        // sends no second invite.
        if (store.sub(target.userId, room.roomId) == null) {
            store.subscribe(target.userId, room);
            push(target.userId, "invite-to-room", obj("roomId", room.roomId));
        }
        return success(store.subAndRoom(sub));
    }

    @SuppressWarnings("unchecked")
    private Object createStoryRoom(SocketIOClient client, Map<String, Object> data) {
        // The first id is taken as the creator. Ids become strings through String.valueOf, so 7
        // gives "7". Unknown ids after the first are skipped without failing.
        List<Object> ids = data.get("userIds") instanceof List ? (List<Object>) data.get("userIds")
                : new ArrayList<Object>();
        if (ids.isEmpty()) {
            throw HttpApi.fail("缺少成员");
        }
        User creator = user(String.valueOf(ids.get(0)));
        bind(client, creator.userId);
        Room room = store.storyRoom(str(data, "roomId"));
        if (room == null) {
            throw HttpApi.fail("故事不存在");
        }
        for (Object id : ids) {
            if (store.users.containsKey(String.valueOf(id))) {
                store.subscribe(String.valueOf(id), room);
            }
        }
        return success(store.subAndRoom(store.sub(creator.userId, room.roomId)));
    }

    private Object joinRoom(SocketIOClient client, Map<String, Object> data) {
        User user = user(str(data, "userId"));
        bind(client, user.userId);
        // Falls back to storyRoom for an id not yet in the rooms map.
        Room room = store.rooms.get(str(data, "roomId"));
        if (room == null) {
            room = store.storyRoom(str(data, "roomId"));
        }
        if (room == null) {
            throw HttpApi.fail("聊天室不存在");
        }
        // A direct room admits only its two members. A story room admits anyone not in kicked, and
        // inviteToRoom takes users out of kicked.
        if (room.type.equals(Store.DIRECT_ROOM) ? !room.userIds.contains(user.userId)
                : room.kicked.contains(user.userId)) {
            throw HttpApi.fail("你已被移除此群聊");
        }
        return success(store.subAndRoom(store.subscribe(user.userId, room)));
    }

    private Object leaveRoom(SocketIOClient client, Map<String, Object> data) {
        User user = user(str(data, "userId"));
        bind(client, user.userId);
        Room room = room(str(data, "roomId"));
        if (store.sub(user.userId, room.roomId) == null) {
            throw HttpApi.fail("你不在此群聊中");
        }
        // A story room's admin cannot leave, so the room keeps an admin.
        if (room.type.equals(Store.STORY_ROOM) && room.adminUserIds.contains(user.userId)) {
            throw HttpApi.fail("群主不能退出群聊");
        }
        // Only story rooms drop the user from userIds. In a direct room the next message from the
        // other member subscribes the leaver again.
        store.subscriptions.remove(Store.subKey(user.userId, room.roomId));
        if (room.type.equals(Store.STORY_ROOM)) {
            room.userIds.remove(user.userId);
        }
        room.mutedUserIds.remove(user.userId);
        return success(obj("subscription", obj("roomId", room.roomId)));
    }

    // The kicked user's client asks for its (no longer subscribed) subscription.
    private Object kickedFromRoom(SocketIOClient client, Map<String, Object> data) {
        User user = user(str(data, "userId"));
        bind(client, user.userId);
        Room room = room(str(data, "roomId"));
        Subscription sub = store.sub(user.userId, room.roomId);
        if (sub == null) {
            // The subscription exists only to be returned. The user is then taken out of
            // room.userIds.
            sub = store.subscribe(user.userId, room);
            room.userIds.remove(user.userId);
        }
        // A kicked user gets false. Once an invite has removed them from kicked, the same request
        // gives true.
        sub.isSubscribed = !room.kicked.contains(user.userId);
        return success(store.subAndRoom(sub));
    }

    // An admin removes a member, who is told with "kicked-from-room".
    private Object deleteUserFromRoom(SocketIOClient client, Map<String, Object> data) {
        // The actor comes from the socket's binding, not from the payload. A socket that never
        // sent an event with a known user id therefore fails the admin check.
        String actor = client.get("userId");
        Room room = room(str(data, "roomId"));
        User target = user(str(data, "userId"));
        if (actor == null || !room.adminUserIds.contains(actor)) {
            throw HttpApi.fail("只有群主可以移除成员");
        }
        if (target.userId.equals(actor)) {
            throw HttpApi.fail("不能移除自己");
        }
        room.userIds.remove(target.userId);
        // Being in kicked blocks joinRoom for this story room until an invite removes the user
        // from it.
        room.kicked.add(target.userId);
        Subscription sub = store.sub(target.userId, room.roomId);
        if (sub != null) {
            sub.isSubscribed = false;
        }
        push(target.userId, "kicked-from-room", obj("roomId", room.roomId));
        return success(obj("room", store.roomJson(room)));
    }

    // Invitees become members at once; the push lets their clients fetch the room.
    @SuppressWarnings("unchecked")
    private Object inviteToRoom(SocketIOClient client, Map<String, Object> data) {
        String actor = client.get("userId");
        Room room = room(str(data, "roomId"));
        // The inviter must be a subscribed member, identified by this socket's binding.
        Subscription own = actor == null ? null : store.sub(actor, room.roomId);
        if (own == null || !own.isSubscribed) {
            throw HttpApi.fail("你不在此群聊中");
        }
        List<Object> ids = data.get("userIds") instanceof List ? (List<Object>) data.get("userIds")
                : new ArrayList<Object>();
        for (Object o : ids) {
            String id = String.valueOf(o);
            if (store.users.containsKey(id)) {
                // An invite clears an earlier kick, so the invitee can join again.
                room.kicked.remove(id);
                store.subscribe(id, room);
                push(id, "invite-to-room", obj("roomId", room.roomId));
            }
        }
        return success(obj("room", store.roomJson(room)));
    }

    // Toggles the target in the pair's direct room ban list and tells the target.
    private Object blacklistUser(SocketIOClient client, Map<String, Object> data) {
        User me = user(str(data, "userId"));
        User target = user(str(data, "targetId"));
        bind(client, me.userId);
        Room room = store.rooms.get(Store.directRoomId(me.userId, target.userId));
        if (room == null) {
            throw HttpApi.fail("没有和该用户的私聊");
        }
        // remove returns true when the target was already banned, so this call unbans. Otherwise
        // the target is added and banned is true. The first call bans, the second unbans.
        boolean banned = !room.bannedUserIds.remove(target.userId);
        if (banned) {
            room.bannedUserIds.add(target.userId);
        }
        Subscription sub = store.sub(target.userId, room.roomId);
        // A target without a subscription gets one, so the push can carry the subscription and
        // room.
        if (sub == null) {
            sub = store.subscribe(target.userId, room);
        }
        push(target.userId, "blacklist-user", store.subAndRoom(sub));
        return success(obj("banned", banned));
    }
}
