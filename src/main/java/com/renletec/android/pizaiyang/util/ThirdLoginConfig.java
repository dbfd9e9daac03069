/*
 * Sends account requests for third-party sign-in to the app server and copies the user it returns
 * into the local User table. tencentBind and tencentLogin both build form bodies and pass them to
 * postRequestTencentDataFrom. Its success handler reads the singleton's mutable type field to
 * choose a path: login saves the token and userId in preferences, starts the socket and posts
 * events, while any other value just shows the server message. unBinding and shareSuccess read
 * back that token and userId from the same preferences. Both DB helpers copy the same JSON fields
 * onto a User before inserting it.
 */
package com.renletec.android.pizaiyang.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.eventbus.GotoLoginAndBackToIntroduceEvent;
import com.renletec.android.pizaiyang.eventbus.RefreshRedDotNum;
import com.renletec.android.pizaiyang.eventbus.ThirdLoginEvent;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.ThirdLogin.ThirdLoginModel;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ThirdLoginConfig {

    /**
     * Compared against LOGIN in the success handler of postRequestTencentDataFrom. Callers set it
     * before a request, and any other value, including BIND or the empty default, takes the
     * message-only path.
     */
    public String type = "";
    private IWXAPI api;
    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final ThirdLoginConfig instance = new ThirdLoginConfig();

    private OkHttpClient client = new OkHttpClient();
    /**
     * Values meant for the type field; only LOGIN is checked by the code here.
     */
    public static String BIND = "bind";
    public static String LOGIN = "login";

    public static ThirdLoginConfig getInstance() {
        return instance;
    }

    /**
     * Sends the Tencent open ID and the current userId to the bind endpoint. The response
     * handling, including the DB update, happens in postRequestTencentDataFrom.
     */
    public void tencentBind(String tencentOpenId, String userId, Activity mActivity) {
        String url = mActivity.getString(R.string.server_url) + mActivity.getString(R.string.qq_bind_url);
        RequestBody formBody = new FormBody.Builder()
                .add("tencentOpenId", tencentOpenId)
                .add("userId", userId)
                .build();
        postRequestTencentDataFrom(url, formBody, mActivity);
    }

    /**
     * Sends username, Tencent open ID and avatar URL to the login endpoint. The session is only
     * saved if type equals LOGIN when the response arrives.
     */
    public void tencentLogin(String username, String tencentOpenId, String qqImgUrl, Activity mActivity) {

        String url = mActivity.getString(R.string.server_url) + mActivity.getString(R.string.qq_login_url);
        RequestBody formBody = new FormBody.Builder()
                .add("username", username)
                .add("tencentOpenId", tencentOpenId)
                .add("qqImgUrl", qqImgUrl)
                .build();
        postRequestTencentDataFrom(url, formBody, mActivity);
    }

    /**
     * Shared response handling for both Tencent requests. A new UserRepository is built from the
     * Application on each call, not from the Activity.
     */
    public void postRequestTencentDataFrom(String url, RequestBody formBody, Activity mActivity) {

        UserRepository mUserRepo = new UserRepository(mActivity.getApplication());

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, mActivity, new RequestBlock() {

            @Override
            public void success(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                JSONObject user = data.optJSONObject("user");
                // Runs before the branch, so both bind and login refresh the local copy of the
                // returned user.
                updateUserToDB(user, mUserRepo);
                // This reads the singleton's field at response time, not a value captured when the
                // request was sent.
                if (ThirdLoginConfig.getInstance().type.equals(LOGIN)) {
                    String userId = user.optString("userId");
                    String token = data.optString("token");
                    SharedPreferences sp = mActivity.getSharedPreferences(
                            mActivity.getString(R.string.login_shared_preference),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mActivity.getString(R.string.login_token), token);
                    editor.putString(mActivity.getString(R.string.login_userId), userId);
                    // commit writes synchronously, so the token and userId are stored before the
                    // socket starts and before the events are posted.
                    editor.commit();

                    SharedPreferences setting = mActivity.getSharedPreferences(mActivity.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
                    // A missing key counts as a first login, and nothing in this class stores
                    // false for it.
                    Boolean user_first = setting.getBoolean("first_login", true);
                    if (user_first) {
                        EventBus.getDefault().post(new GotoLoginAndBackToIntroduceEvent());
                    }

                    // The socket is only started on the login path, after the credentials it may
                    // rely on are saved.
                    PizaiyangSocketManager.addSocketListeners();
                    PizaiyangSocketManager.establishConnection();
                    EventBus.getDefault().post(new ThirdLoginEvent());
                    // refresh the profile red dot after login
                    EventBus.getDefault().post(new RefreshRedDotNum());
                } else {
                    // On the bind path the server's data.message is shown as the result.
                    Toast.makeText(mActivity, data.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            // Transport errors get no handling or message here; only failure responses reach the
            // user.
            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject res) {
                String error = res.optString("error");
                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the saved token and userId to an unbind endpoint chosen by type: 1 selects WeChat, 2
     * QQ, and any other value, such as 0 or 3, Weibo. This int parameter hides the string field
     * type inside the method. With no saved login, userId falls back to the user_not_exist string
     * and token to "".
     */
    public void unBinding(Context context, int type, ThirdLoginModel model, Activity activity) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.login_shared_preference),
                Context.MODE_PRIVATE);
        String userId = sp.getString(context.getString(R.string.login_userId), context.getString(R.string.user_not_exist));
        String token = sp.getString(context.getString(R.string.login_token), "");

        String url = "";
        if (type == 1) {
            url = context.getString(R.string.server_url) + context.getString(R.string.wechat_unbind_url);
        } else if (type == 2) {
            url = context.getString(R.string.server_url) + context.getString(R.string.qq_unbind_url);
        } else {
            url = context.getString(R.string.server_url) + context.getString(R.string.weibo_unbind_url);
        }

        RequestBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("userId", userId)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, activity, new RequestBlock() {
            @Override
            public void success(JSONObject res) {
                // The server can report failure inside a success response. A missing status reads
                // as "" and takes the success branch.
                if (res.optString("status").equals("failure")) {
                    String err = res.optString("error");
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = res.optJSONObject("data");
                    JSONObject user = data.optJSONObject("user");
                    // The refreshed user is saved through the caller's model, not through this
                    // class's updateUserToDB.
                    model.updateUserToDB(user);
                    Toast.makeText(context, context.getString(R.string.profile_unbind_success), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject res) {
                Toast.makeText(context, res.optString("error"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Always builds a fresh User from the JSON. Missing string keys become "", and missing numeric
     * keys become 0. Fields not listed here keep the User defaults.
     */
    public void addUserToDB(JSONObject user, UserRepository mUserRepo) {
        User currentUser = new User();
        currentUser.setUserId(user.optString("userId"));
        currentUser.setImgUrl(user.optString("imgUrl"));
        currentUser.setDeviceToken(user.optString("deviceToken"));
        currentUser.setPhoneNumber(user.optString("phoneNumber"));
        currentUser.setPid(user.optString("pid"));
        currentUser.setUpdatedAt(user.optString("updatedAt"));
        currentUser.setCreatedAt(user.optString("createdAt"));
        currentUser.setAddedFollowers(user.optInt("addedFollowers"));
        currentUser.setAddedUpvotes(user.optInt("addedUpvotes"));
        currentUser.setTotalFollowing(user.optInt("totalFollowing"));
        currentUser.setTotalFollowers(user.optInt("totalFollowers"));
        currentUser.setTotalDownvotes(user.optInt("totalDownvotes"));
        currentUser.setTotalUpvotes(user.optInt("totalUpvotes"));
        currentUser.setUsername(user.optString("username"));
        currentUser.setWeiboUid(user.optString("weiboUid"));
        currentUser.setTencentOpenId(user.optString("tencentOpenId"));
        currentUser.setWxUnionId(user.optString("wxUnionId"));
        currentUser.setWxAppOpenId(user.optString("wxAppOpenId"));
        currentUser.setWxSessionKey(user.optString("wxSessionKey"));
        currentUser.setWxOpenId(user.optString("wxOpenId"));
        currentUser.setEmail(user.optString("email"));
        currentUser.setBonus(user.optString("bonus"));
        mUserRepo.insert(currentUser);
    }
    /**
     * Reports a completed share with the saved token and userId. No Activity is passed and all
     * three callbacks are empty, so neither the result nor an error is seen.
     */
    public void shareSuccess(Context context){
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.login_shared_preference),
                Context.MODE_PRIVATE);
        String userId = sp.getString(context.getString(R.string.login_userId), context.getString(R.string.user_not_exist));
        String token = sp.getString(context.getString(R.string.login_token), "");

        String url = context.getString(R.string.server_url) + context.getString(R.string.share_success_url);
        RequestBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("userId", userId)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, null, new RequestBlock() {
            @Override
            public void success(JSONObject res) {

            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject res) {

            }
        });
    }
    /**
     * Reuses the stored User with the same userId when there is one, so fields not set below keep
     * their stored values. Every field that is set is overwritten, so a key missing from the JSON
     * replaces the stored value with "" or 0.
     */
    public void updateUserToDB(JSONObject user, UserRepository mUserRepo) {
        User currentUser = mUserRepo.get(user.optString("userId"));
        if (currentUser == null) {
            currentUser = new User();
        }
        currentUser.setUserId(user.optString("userId"));
        currentUser.setImgUrl(user.optString("imgUrl"));
        currentUser.setDeviceToken(user.optString("deviceToken"));
        currentUser.setPhoneNumber(user.optString("phoneNumber"));
        currentUser.setPid(user.optString("pid"));
        currentUser.setUpdatedAt(user.optString("updatedAt"));
        currentUser.setCreatedAt(user.optString("createdAt"));
        currentUser.setAddedFollowers(user.optInt("addedFollowers"));
        currentUser.setAddedUpvotes(user.optInt("addedUpvotes"));
        currentUser.setTotalFollowing(user.optInt("totalFollowing"));
        currentUser.setTotalFollowers(user.optInt("totalFollowers"));
        currentUser.setTotalDownvotes(user.optInt("totalDownvotes"));
        currentUser.setTotalUpvotes(user.optInt("totalUpvotes"));
        currentUser.setUsername(user.optString("username"));
        currentUser.setWeiboUid(user.optString("weiboUid"));
        currentUser.setTencentOpenId(user.optString("tencentOpenId"));
        currentUser.setWxUnionId(user.optString("wxUnionId"));
        currentUser.setWxAppOpenId(user.optString("wxAppOpenId"));
        currentUser.setWxSessionKey(user.optString("wxSessionKey"));
        currentUser.setWxOpenId(user.optString("wxOpenId"));
        currentUser.setEmail(user.optString("email"));
        currentUser.setBonus(user.optString("bonus"));
        mUserRepo.insert(currentUser);
    }
}
