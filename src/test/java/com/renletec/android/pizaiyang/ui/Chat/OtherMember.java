package com.renletec.android.pizaiyang.ui.Chat;

import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The other side of a chat: a second device, an io.socket client of its own on the stand-in chat
 * server, speaking for one user as the app does (its first emit binds the socket to the user).
 */
public final class OtherMember {

    public final String userId;
    private final Socket socket;
    /** Every push this device got: "event payload". */
    private final List<String> received = new ArrayList<>();

    public OtherMember(String userId) throws Exception {
        this.userId = userId;
        IO.Options options = new IO.Options();
        // Its own connection, not the app's (the client shares managers per URL otherwise).
        options.forceNew = true;
        // Straight to a websocket: an emit made while polling upgrades to a websocket may be lost.
        options.transports = new String[]{io.socket.engineio.client.transports.WebSocket.NAME};
        socket = IO.socket(RuntimeEnvironment.getApplication().getString(R.string.socket_url), options);
        for (final String event : new String[]{"message", "invite-to-room", "kicked-from-room", "blacklist-user"}) {
            socket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    synchronized (received) {
                        received.add(event + " " + args[0]);
                    }
                }
            });
        }
        socket.connect();
        emit("subscribed-rooms", new JSONObject().put("userId", userId));
    }

    /**
     * Emits and waits for the server's ack. The app's main thread keeps running meanwhile, as on a
     * device: the socket's event thread, which also delivers this ack, may be waiting for it.
     */
    public JSONObject emit(String event, JSONObject payload) throws Exception {
        final CompletableFuture<JSONObject> ack = new CompletableFuture<>();
        socket.emit(event, payload, new Ack() {
            @Override
            public void call(Object... args) {
                try {
                    ack.complete(new JSONObject(args[0].toString()));
                } catch (Exception e) {
                    ack.completeExceptionally(e);
                }
            }
        });
        AppTestSupport.await(ack::isDone);
        return ack.get();
    }

    public JSONObject directRoomWith(String targetId) throws Exception {
        return emit("create-direct-message-room", new JSONObject().put("targetId", targetId).put("userId", userId));
    }

    public JSONObject join(String roomId) throws Exception {
        return emit("join-room", new JSONObject().put("roomId", roomId).put("userId", userId));
    }

    public JSONObject say(String roomId, String text) throws Exception {
        return emit("message", new JSONObject().put("user", new JSONObject().put("userId", userId))
                .put("payload", new JSONObject()).put("mentions", new JSONArray())
                .put("message", text).put("roomId", roomId));
    }

    /** The pushes got so far whose event and payload contain all the given parts. */
    public List<String> got(String... parts) {
        List<String> found = new ArrayList<>();
        synchronized (received) {
            for (String push : received) {
                boolean all = true;
                for (String part : parts) {
                    all &= push.contains(part);
                }
                if (all) {
                    found.add(push);
                }
            }
        }
        return found;
    }

    public void leave() {
        socket.disconnect();
        socket.close();
    }
}
