/*
 * Handles the server's login and account-binding responses. processJSON and processBindJSON parse
 * the JSON and hand the user object to insertUser, which stores a User in the local database
 * through UserRepository. On login, processJSON also keeps the token and user id in private
 * SharedPreferences. It posts a RefreshRedDotNum event only when the user id differs from the
 * stored one. JSON errors are printed and the method returns, and anything already written before
 * the error stays saved.
 */
package com.renletec.android.pizaiyang.viewmodel.Login;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.repo.UserRepository;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends AndroidViewModel {

    /**
     * Created once in the constructor and used for every database write in this view model.
     */
    private UserRepository mRepo;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        mRepo = new UserRepository(application);
    }

    public void deleteAll() {
        mRepo.deleteAll();
    }

    /**
     * The user id comes from the nested "data" object, but the token comes from the top level of
     * the response, beside "data".
     */
    public void processJSON(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject data = obj.getJSONObject("data");
            // A missing "data" or "userId" throws JSONException here, before anything is saved.
            String userId = data.get("userId").toString();
            String token = obj.get("token").toString();

            //save to database
            insertUser(data);

            //check if user already exist
            SharedPreferences sharedPref;
            sharedPref = this.getApplication().getSharedPreferences(
                    this.getApplication().getString(R.string.login_shared_preference),
                    Context.MODE_PRIVATE);
            // The stored id defaults to the user_not_exist string, so a first login with no saved
            // id falls into the else branch.
            if (userId.equals(sharedPref.getString(
                    this.getApplication().getString(R.string.login_userId),
                    this.getApplication().getString(R.string.user_not_exist)))) {

                //userId already exist, only the new token is saved
                sharedPref.edit().putString(this.getApplication().getString(R.string.login_token), token).commit();
                // For example, if "u1" is stored and the response carries userId "u1", only the
                // token is overwritten and no event is posted.
                Log.e("LOGIN", "User already exist!");
            } else {

                //userId does not exist, save it to sharedPreference
                SharedPreferences.Editor editor = sharedPref.edit();
                // Token and user id go into one editor, so a single commit writes both together.
                editor.putString(this.getApplication().getString(R.string.login_token), token);
                editor.putString(this.getApplication().getString(R.string.login_userId), userId);
                // commit writes synchronously before the event below is posted.
                editor.commit();

                //update red_dot_num
                EventBus.getDefault().post(new RefreshRedDotNum());

                Log.e("LOGIN", "User successfully added!");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void processBindJSON(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject data = obj.getJSONObject("data");
            JSONObject user = data.getJSONObject("user");
            insertUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Copies fields from a user JSON object into a User. optString yields an empty string and
     * optInt yields 0 for a missing key, so absent fields do not throw. Any exception raised while
     * building or inserting the User is caught and dropped here.
     */
    private void insertUser(JSONObject obj) {
        try {
            User user = new User();
            user.setUserId(obj.optString("userId"));
            user.setImgUrl(obj.optString("imgUrl"));
            user.setDeviceToken(obj.optString("deviceToken"));
            user.setPhoneNumber(obj.optString("phoneNumber"));
            user.setPid(obj.optString("pid"));
            user.setUpdatedAt(obj.optString("updatedAt"));
            user.setCreatedAt(obj.optString("createdAt"));
            user.setAddedFollowers(obj.optInt("addedFollowers"));
            user.setAddedUpvotes(obj.optInt("addedUpvotes"));
            user.setTotalFollowing(obj.optInt("totalFollowing"));
            user.setTotalFollowers(obj.optInt("totalFollowers"));
            user.setTotalDownvotes(obj.optInt("totalDownvotes"));
            user.setTotalUpvotes(obj.optInt("totalUpvotes"));
            user.setUsername(obj.optString("username"));
            user.setWeiboUid(obj.optString("weiboUid"));
            user.setTencentOpenId(obj.optString("tencentOpenId"));
            user.setWxUnionId(obj.optString("wxUnionId"));
            user.setWxAppOpenId(obj.optString("wxAppOpenId"));
            user.setWxSessionKey(obj.optString("wxSessionKey"));
            user.setWxOpenId(obj.optString("wxOpenId"));
            user.setEmail(obj.optString("email"));
            user.setBonus(obj.optString("bonus"));
            mRepo.insert(user);
        } catch (Exception e) {
        }
    }

    /**
     * The two count strings are parsed with Integer.valueOf, so a null or non-numeric count throws
     * NumberFormatException before the insert. Fields not passed here keep the User's default
     * values.
     */
    private void saveUserProfile(String userId, String phoneNumber, String username, String imgUrl, String email, String totalUpvotes, String createdAt, String updatedAt, String totalDownvotes) {
        User user = new User();
        user.setUserId(userId);
        user.setPhoneNumber(phoneNumber);
        user.setUsername(username);
        user.setImgUrl(imgUrl);
        user.setEmail(email);
        user.setTotalUpvotes(Integer.valueOf(totalUpvotes));
        user.setTotalDownvotes(Integer.valueOf(totalDownvotes));
        user.setCreatedAt(createdAt);
        user.setUpdatedAt(updatedAt);

        mRepo.insert(user);
    }
}
