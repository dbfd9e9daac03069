/*
 * Turns server JSON lists of users (upvoters, contacts, followers, following) into User objects,
 * saves each to the local store through UserRepository and collects them in one in-memory list
 * that the caller gets back. The four list methods walk their array and pass each entry with a
 * non-empty "user" object to updateUserToDB. That method loads the stored user by userId or makes
 * a new one, overwrites its fields, saves it and appends it to userList if it is not already
 * present. userList is shared by every method, and only processJSON with page 0 clears it, so the
 * other calls add to whatever an earlier call left. processJsonFromFollowed then changes the
 * follow flag of a user chosen by its position in that same list.
 */
package com.renletec.android.pizaiyang.viewmodel.VoteViewModel;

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

public class VoteViewModel extends AndroidViewModel {
    /**
     * Shared result list; the process methods and getUserList return this instance itself, so a
     * caller holding it sees later additions and the clear done for page 0.
     */
    private List<User> userList;
    private UserRepository mUserRepo;

    public VoteViewModel(@NonNull Application application) {
        super(application);
        mUserRepo = new UserRepository(application);
        userList = new ArrayList<>();
    }

    /**
     * Loads one page of upvoters: page 0 starts a fresh list and any other page appends. For
     * example, page 0 with three distinct users gives a list of three, and page 1 with two more
     * new users makes it five.
     */
    public List<User> processJSON(String responseData, int page){
        try {
            if(page == 0){
                userList.clear();
            }

            // A JSONException here or in the loop, such as a missing "data" or "upvoters" key,
            // stops processing, and the list is returned as far as it got.
            JSONObject result = new JSONObject(responseData);
            JSONObject resultJSON = result.getJSONObject("data");
            JSONArray upvoters = resultJSON.getJSONArray("upvoters");
            for(int i=0;i<upvoters.length();i++){
                JSONObject obj = (JSONObject) upvoters.get(i);
                // getString renders a nested object as its JSON text, so an empty user object
                // compares equal to "{}" and that entry is skipped.
                String objUserItem = obj.getString("user");
                if(!objUserItem.equals("{}")){
                    // Errors inside one entry, like a missing isFollowed, are caught within
                    // updateUserToDB, so the loop goes on to the next entry.
                    updateUserToDB(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Parses the "contacts" array the same way as processJSON, but it takes no page and never
     * clears userList, so its results are added to what is already there.
     */
    public List<User> processContactJSON(String responseData){
        try {
            JSONObject result = new JSONObject(responseData);
            JSONObject resultJSON = result.getJSONObject("data");
            JSONArray contacts = resultJSON.getJSONArray("contacts");
            for(int i=0;i<contacts.length();i++){
                JSONObject obj = (JSONObject) contacts.get(i);
                String objUserItem = obj.getString("user");
                if(!objUserItem.equals("{}")){
                    updateUserToDB(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Reads the "followers" array the same way; entries are appended to the shared list without
     * clearing it first.
     */
    public List<User> processFollowJSON(String responseData){
        try {
            JSONObject result = new JSONObject(responseData);
            JSONObject resultJSON = result.getJSONObject("data");

            JSONArray followers = resultJSON.getJSONArray("followers");
            for(int i=0;i<followers.length();i++){
                JSONObject obj = (JSONObject) followers.get(i);
                String objUserItem = obj.getString("user");
                if(!objUserItem.equals("{}")){
                    updateUserToDB(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }

    public List<User> processFollowingJSON(String responseData){
        try {
            JSONObject result = new JSONObject(responseData);
            JSONObject resultJSON = result.getJSONObject("data");

            JSONArray following = resultJSON.getJSONArray("following");
            for(int i=0;i<following.length();i++){
                JSONObject obj = (JSONObject) following.get(i);
                String objUserItem = obj.getString("user");
                if(!objUserItem.equals("{}")){
                    updateUserToDB(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }



    /**
     * Applies a follow-toggle reply to the user at position index in userList, so index must refer
     * to the list as last built by the process methods. The new isFollowed value is set on the
     * in-memory User and also written to the repository by userId, which keeps the two in step.
     */
    public void processJsonFromFollowed(JSONObject responseData, int index) {
        try {
            JSONObject dataJSON = responseData.getJSONObject("data");
            User user = userList.get(index);
            user.setIsFollowed(dataJSON.getBoolean("isFollowed"));
            mUserRepo.updateFollowed(dataJSON.getBoolean("isFollowed"), user.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new User from an entry, then inserts and appends it without looking up an existing
     * record or checking the list for the same user.
     */
    private void addUserToDB(JSONObject obj){
        try {
            JSONObject objUser = obj.getJSONObject("user");
            Boolean isFollowed = obj.getBoolean("isFollowed");

            User userItem = new User();
            userItem.setUserId(objUser.optString("userId"));
            userItem.setImgUrl(objUser.optString("imgUrl"));
            userItem.setDeviceToken(objUser.optString("deviceToken"));
            userItem.setPhoneNumber(objUser.optString("phoneNumber"));
            userItem.setPid(objUser.optString("pid"));
            userItem.setUpdatedAt(objUser.optString("updatedAt"));
            userItem.setCreatedAt(objUser.optString("createdAt"));
            userItem.setAddedFollowers(objUser.optInt("addedFollowers"));
            userItem.setAddedUpvotes(objUser.optInt("addedUpvotes"));
            userItem.setTotalFollowing(objUser.optInt("totalFollowing"));
            userItem.setTotalFollowers(objUser.optInt("totalFollowers"));
            userItem.setTotalDownvotes(objUser.optInt("totalDownvotes"));
            userItem.setTotalUpvotes(objUser.optInt("totalUpvotes"));
            userItem.setUsername(objUser.optString("username"));
            userItem.setWeiboUid(objUser.optString("weiboUid"));
            userItem.setTencentOpenId(objUser.optString("tencentOpenId"));
            userItem.setWxUnionId(objUser.optString("wxUnionId"));
            userItem.setWxAppOpenId(objUser.optString("wxAppOpenId"));
            userItem.setWxSessionKey(objUser.optString("wxSessionKey"));
            userItem.setWxOpenId(objUser.optString("wxOpenId"));
            userItem.setEmail(objUser.optString("email"));
            userItem.setIsFollowed(isFollowed);
            userItem.setBonus(objUser.optString("bonus"));

            mUserRepo.insert(userItem);

            userList.add(userItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateUserToDB(JSONObject userJSON) {
        try {
            // getJSONObject and getBoolean require "user" and "isFollowed"; if either is missing,
            // the entry is dropped and only a stack trace is printed.
            JSONObject objUser = userJSON.getJSONObject("user");
            Boolean isFollowed = userJSON.getBoolean("isFollowed");

            // A null result means the userId is not stored yet; otherwise the stored record is
            // reused and its fields are overwritten below.
            User userItem = mUserRepo.get(objUser.optString("userId"));
            if(userItem == null){
                userItem = new User();
            }

            // Every listed field is overwritten. Keys absent from the JSON become empty strings or
            // 0 through optString and optInt, and these replace any stored values.
            userItem.setUserId(objUser.optString("userId"));
            userItem.setImgUrl(objUser.optString("imgUrl"));
            userItem.setDeviceToken(objUser.optString("deviceToken"));
            userItem.setPhoneNumber(objUser.optString("phoneNumber"));
            userItem.setPid(objUser.optString("pid"));
            userItem.setUpdatedAt(objUser.optString("updatedAt"));
            userItem.setCreatedAt(objUser.optString("createdAt"));
            userItem.setAddedFollowers(objUser.optInt("addedFollowers"));
            userItem.setAddedUpvotes(objUser.optInt("addedUpvotes"));
            userItem.setTotalFollowing(objUser.optInt("totalFollowing"));
            userItem.setTotalFollowers(objUser.optInt("totalFollowers"));
            userItem.setTotalDownvotes(objUser.optInt("totalDownvotes"));
            userItem.setTotalUpvotes(objUser.optInt("totalUpvotes"));
            userItem.setUsername(objUser.optString("username"));
            userItem.setWeiboUid(objUser.optString("weiboUid"));
            userItem.setTencentOpenId(objUser.optString("tencentOpenId"));
            userItem.setWxUnionId(objUser.optString("wxUnionId"));
            userItem.setWxAppOpenId(objUser.optString("wxAppOpenId"));
            userItem.setWxSessionKey(objUser.optString("wxSessionKey"));
            userItem.setWxOpenId(objUser.optString("wxOpenId"));
            userItem.setEmail(objUser.optString("email"));
            userItem.setIsFollowed(isFollowed);
            userItem.setBonus(objUser.optString("bonus"));

            // insert is called for new and existing users alike; how an existing row is handled
            // depends on UserRepository.
            mUserRepo.insert(userItem);
            // contains relies on User.equals, so whether a user already in the list is skipped
            // depends on how User defines equality.
            if(!userList.contains(userItem)){
                userList.add(userItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<User> getUserList() {
        return userList;
    }
}
