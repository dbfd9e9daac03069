/*
 * Turns a user search response into User rows: processUsers walks the data.users array and hands
 * each entry to updateUserToDB. That method merges the entry into the row stored under the same
 * userId, writes it back through UserRepository and appends it to the shared userList. userList is
 * reused between calls and is cleared at the start of each processUsers call. addUserToDB does the
 * same mapping but always starts from a new User, and the last two methods pass search-cache
 * marking and lookup straight to the repository.
 */
package com.renletec.android.pizaiyang.viewmodel.Search;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.UserRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserViewModel extends AndroidViewModel {
    private final UserRepository mUserRepo;

    /**
     * This is the same instance on every call, so a list returned earlier by processUsers is
     * emptied and refilled by the next call.
     */
    public List<User> userList;

    public SearchUserViewModel(@NonNull Application application) {
        super(application);
        mUserRepo = new UserRepository(application);

        userList = new ArrayList<>();
    }

    /**
     * Returns userList holding this response's users in array order. If the text, data or users is
     * malformed or missing, the exception ends the loop and the users collected before it are
     * returned.
     */
    public List<User> processUsers(String dataJSON) {
        try {
            userList.clear();

            JSONObject jsonObject = new JSONObject(dataJSON);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray users = data.getJSONArray("users");

            for (int i = 0; i < users.length(); i++) {
                JSONObject user = (JSONObject) users.get(i);
                // A bad entry is caught inside updateUserToDB and skipped, so one malformed user
                // does not stop the rest.
                updateUserToDB(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Each entry must wrap the user fields in a "user" object beside a boolean isFollowed; if
     * either is missing, nothing is stored or added to the list.
     */
    public void addUserToDB(JSONObject userObj) {
        try {
            JSONObject user = userObj.getJSONObject("user");
            Boolean isFollowed = userObj.getBoolean("isFollowed");

            User newUser = new User();

            // optString and optInt turn absent keys into an empty string and 0, so every setter
            // runs even for sparse user objects.
            newUser.setUserId(user.optString("userId"));
            newUser.setImgUrl(user.optString("imgUrl"));
            newUser.setDeviceToken(user.optString("deviceToken"));
            newUser.setPhoneNumber(user.optString("phoneNumber"));
            newUser.setPid(user.optString("pid"));
            newUser.setUpdatedAt(user.optString("updatedAt"));
            newUser.setCreatedAt(user.optString("createdAt"));
            newUser.setAddedFollowers(user.optInt("addedFollowers"));
            newUser.setAddedUpvotes(user.optInt("addedUpvotes"));
            newUser.setTotalFollowing(user.optInt("totalFollowing"));
            newUser.setTotalFollowers(user.optInt("totalFollowers"));
            newUser.setTotalDownvotes(user.optInt("totalDownvotes"));
            newUser.setTotalUpvotes(user.optInt("totalUpvotes"));
            newUser.setUsername(user.optString("username"));
            newUser.setWeiboUid(user.optString("weiboUid"));
            newUser.setTencentOpenId(user.optString("tencentOpenId"));
            newUser.setWxUnionId(user.optString("wxUnionId"));
            newUser.setWxAppOpenId(user.optString("wxAppOpenId"));
            newUser.setWxSessionKey(user.optString("wxSessionKey"));
            newUser.setWxOpenId(user.optString("wxOpenId"));
            newUser.setEmail(user.optString("email"));
            newUser.setIsFollowed(isFollowed);
            newUser.setBonus(user.optString("bonus"));

            mUserRepo.insert(newUser);
            userList.add(newUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateUserToDB(JSONObject userObj) {
        try {
            JSONObject user = userObj.getJSONObject("user");
            Boolean isFollowed = userObj.getBoolean("isFollowed");

            // Starting from the stored row keeps any User fields these setters do not touch; a
            // userId with no row falls back to a fresh User, as in addUserToDB.
            User newUser = mUserRepo.get(user.optString("userId"));
            if (newUser == null) {
                newUser = new User();
            }
            newUser.setUserId(user.optString("userId"));
            newUser.setImgUrl(user.optString("imgUrl"));
            newUser.setDeviceToken(user.optString("deviceToken"));
            newUser.setPhoneNumber(user.optString("phoneNumber"));
            newUser.setPid(user.optString("pid"));
            newUser.setUpdatedAt(user.optString("updatedAt"));
            newUser.setCreatedAt(user.optString("createdAt"));
            newUser.setAddedFollowers(user.optInt("addedFollowers"));
            newUser.setAddedUpvotes(user.optInt("addedUpvotes"));
            newUser.setTotalFollowing(user.optInt("totalFollowing"));
            newUser.setTotalFollowers(user.optInt("totalFollowers"));
            newUser.setTotalDownvotes(user.optInt("totalDownvotes"));
            newUser.setTotalUpvotes(user.optInt("totalUpvotes"));
            newUser.setUsername(user.optString("username"));
            newUser.setWeiboUid(user.optString("weiboUid"));
            newUser.setTencentOpenId(user.optString("tencentOpenId"));
            newUser.setWxUnionId(user.optString("wxUnionId"));
            newUser.setWxAppOpenId(user.optString("wxAppOpenId"));
            newUser.setWxSessionKey(user.optString("wxSessionKey"));
            newUser.setWxOpenId(user.optString("wxOpenId"));
            newUser.setEmail(user.optString("email"));
            newUser.setIsFollowed(isFollowed);
            newUser.setBonus(user.optString("bonus"));

            // Listed fields that are absent from the JSON are still written as an empty string or
            // 0, replacing what the stored row had.
            mUserRepo.insert(newUser);
            userList.add(newUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateUserIsSearchCache(String userId) {
        mUserRepo.updateUserIsSearchCache(userId);
    }

    public List<User> getSearchUser() {
        return mUserRepo.getSearchUserCache();
    }
}
