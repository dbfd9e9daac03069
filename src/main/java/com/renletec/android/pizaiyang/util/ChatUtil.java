/*
 * Keeps the local subscription and chat-message stores in step with server JSON, and renders
 * bracketed emoji tags in text. A single shared instance, built through shareInstance, holds the
 * two repositories and the login preferences. Most methods read the login user id from those
 * preferences on each call and use it with a room id to find that user's subscription row. Server
 * payloads arrive under a "data" object: subscriptions and rooms are merged into one Subscription
 * row per room, and each room's last message is written to the message store.
 * updateLatestTimestampChatMsg fetches room history over the network and writes it back through
 * insertUpdateChatMessage.
 */
package com.renletec.android.pizaiyang.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.application.MainApplication;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.repo.ChatMessageRepository;
import com.renletec.android.pizaiyang.repo.SubscriptionRepository;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtil {

    /**
     * Created lazily by shareInstance; every caller shares its repositories and preferences.
     */
    private static ChatUtil instance;
    private SubscriptionRepository mRepo;
    private ChatMessageRepository mChatRepo;

    public String currentRoomId = "";
    private ChatUtil(){}
    private SharedPreferences pref;
    private String userId;

    {
        // Runs before the private constructor body, so the repositories and preferences exist as
        // soon as shareInstance creates the instance; MainApplication must already be set up by
        // then.
        mRepo = new SubscriptionRepository((Application) MainApplication.getMyApplication());
        mChatRepo = new ChatMessageRepository((Application) MainApplication.getMyApplication());
        pref = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static ChatUtil shareInstance() {
        if (instance == null) {
            instance = new ChatUtil();
        }
        return instance;
    }

    public ChatMessage getChatMessage(String messageId){
        return mChatRepo.getChatMessage(messageId);
    }

    /**
     * Expects "data" to hold one "subscription" and one "room" object, and merges both into a
     * single row through updateSubscriptionAndRoom.
     */
    public void updateSubscription(JSONObject jobj) {
        JSONObject data = jobj.optJSONObject("data");
        JSONObject room = data.optJSONObject("room");
        JSONObject subscription = data.optJSONObject("subscription");
        updateSubscriptionAndRoom(subscription, room);
    }

    public void updateSubscriptions(JSONObject jobj) {
        JSONObject data = jobj.optJSONObject("data");
        JSONArray rooms = data.optJSONArray("rooms");
        JSONArray subscriptions = data.optJSONArray("subscriptions");
        // Caches the login user in the field that addRoom reads; until this
        // runs that field is null.
        userId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        // Subscriptions are stored first because addRoom only writes a room that already has a
        // subscription row for the login user.
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.optJSONObject(i);
            addSubscription(subscription);
        }
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            addRoom(room);
        }
    }

    public void updateMutedUserIds(JSONObject jobj) {
        // Falls back to the user_not_exist string when no login id is stored, so the lookups below
        // then use that value as the user id.
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        JSONObject data = jobj.optJSONObject("data");
        JSONObject room = data.optJSONObject("room");
        // Reads the stored row and replaces only its muted list before writing it back, so the
        // counters, name and last message in that row are kept.
        Subscription subscription=mRepo.getSubscription(loginUserId,room.optString("roomId"));
        Log.d("ddddd",room.toString());
        subscription.setMutedUserIds(arrayToList(room.optJSONArray("mutedUserIds")));
        mRepo.insert(subscription);

    }

    public void deleteSubscription(String roomId) {
        // Deletes by room id alone, with no login-user filter applied here.
        mRepo.delete(roomId);
    }

    public void addSubscription(JSONObject jobj) {
        // Builds a row from subscription fields only; room fields stay at the Subscription
        // defaults until addRoom or updateSubscriptionAndRoom fills them. Missing keys become "",
        // 0 or false through the opt getters.
        Subscription s = new Subscription();
        s.setUserId(jobj.optString("userId"));
        s.setRoomId(jobj.optString("roomId"));
        s.setUnread(jobj.optInt("unread"));
        s.setUserMentions(jobj.optInt("userMentions"));
        s.setSubscribed(jobj.optBoolean("isSubscribed"));
        s.setInRoom(jobj.optBoolean("inRoom"));
        s.setGroupMentions(jobj.optInt("groupMentions"));
        s.setName(jobj.optString("name"));

        mRepo.insert(s);
    }

    public void addRoom(JSONObject jobj) {
        Subscription s = new Subscription();
        // When the room has a last message, this value is overwritten by that message's creation
        // time further down.
        s.setCreatedAt(jobj.optLong("createdAt"));
        s.setRoomThumbnailImageUrl(jobj.optString("roomThumbnailImageUrl"));
        s.setType(jobj.optString("type"));
        s.setMutedUserIds(arrayToList(jobj.optJSONArray("mutedUserIds")));
        s.setAdminUserIds(arrayToList(jobj.optJSONArray("adminUserIds")));
        s.setUserIds(arrayToList(jobj.optJSONArray("userIds")));
        s.setBannedUserIds(arrayToList(jobj.optJSONArray("bannedUserIds")));
        s.setLastChatMessageAt(jobj.optLong("lastChatMessageAt"));
        s.setRoomId(jobj.optString("roomId"));
        JSONObject lastMessage = jobj.optJSONObject("lastChatMessage");
        if (lastMessage != null) {
            s.setLastChatMessageText(lastMessage.optString("message"));
            s.setLastChatMessageId(lastMessage.optString("messageId"));
            s.setCreatedAt(lastMessage.optLong("createdAt"));
            // Stores the last message flagged as a request message, and also sets it as the last
            // message on the login user's subscription row.
            insertUpdateChatMessage(lastMessage,true, true);
        }
        // Uses the userId cached by updateSubscriptions; a room with no matching subscription row
        // is skipped and nothing is written for it.
        Subscription subscription = mRepo.getSubscription(userId, s.getRoomId());
        if (subscription == null) {
            return;
        }
        // Copies the subscription-side fields into the new room row, so that writing it keeps the
        // counters and flags stored by addSubscription.
        s.setUserId(subscription.getUserId());
        s.setRoomId(subscription.getRoomId());
        s.setUnread(subscription.getUnread());
        s.setUserMentions(subscription.getUserMentions());
        s.setInRoom(subscription.isInRoom());
        s.setGroupMentions(subscription.getGroupMentions());
        s.setName(subscription.getName());
        s.setSubscribed(subscription.isSubscribed());
        mRepo.insert(s);
    }

    /**
     * Both objects must be present. The subscription supplies user, counters and name; the room
     * supplies type, id lists, timestamps and last message. Unlike addRoom, createdAt keeps the
     * room's value even when a last message exists, and that message is stored with isRequest
     * false.
     */
    public void updateSubscriptionAndRoom(JSONObject subscription, JSONObject room) {
        Subscription s = new Subscription();
        s.setUserId(subscription.optString("userId"));
        s.setRoomId(subscription.optString("roomId"));
        s.setUnread(subscription.optInt("unread"));
        s.setUserMentions(subscription.optInt("userMentions"));
        s.setSubscribed(subscription.optBoolean("isSubscribed"));
        s.setInRoom(subscription.optBoolean("inRoom"));
        s.setGroupMentions(subscription.optInt("groupMentions"));
        s.setName(subscription.optString("name"));

        s.setCreatedAt(room.optLong("createdAt"));
        s.setRoomThumbnailImageUrl(room.optString("roomThumbnailImageUrl"));
        s.setType(room.optString("type"));

        s.setMutedUserIds(arrayToList(room.optJSONArray("mutedUserIds")));

        s.setAdminUserIds(arrayToList(room.optJSONArray("adminUserIds")));
        s.setUserIds(arrayToList(room.optJSONArray("userIds")));
        s.setBannedUserIds(arrayToList(room.optJSONArray("bannedUserIds")));
        s.setLastChatMessageAt(room.optLong("lastChatMessageAt"));
        JSONObject lastMessage = room.optJSONObject("lastChatMessage");
        if (lastMessage != null) {
            s.setLastChatMessageText(lastMessage.optString("message"));
            s.setLastChatMessageId(lastMessage.optString("messageId"));
            insertUpdateChatMessage(lastMessage, false, true);
        }
        mRepo.insert(s);
    }

    /**
     * Returns an empty list for a null array, so callers never get null. An element that getString
     * cannot read is skipped after its stack trace is printed. Object elements are kept as their
     * JSON text, which isAdministrator parses back.
     */
    private List<String> arrayToList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Handles a pushed message found under data.messageData: it is stored as a normal message and
     * set as the room's last message.
     */
    public void updateChatMessage(JSONObject jobj) {
        JSONObject data = jobj.optJSONObject("data");
        JSONObject messageJson = data.optJSONObject("messageData");
        insertUpdateChatMessage(messageJson, false, true);
    }



    /**
     * Adds one to the stored unread count (for example 3 becomes 4). The row must exist for the
     * login user and this room.
     */
    public void updateUnreadNum(String roomId){
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));
        Subscription subscription=mRepo.getSubscription(loginUserId,roomId);
        int unread=subscription.getUnread()+1;
        mRepo.updateUnreadNum(loginUserId,roomId,unread);
    }

    /**
     * Reads roomId, greeting1 and greeting2 from the top level of jobj, not from under "data"; a
     * missing count becomes 0.
     */
    public void configGreeting(JSONObject jobj){
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        String roomId=jobj.optString("roomId");
        int receiveGreetingsPeople=jobj.optInt("greeting1");
        int sendGreetingsPeople=jobj.optInt("greeting2");
        mRepo.updateGreetingdNum(loginUserId,roomId,receiveGreetingsPeople,sendGreetingsPeople);
    }

    /**
     * messageJson must hold a "user" object for the sender fields. isRequest is stored on the
     * message. updateSubs decides whether the login user's subscription row also gets this
     * message, with its createdAt, as its last message.
     */
    public void insertUpdateChatMessage(JSONObject messageJson, boolean isRequest, boolean updateSubs) {
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        ChatMessage cm = new ChatMessage();
        cm.setMessageId(messageJson.optString("messageId"));
        cm.setRoomId(messageJson.optString("roomId"));
        cm.setType(messageJson.optString("type"));
        cm.setMessage(messageJson.optString("message"));
        cm.setUpdatedAt(messageJson.optLong("updatedAt"));
        cm.setCreatedAt(messageJson.optLong("createdAt"));
        JSONObject messageUserJson = messageJson.optJSONObject("user");
        cm.setUserId(messageUserJson.optString("userId"));
        cm.setImgUrl(messageUserJson.optString("imgUrl"));
        cm.setUsername(messageUserJson.optString("username"));
        cm.setRequest(isRequest);
        mChatRepo.insert(cm);
        if (updateSubs) {
            mRepo.updateLastMessageIdAndMessageText(loginUserId,cm.getRoomId(), cm.getMessageId(), cm.getMessage(), messageJson.optLong("createdAt"));
        }
    }

    public boolean isMutedRoom(String roomId) {
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        Subscription s = mRepo.getSubscription(loginUserId, roomId);
        // Muted means that the login user's own id is in the room's muted list.
        for (int i = 0; i < s.mutedUserIds.size(); i++) {
            if (s.mutedUserIds.get(i).equals(loginUserId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the given userId, which may be any user, against the banned list held in the login
     * user's row for the room.
     */
    public boolean isBanned(String roomId, String userId) {
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        Subscription s = mRepo.getSubscription(loginUserId, roomId);
        for (int i = 0; i < s.bannedUserIds.size(); i++) {
            if (s.bannedUserIds.get(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdministrator(String roomId) {
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        Subscription s = mRepo.getSubscription(loginUserId, roomId);
        if (s.adminUserIds != null) {
            try {
                // Every admin entry is checked; each is parsed as a JSON object carrying
                // "userId", and an empty list means no admin.
                for (int i = 0; i < s.adminUserIds.size(); i++) {
                    JSONObject jobj = new JSONObject(s.adminUserIds.get(i));
                    if (jobj.optString("userId").equals(loginUserId)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean getBlackedChatStatus(String roomId) {
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));

        Subscription subscription = mRepo.getSubscription(loginUserId, roomId);
        // Story rooms block chat when the login user is not subscribed; other room types block it
        // when the login user is in the banned list.
        if (subscription.getType().equals(MainApplication.getContext().getString(R.string.story))) {
            if(!subscription.isSubscribed()) {
                return true;
            }
        } else {
            for (String userId : subscription.bannedUserIds) {
                if (userId.equals(loginUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDerectorUserId(String roomId) {
        String loginUserId= pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));
        // roomId is read as two user ids joined by "-", and the one that is not the login user is
        // returned. Example: "u1-u2" gives "u2" for login u1, and "u1" for login u2 or for any
        // other user.
        List<String> userIds = Arrays.asList(roomId.split("-"));
        if (userIds.get(0).equals(loginUserId)) {
            return userIds.get(1);
        }
        return userIds.get(0);
    }

    /**
     * Reads the login user from the preferences, so it works before the first updateSubscriptions.
     */
    public Subscription getSubScription(String roomId) {
        return mRepo.getSubscription(pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist)), roomId);
    }

    public ChatMessage getIsRequestChatMessage(String roomId){
        return mChatRepo.getIsRequestLastChatMessage(roomId);
    }

    /**
     * Keeps the list order; for plain string ids the result is the reverse of arrayToList.
     */
    public JSONArray ListToJsonArray(List<String> userIds) {
        JSONArray jsonArray = new JSONArray();
        for (String userId : userIds) {
            jsonArray.put(userId);
        }
        return jsonArray;
    }

    public void dealWithLastChatMessageIsRequest(String roomId, String messageId, long subscribeTime)
    {
        // History is fetched only when this message is not stored locally. The fetch uses
        // subscribeTime as its latest timestamp and passes a null message id.
        ChatMessage currentChatMsg = mChatRepo.getChatMessage(messageId);
        if (currentChatMsg == null)
            updateLatestTimestampChatMsg(roomId, subscribeTime, null);
    }

    /**
     * Each bracket tag is looked up as an emoji name with its brackets removed, and drawn at 30
     * percent of the bitmap's size. The lazy pattern needs at least one character inside the
     * brackets: "[a][b]" gives two tags, "[]" gives none, and "[[a]" gives one tag whose name
     * becomes "a", because every bracket is stripped.
     */
    public void parseImage(TextView mMessageView, String message) {
        final EmojiBuilder imageBuilders = new EmojiBuilder();
        if (message == null) {
            mMessageView.setText("");
            return;
        }
        SpannableString str = new SpannableString(message);
        for (Matcher m = Pattern.compile("\\[.+?\\]").matcher(message); m.find(); ) {
            Log.d("parseImage", "parseImage: " + m.group());
            BitmapDrawable d = (BitmapDrawable) imageBuilders.getDrawable(m.group().replace("[", "").replace("]", ""), MainApplication.getContext());
            Bitmap bm = d.getBitmap();
            Bitmap bitmap = imageScale(bm, 30f / 100, 30f / 100);
            ImageSpan span = new ImageSpan(MainApplication.getContext(), bitmap);
            str.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mMessageView.setText(str);
    }

    public SpannableString getNormalSpannableString(String message) {
        return getEmojiString(message,0.3f);

    }

    /**
     * The factors passed here are fractions of the emoji bitmap's size; for example, 0.45 turns a
     * 100-pixel-wide bitmap into a 45-pixel-wide one.
     */
    public SpannableString SpannableTitleString(String message) {
        return getEmojiString(message,0.45f);
    }

    public SpannableString getEditorSpannableString(String message) {
        return getEmojiString(message,0.4f);
    }

    public SpannableString getFollowSpannableString(String message) {
        return getEmojiString(message,0.4f);
    }

    public SpannableString getTitleSpannableString(String message) {
        return getEmojiString(message,0.6f);
    }
    public SpannableString getContentSpannableString(String message) {
        return getEmojiString(message,0.6f);
    }
    /**
     * Uses the same tag parsing as parseImage, but returns the spannable string and scales by
     * size; a null message gives an empty string.
     */
    public SpannableString getEmojiString(String message,float size) {
        final EmojiBuilder imageBuilders = new EmojiBuilder();
        if (message == null) {
            return new SpannableString("");

        }
        SpannableString str = new SpannableString(message);
        for (Matcher m = Pattern.compile("\\[.+?\\]").matcher(message); m.find(); ) {
            Log.d("parseImage", "parseImage: " + m.group());
            BitmapDrawable d = (BitmapDrawable) imageBuilders.getDrawable(m.group().replace("[", "").replace("]", ""), MainApplication.getContext());
            Bitmap bm = d.getBitmap();
            Bitmap bitmap = imageScale(bm, size,  size);
            ImageSpan span = new ImageSpan(MainApplication.getContext(), bitmap);
            str.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    // Length with each [emoji] tag counted as a single character
    public int getTextSize(String message) {
        if (message == null) {
            return 0;
        }
        int textSize=message.length();
        for (Matcher m = Pattern.compile("\\[.+?\\]").matcher(message); m.find(); ) {
            Log.d("parseImage", "parseImage: " + m.group());
        // Each tag counts as one character: "hi[smile]" has length 9 and the tag has length 7, so
        // the result is 9 - 7 + 1 = 3.
        textSize=textSize-m.group().length()+1;
        }
        return textSize;
    }

    /**
     * dst_w and dst_h are scale factors, not target sizes: a 200x100 bitmap with 0.3 and 0.3
     * becomes 60x30. The last argument of createBitmap turns on filtering for the scaled pixels.
     */
    public static Bitmap imageScale(Bitmap bitmap, float dst_w, float dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(dst_w , dst_h);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }

    public void updateLatestTimestampChatMsg(String roomId, long client_latestTimestamp, String messageId) {
        String login_userId = pref.getString(MainApplication.getContext().getString(R.string.login_userId), MainApplication.getContext().getString(R.string.user_not_exist));
        String loginToken = pref.getString(MainApplication.getContext().getString(R.string.login_token), "");
        String fetch_url = MainApplication.getContext().getString(R.string.server_url) + MainApplication.getContext().getString(R.string.chat_room_history);
        HashMap<String, Object> pars = new HashMap<>();
        // Requests up to 20 messages of the room, bounded by client_latestTimestamp with
        // lastTimestamp 0, and signs the request with the stored login id and token.
        pars.put("lastTimestamp", 0);
        pars.put("roomId", roomId);
        pars.put("latestTimestamp", client_latestTimestamp);
        pars.put("count", 20);
        pars.put("userId", login_userId);
        pars.put("token", loginToken);
        PizaiyangAndroidNetworking.getInstance().get(fetch_url, pars, null, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {
                    // If the given message is stored with its request flag set, it is turned back
                    // into a normal message before the history is written.
                    ChatMessage lastChatMsg = getChatMessage(messageId);
                    if (lastChatMsg != null && lastChatMsg.isRequest()) {
                        lastChatMsg.setRequest(false);
                        mChatRepo.insert(lastChatMsg);
                    }
                    JSONArray messages = response.optJSONObject("data").optJSONArray("messages");
                    if (messages.length() > 0) {
                        for (int index = 0; index < messages.length(); index++) {
                            JSONObject jsoObj = (JSONObject) messages.get(index);
                            // The final message of the response is stored as a request message
                            // only when it is new locally; if it is already stored, it is
                            // rewritten as normal. All earlier messages are written as normal.
                            // updateSubs is false, so the subscription row is not touched here.
                            if (index == messages.length() - 1) {
                                if (mChatRepo.getChatMessage(jsoObj.optString("messageId")) == null) {
                                    insertUpdateChatMessage(jsoObj, true, false);
                                    break;
                                }
                            }
                            insertUpdateChatMessage(jsoObj, false, false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(JSONObject response) {

            }

            @Override
            public void error() {

            }
        });
    }


}
