/*
 * ViewModel that reads and writes cached users, room subscriptions and chat messages. It builds
 * one repository for each of those three from the Application and forwards calls to them. The list
 * getters return LiveData that screens observe; the other getters return a value straight away. It
 * also decides whether a user is muted in a room and merges server user JSON into the local user
 * record.
 */
package com.renletec.android.pizaiyang.viewmodel.Chat;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.ChatMessageRepository;
import com.renletec.android.pizaiyang.repo.SubscriptionRepository;
import com.renletec.android.pizaiyang.repo.UserRepository;

import java.util.List;

import org.json.JSONObject;

public class ChatListRoomViewModel extends AndroidViewModel {


    private final SubscriptionRepository mSubscriptionRepo;

    private final UserRepository mUserRepo;

    private final ChatMessageRepository chatMessageRepository;

    public ChatListRoomViewModel(@NonNull Application application) {
        super(application);
        mSubscriptionRepo = new SubscriptionRepository(application);
        mUserRepo = new UserRepository(application);
        chatMessageRepository = new ChatMessageRepository(application);
    }

    public User getUser(String userId) {
        return mUserRepo.get(userId);
    }


    public Subscription getSubscription(String userId, String roomId) {
        return mSubscriptionRepo.getSubscription(userId, roomId);
    }

    /**
     * Returns observable data, so observers get the room list again whenever the stored
     * subscriptions for this user change.
     */
    public LiveData<List<Subscription>> getSubsRoomList(String userId) {
        return mSubscriptionRepo.getSubscriptions(userId);
    }

    public LiveData<List<ChatMessage>> getChatMessages(String roomId) {
        return chatMessageRepository.getChatMessages(roomId);
    }

    public ChatMessage getChatMessage(String messageId) {
        return chatMessageRepository.getChatMessage(messageId);
    }

    /**
     * Returns true when userId appears among the room's muted user ids. A missing subscription
     * gives false. The loop checks every entry even after a match.
     */
    public boolean isMutedRoom(String userId, String roomId) {
        Subscription sub = mSubscriptionRepo.getSubscription(userId, roomId);
        boolean isMuted = false;
        if (sub != null) {
            for (int i = 0; i < sub.getMutedUserIds().size(); i++) {
                if (sub.getMutedUserIds().get(i).equals(userId)) {
                    isMuted = true;
                }
            }
        }
        return isMuted;
    }

    public void updateUserToDB(JSONObject data) {
        // Starts from the stored user when one exists, so the saved record keeps any fields not
        // set below.
        User localUser = mUserRepo.get(data.optString("userId"));
        if (localUser == null) {
            localUser = new User();
        }
        // optString returns "" and optInt returns the given default 0 for missing keys, so a field
        // missing from the JSON overwrites the stored value with "" or 0.
        localUser.setUserId(data.optString("userId"));
        localUser.setImgUrl(data.optString("imgUrl"));
        localUser.setDeviceToken(data.optString("deviceToken"));
        localUser.setPhoneNumber(data.optString("phoneNumber"));
        localUser.setPid(data.optString("pid"));
        localUser.setUpdatedAt(data.optString("updatedAt"));
        localUser.setCreatedAt(data.optString("createdAt"));
        localUser.setAddedFollowers(data.optInt("addedFollowers", 0));
        localUser.setAddedUpvotes(data.optInt("addedUpvotes", 0));
        localUser.setTotalFollowing(data.optInt("totalFollowing", 0));
        localUser.setTotalFollowers(data.optInt("totalFollowers", 0));
        localUser.setTotalDownvotes(data.optInt("totalDownvotes", 0));
        localUser.setTotalUpvotes(data.optInt("totalUpvotes", 0));
        localUser.setUsername(data.optString("username"));
        localUser.setWeiboUid(data.optString("weiboUid"));
        localUser.setTencentOpenId(data.optString("tencentOpenId"));
        localUser.setWxUnionId(data.optString("wxUnionId"));
        localUser.setWxAppOpenId(data.optString("wxAppOpenId"));
        localUser.setWxSessionKey(data.optString("wxSessionKey"));
        localUser.setWxOpenId(data.optString("wxOpenId"));
        localUser.setEmail(data.optString("email"));
        localUser.setBonus(data.optString("bonus"));
        // Saves through the repository's insert for both new and existing users. Whether an
        // existing row is replaced depends on that insert.
        mUserRepo.insert(localUser);
    }

    /**
     * Stores the given subscription through the repository's insert, with no merging of older
     * values.
     */
    public void updateSubscription(Subscription newSub) {
        mSubscriptionRepo.insert(newSub);
    }


}
