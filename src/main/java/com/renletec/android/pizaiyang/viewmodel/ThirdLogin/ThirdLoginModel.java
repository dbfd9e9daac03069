/*
 * Stores a user given as a JSON object through UserRepository. Both methods read a flat object
 * with the user fields at the top level, unlike the search responses, which nest them under
 * "user". Each copies the same fields into a User and then calls insert. addUserToDB always builds
 * a new User, while updateUserToDB first loads the row with the matching userId; neither sets
 * isFollowed.
 */
package com.renletec.android.pizaiyang.viewmodel.ThirdLogin;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.repo.UserRepository;

import org.json.JSONObject;

public class ThirdLoginModel extends AndroidViewModel {
    private final UserRepository mUserRepo;

    public ThirdLoginModel(@NonNull Application application) {
        super(application);
        mUserRepo = new UserRepository(application);
    }

    /**
     * Only opt lookups are used, so no JSONException can arise: absent strings become empty and
     * absent counts become 0. An object with no userId gives a User whose userId is an empty
     * string.
     */
    public void addUserToDB(JSONObject newUser) {

        User user = new User();
        user.setUserId(newUser.optString("userId"));
        user.setImgUrl(newUser.optString("imgUrl"));
        user.setDeviceToken(newUser.optString("deviceToken"));
        user.setPhoneNumber(newUser.optString("phoneNumber"));
        user.setPid(newUser.optString("pid"));
        user.setUpdatedAt(newUser.optString("updatedAt"));
        user.setCreatedAt(newUser.optString("createdAt"));
        user.setAddedFollowers(newUser.optInt("addedFollowers"));
        user.setAddedUpvotes(newUser.optInt("addedUpvotes"));
        user.setTotalFollowing(newUser.optInt("totalFollowing"));
        user.setTotalFollowers(newUser.optInt("totalFollowers"));
        user.setTotalDownvotes(newUser.optInt("totalDownvotes"));
        user.setTotalUpvotes(newUser.optInt("totalUpvotes"));

        user.setUsername(newUser.optString("username"));
        user.setWeiboUid(newUser.optString("weiboUid"));
        user.setTencentOpenId(newUser.optString("tencentOpenId"));
        user.setWxUnionId(newUser.optString("wxUnionId"));
        user.setWxAppOpenId(newUser.optString("wxAppOpenId"));
        user.setWxSessionKey(newUser.optString("wxSessionKey"));
        user.setWxOpenId(newUser.optString("wxOpenId"));
        user.setEmail(newUser.optString("email"));
        user.setBonus(newUser.optString("bonus"));

        mUserRepo.insert(user);
    }

    public void updateUserToDB(JSONObject newUser) {
        // Loading the existing row first keeps fields outside this list, such as isFollowed, as
        // stored; with no match this behaves like addUserToDB.
        User user = mUserRepo.get(newUser.optString("userId"));
        if (user == null) {
            user = new User();
        }
        user.setUserId(newUser.optString("userId"));
        user.setImgUrl(newUser.optString("imgUrl"));
        user.setDeviceToken(newUser.optString("deviceToken"));
        user.setPhoneNumber(newUser.optString("phoneNumber"));
        user.setPid(newUser.optString("pid"));
        user.setUpdatedAt(newUser.optString("updatedAt"));
        user.setCreatedAt(newUser.optString("createdAt"));
        user.setAddedFollowers(newUser.optInt("addedFollowers"));
        user.setAddedUpvotes(newUser.optInt("addedUpvotes"));
        user.setTotalFollowing(newUser.optInt("totalFollowing"));
        user.setTotalFollowers(newUser.optInt("totalFollowers"));
        user.setTotalDownvotes(newUser.optInt("totalDownvotes"));
        user.setTotalUpvotes(newUser.optInt("totalUpvotes"));

        user.setUsername(newUser.optString("username"));
        user.setWeiboUid(newUser.optString("weiboUid"));
        user.setTencentOpenId(newUser.optString("tencentOpenId"));
        user.setWxUnionId(newUser.optString("wxUnionId"));
        user.setWxAppOpenId(newUser.optString("wxAppOpenId"));
        user.setWxSessionKey(newUser.optString("wxSessionKey"));
        user.setWxOpenId(newUser.optString("wxOpenId"));
        user.setEmail(newUser.optString("email"));
        user.setBonus(newUser.optString("bonus"));

        // Listed fields still overwrite the loaded values even when the JSON lacks them, writing
        // an empty string or 0 in their place.
        mUserRepo.insert(user);
    }
}
