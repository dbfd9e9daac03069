/*
 * Keeps one shared Socket.IO client for chat, sends named events to the server and handles the
 * events the server pushes back. Each outgoing method first calls isConnected, which returns false
 * and starts a connect when the socket is down. It then emits a JSON payload with an
 * acknowledgment callback. The callback turns the first ack argument into a JSONObject and hands
 * it to an OnEventListener or to ChatUtil. Listeners registered by addSocketListeners store the
 * connection status in the login shared preferences, request the user's subscribed rooms on each
 * connect or reconnect, and pass incoming messages, invitations, kicks, blacklists and greetings
 * to ChatUtil and EventBus.
 */
package com.renletec.android.pizaiyang.util.SocketIO;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.application.MainApplication;
import com.renletec.android.pizaiyang.eventbus.ChatMessageListEvent;
import com.renletec.android.pizaiyang.util.ChatUtil;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All public methods are static and reach the single socket through getInstance(), so callers
 * never hold an instance themselves.
 */
public class PizaiyangSocketManager {
    /**
     * Set once by the constructor; if IO.socket throws URISyntaxException it keeps its initial
     * null.
     */
    private Socket socket = null;
    private static final String NOT_CONNECTED = "未连接";
    /**
     * CONNECTED, CONNECTING and DISCONNECTED are the values that the lifecycle listeners write
     * under the socket_status key of the login preferences.
     */
    private static final String CONNECTED = "已连接";
    private static final String CONNECTING = "连接中...";
    private static final String DISCONNECTED = "已断开";
    /**
     * Read from resources when the class is initialized, so MainApplication's context must already
     * be available the first time this class is touched.
     */
    private static String socketUrl = MainApplication.getContext().getString(R.string.socket_url);
    private static PizaiyangSocketManager singleInstance;


    /**
     * IO.socket only builds the client from the URL with default options; no connection is opened
     * until establishConnection calls connect().
     */
    private PizaiyangSocketManager () {
        try {
            IO.Options options = new IO.Options();
            socket = IO.socket(socketUrl, options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PizaiyangSocketManager getInstance() {
        if (singleInstance == null) {
            singleInstance = new PizaiyangSocketManager();
        }
        return singleInstance;
    }

    public static void establishConnection() {
        // connect() returns at once; the result arrives later through the connect, connecting or
        // error listeners that addSocketListeners registers.
        getInstance().socket.connect();
    }

    /**
     * 断开socket连接
     */
    public static void closeConnection() {
        Log.e("Socket Disconnect", "Pizaiyang");
        getInstance().socket.disconnect();
    }

    /**
     * Sends a chat message. The server's ack reaches listener.onSuccess: for example an ack
     * argument {"status":"success"} is turned into a string, parsed again into a JSONObject and
     * delivered. If that parse fails, the exception is only printed and the listener hears
     * nothing.
     */
    public static void message(JSONObject messageObject, final OnEventListener listener) {
        // isConnected has a side effect: when it returns false it has already asked the socket to
        // connect, so this check also triggers a reconnect.
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("message", messageObject, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the rooms the user is subscribed to and hands the parsed ack to
     * ChatUtil.updateSubscriptions. With no listener to tell, it simply returns when the socket is
     * down. onConnect calls it after each connect.
     */
    public static void subscribedRooms(JSONObject userObject) {
        if (!PizaiyangSocketManager.isConnected()) {
            return;
        }
        getInstance().socket.emit("subscribed-rooms", userObject, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    ChatUtil.shareInstance().updateSubscriptions(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for a direct-message room built from jsonObj. The parsed ack goes to the
     * listener in the same way as in message().
     */
    public static void createDirectMessageRoom(JSONObject jsonObj, final OnEventListener listener) {
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("create-direct-message-room", jsonObj, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Emits blacklist-user with the opponent's data. The parsed ack goes to the listener. The
     * server's push of the same event name is handled separately by onBlackListed.
     */
    public static void blacklistUser(JSONObject opponentUser, final OnEventListener listener) {
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("blacklist-user", opponentUser, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to create a story room from storyObj and reports the parsed ack to the
     * listener.
     */
    public static void createStoryRoom(JSONObject storyObj, final OnEventListener listener) {
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("create-story-room", storyObj, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fire-and-forget removal of a user from a room. It returns quietly when the socket is down,
     * and the ack is only logged.
     */
    public static void deleteUserFromRoom(JSONObject joinRoomObj) {
        if (!PizaiyangSocketManager.isConnected()) {
            return;
        }
        getInstance().socket.emit("delete-user-from-room", joinRoomObj, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
            }
        });
    }

    /**
     * Emits leave-room and passes the parsed ack to the listener, as the other room calls do.
     */
    public static void leaveFromRoom(JSONObject objToLeave, final OnEventListener listener) {
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("leave-room", objToLeave, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Emits kicked-from-room. onKickedFromRoom calls it to answer the server's kicked-from-room
     * push with the local user's id.
     */
    public static void kickedFromRoom(JSONObject objToKickOut, final OnEventListener listener) {
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("kicked-from-room", objToKickOut, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Emits join-room with a roomId/userId object. Besides direct callers, onInviteToRoom uses it
     * to accept every invitation automatically.
     */
    public static void joinRoom(JSONObject joinRoomObj, final OnEventListener listener) {
        if (!PizaiyangSocketManager.isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("join-room", joinRoomObj, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 邀请加入房间
     */
    public static void inviteToRoom(JSONObject joinRoomObj, final OnEventListener listener) {
        // A JSONException with the text "socket disconnected" is what callers receive in onFailure
        // when the socket is down.
        if (!isConnected()) {
            listener.onFailure(new JSONException("socket disconnected"));
        }
        getInstance().socket.emit("invite-to-room", joinRoomObj, new Ack() {
            @Override
            public void call(Object... args) {
                Log.e("!!!!!ARGS: ", args[0].toString());
                try {
                    JSONObject result = new JSONObject(args[0].toString());
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查看socket连接状况，如果没有连接则尝试连接
     * @return 返回连接状态
     */
    public static Boolean isConnected() {
        // Returns a boxed Boolean. Every false result also calls establishConnection, so each
        // emitting method doubles as a reconnect trigger.
        if (getInstance().socket.connected()) {
            return true;
        } else {
            // 否则重新连接
            PizaiyangSocketManager.establishConnection();
            return false;
        }
    }

    /**
     * 连接(connect)时的回调函数
     * 连接(reconnect)时的回调函数
     */
    private static Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Socket Connected", args.toString());
            // Registered for both EVENT_CONNECT and EVENT_RECONNECT, so the status and room
            // subscriptions are refreshed after every reconnect as well.
            JSONObject userObj = new JSONObject();
            Context context = MainApplication.getContext();
            SharedPreferences loginSharedPref = context.getSharedPreferences(context.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
            SharedPreferences.Editor loginEditor = loginSharedPref.edit();
            loginEditor.putString(context.getString(R.string.socket_status), CONNECTED);
            // If no user id was stored, the user_not_exist resource string is sent as the userId
            // instead.
            String localUserId = loginSharedPref.getString(context.getString(R.string.login_userId),
                    context.getString(R.string.user_not_exist));
            try {
                userObj.put("userId", localUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so readers see CONNECTED right away.
            loginEditor.apply();
            // Called from the connect event, where isConnected normally returns true, so the
            // subscribed-rooms request is sent instead of being skipped.
            PizaiyangSocketManager.subscribedRooms(userObj);
        }
    };

    /**
     * 正在连接(connecting)时的回调函数
     * 正在连接(reconnecting)时的回调函数
     */
    private static Emitter.Listener onConnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Socket Connecting", "Pizaiyang");
            Context context = MainApplication.getContext();
            SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Serves both EVENT_CONNECTING and EVENT_RECONNECTING, so both show up as the same
            // CONNECTING status.
            editor.putString(context.getString(R.string.socket_status), CONNECTING);
            editor.apply();
        }
    };

    /**
     * 断开连接(disconnect)时的回调函数
     */
    private static Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Socket Disconnect", "Pizaiyang");
            Context context = MainApplication.getContext();
            SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // A disconnect and any of the five error events all store the same DISCONNECTED value;
            // the preference does not tell an error apart from a normal disconnect.
            editor.putString(context.getString(R.string.socket_status), DISCONNECTED);
            editor.apply();
        }
    };

    /**
     * 出现错误(error)时的回调函数
     * 连接错误(connect_error)时的回调函数
     * 连接超时(connect_timeout)时的回调函数
     * 重新连接错误时(reconnect_error)的回调函数
     * 重新连接失败(reconnect_failed)的回调函数
     */
    private static Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("Socket Error", args.toString());
            Context context = MainApplication.getContext();
            SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Shared by five error events. Like onDisconnect it only writes the status and does
            // not retry; the next isConnected call is what starts a new connect.
            editor.putString(context.getString(R.string.socket_status), DISCONNECTED);
            editor.apply();
        }
    };

    /**
     * 被加入黑名单(blacklist-user)时的回调函数
     */
    private static Emitter.Listener onBlackListed = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // The payload is expected to hold "subscription" and "room" objects. optJSONObject
                // yields null for a key that is missing or not an object, and that null is passed
                // on to ChatUtil as is.
                JSONObject result = new JSONObject(args[0].toString());
                JSONObject subscription = result.optJSONObject("subscription");
                JSONObject room = result.optJSONObject("room");
                ChatUtil.shareInstance().updateSubscriptionAndRoom(subscription, room);
                // The empty ChatMessageListEvent only signals subscribers to reload the chat list
                // after the subscription and room are stored.
                EventBus.getDefault().post(new ChatMessageListEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 接收到新消息(message)的回调函数
     */
    private static Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // The message itself sits under "messageData" inside the pushed object, and it is
                // stored through ChatUtil before any unread counting.
                JSONObject dataObj = new JSONObject(args[0].toString());
                JSONObject messageObject = dataObj.optJSONObject("messageData");
                ChatUtil.shareInstance().insertUpdateChatMessage(messageObject, false, true);
                String roomId = messageObject.optString("roomId");
                // The unread count rises only for rooms other than the one open now. For example,
                // with currentRoomId "r1", a message for "r2" calls updateUnreadNum("r2"), while a
                // message for "r1" does not.
                if (!ChatUtil.shareInstance().currentRoomId.equals(roomId)) {
                    ChatUtil.shareInstance().updateUnreadNum(messageObject.optString("roomId"));
                }
                // Called with the room id for every incoming message, whether or not the room is
                // the current one.
                ChatUtil.shareInstance().isMutedRoom(messageObject.optString("roomId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 接受到邀请开始对话的消息(invite-to-room)的回调函数
     */
    private static Emitter.Listener onInviteToRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject dataObj = new JSONObject(args[0].toString());
                // Builds {"roomId": invited room, "userId": local user} so that the invitation is
                // accepted with no prompt to the user.
                JSONObject joinRoomObj = new JSONObject();
                SharedPreferences preferences = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
                String userId = preferences.getString(MainApplication.getContext().getString(R.string.login_userId),
                        MainApplication.getContext().getString(R.string.user_not_exist));
                try {
                    joinRoomObj.put("roomId", dataObj.optString("roomId"));
                    joinRoomObj.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PizaiyangSocketManager.joinRoom(joinRoomObj, new OnEventListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Only an ack whose "status" is exactly "success" updates the
                        // subscription. Other acks and connection failures are dropped without
                        // notice.
                        if (object.optString("status").equals("success")) {
                            ChatUtil.shareInstance().updateSubscription(object);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        return;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 接收到私聊问候消息(direct-chat-greeting)时的回调函数
     */
    private static Emitter.Listener onDirectChatGreeting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject dataObj = new JSONObject(args[0].toString());
                // The whole pushed object goes to ChatUtil.configGreeting without any field being
                // picked out here.
                ChatUtil.shareInstance().configGreeting(dataObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 被踢出房间(kicked-from-room)时的回调函数
     */
    private static Emitter.Listener onKickedFromRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The reply reuses the kicked-from-room event name, carrying the room id from the push
            // and the locally stored user id.
            JSONObject leaveRoomObj = new JSONObject();
            SharedPreferences preferences = MainApplication.getContext()
                    .getSharedPreferences(MainApplication.getContext().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
            String userId = preferences.getString(MainApplication.getContext().getString(R.string.login_userId),
                    MainApplication.getContext().getString(R.string.user_not_exist));
            try {
                JSONObject dataObj = new JSONObject(args[0].toString());
                leaveRoomObj.put("roomId", dataObj.optString("roomId"));
                leaveRoomObj.put("userId", userId);
                PizaiyangSocketManager.kickedFromRoom(leaveRoomObj, new OnEventListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // On success the subscription is updated before ChatMessageListEvent is
                        // posted, so the list that reloads already sees the change.
                        if (object.optString("status").equals("success")) {
                            ChatUtil.shareInstance().updateSubscription(object);
                            EventBus.getDefault().post(new ChatMessageListEvent());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        return;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Callback for the emitting methods. onSuccess receives the server's ack parsed as JSON, and
     * onFailure receives the "socket disconnected" exception.
     */
    public interface OnEventListener {
        void onSuccess(JSONObject object);

        void onFailure(Exception e);
    }

    /**
     * Must run for any pushed event or status update to be handled. Reconnect events share
     * onConnect and onConnecting, and five error events share onError.
     */
    public static void addSocketListeners() {
        // Drops the listeners of an earlier call, so that none is registered twice.
        getInstance().socket.off();
        getInstance().socket.on(Socket.EVENT_CONNECT, onConnect);
        getInstance().socket.on(Socket.EVENT_CONNECTING, onConnecting);
        getInstance().socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        getInstance().socket.on(Socket.EVENT_RECONNECT, onConnect);
        getInstance().socket.on(Socket.EVENT_RECONNECTING, onConnecting);
        getInstance().socket.on(Socket.EVENT_ERROR, onError);
        getInstance().socket.on(Socket.EVENT_CONNECT_ERROR, onError);
        getInstance().socket.on(Socket.EVENT_CONNECT_TIMEOUT, onError);
        getInstance().socket.on(Socket.EVENT_RECONNECT_ERROR, onError);
        getInstance().socket.on(Socket.EVENT_RECONNECT_FAILED, onError);
        // Server-pushed chat events. "message", "blacklist-user", "invite-to-room" and
        // "kicked-from-room" use the same names that the emitting methods send.
        getInstance().socket.on("blacklist-user", onBlackListed);
        getInstance().socket.on("message", onMessage);
        getInstance().socket.on("invite-to-room", onInviteToRoom);
        getInstance().socket.on("kicked-from-room", onKickedFromRoom);
        getInstance().socket.on("direct-chat-greeting", onDirectChatGreeting);
    }

    /**
     * off(event, listener) matches by listener instance, which works because each listener is a
     * single static field shared with addSocketListeners.
     */
    public static void removeSocketListeners() {
        getInstance().socket.off(Socket.EVENT_CONNECT, onConnect);
        getInstance().socket.off(Socket.EVENT_CONNECTING, onConnecting);
        getInstance().socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        getInstance().socket.off(Socket.EVENT_RECONNECT, onConnect);
        getInstance().socket.off(Socket.EVENT_RECONNECTING, onConnecting);
        getInstance().socket.off(Socket.EVENT_ERROR, onError);
        getInstance().socket.off("blacklist-user", onBlackListed);
        getInstance().socket.off("message", onMessage);
        getInstance().socket.off("invite-to-room", onInviteToRoom);
        getInstance().socket.off("kicked-from-room", onKickedFromRoom);
        getInstance().socket.off("direct-chat-greeting", onDirectChatGreeting);
    }
}
