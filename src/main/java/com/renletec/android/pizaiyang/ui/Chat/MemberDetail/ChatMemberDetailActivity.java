/*
 * Screen listing a group chat's members in a four-column grid, with actions to invite, remove,
 * view a profile or leave the group. Room and user ids come from the launching intent. The member
 * list is fetched over HTTP and loaded into the shared datas list. refreshRecycleView then hands
 * that list and a computed cell count to ChatMemberAdapter. Invites, removals and leaving go
 * through socket events, and this activity acts as the adapter's Callback. The list is fetched
 * again on every resume, so changes made on other screens show up when the user returns here.
 */
package com.renletec.android.pizaiyang.ui.Chat.MemberDetail;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityChatMemberDetailBinding;
import com.renletec.android.pizaiyang.ui.InviteChatFriend.InviteChatFriendActivity;
import com.renletec.android.pizaiyang.ui.InviteChatFriend.InviteChatUser;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMemberDetailActivity extends AppCompatActivity implements ChatMemberAdapter.Callback{


    private ProfileViewModel profileViewModel;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ChatMemberAdapter adapter;
    /**
     * Request code for the invite screen, matched in onActivityResult.
     */
    static int REQUESTCODE = 1000;
    /**
     * Result code set when the user leaves the group, for the calling screen to see.
     */
    static int LEAVEROOMCODE = 10001;
    private Boolean isAdministrator = false;
    public String roomId;
    public String userId;
    /**
     * Passed by reference to the adapter; the fetch clears and refills it, and the adapter removes
     * members from it.
     */
    private List<InviteChatUser> datas = new ArrayList<>();
    private List<String> addFriendsArray = new ArrayList<>();
    private ActivityChatMemberDetailBinding binding;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }    

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat_member_detail);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_chat_member_detail);
        this.mRecyclerView = binding.chatMemberRecyclerview;
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        Intent intent = getIntent();
        roomId = intent.getStringExtra(getString(R.string.room_id));
        userId = intent.getStringExtra(getString(R.string.login_userId));
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Owner status is looked up once from ChatUtil, and it decides whether a remove cell
        // appears.
        isAdministrator = ChatUtil.shareInstance().isAdministrator(roomId);
        // Starts with a count of 0, so the grid stays empty until the first fetch calls
        // refreshRecycleView.
        adapter = new ChatMemberAdapter(this, datas, isAdministrator, 0, this, userId);
        this.mRecyclerView.setAdapter(adapter);
        getGroupMember();
    }

    /**
     * Sends a GET request with the saved login token, user id and room id, then rebuilds the
     * member list from data.users in the response.
     */
    private void getGroupMember() {
        SharedPreferences sp = this.getSharedPreferences(this.getString(R.string.login_shared_preference), MODE_PRIVATE);
        String token = sp.getString(this.getString(R.string.login_token), "");
        String url = this.getString(R.string.server_url) + this.getString(R.string.room_users);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", this.userId);
        params.put("roomId", this.roomId);
        PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {
                    JSONArray userArray = response.getJSONObject("data").getJSONArray("users");
                    // Clearing first keeps repeated fetches from onCreate and onResume from
                    // listing members twice.
                    datas.clear();
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject obj = (JSONObject) userArray.get(i);
                        // Entries whose user object is serialized as "{}" are skipped, so datas
                        // can be shorter than userArray.
                        if (!(obj.getString("user").equals("{}"))) {
                            JSONObject userObj = obj.getJSONObject("user");
                            InviteChatUser user = new InviteChatUser(userObj);
                            datas.add(user);
                            // Each fetched member is also written to the local profile store.
                            profileViewModel.updateUserToDB(userObj);
                        }
                    }
                    // The header count uses the raw array length, which includes any entries
                    // skipped above.
                    binding.groupDetail.setText("群组成员(" + userArray.length() + ")");
                    refreshRecycleView();
                } catch (JSONException ex) {
                    ex.printStackTrace();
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

    private void refreshRecycleView() {
        // Cell count matches the adapter's layout: an owner with 1 member gets 2 cells, an owner
        // with 3 members gets 5, and a non-owner with 3 members gets 4.
        int size = isAdministrator ? (datas.size() == 1 ? datas.size()+1 : datas.size() +2): datas.size() +1;
        adapter.setItems(datas, size, isAdministrator);
    }

    /**
     * Asks for confirmation before leaving; only the negative button runs deleteSubscription,
     * while the positive one just closes the dialog.
     */
    public void exitGroupChat(View view) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setTitle("确定退出并删除此群聊?");
        exitDialog.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        exitDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                deleteSubscription();
            }
        });
        exitDialog.show();
    }

    /**
     * Sends a leave-room socket event with this room and user.
     */
    public void deleteSubscription() {
        JSONObject data = new JSONObject();
        try {
            data.put("roomId", roomId);
            data.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PizaiyangSocketManager.leaveFromRoom(data, new PizaiyangSocketManager.OnEventListener() {
            @Override
            public void onSuccess(JSONObject args) {
                // On success, the local subscription is removed by the room id echoed in the
                // response, and the screen closes with LEAVEROOMCODE.
                if (args.optString("status").equals("success")) {
                    JSONObject data = args.optJSONObject("data");
                    JSONObject subscription = data.optJSONObject("subscription");
                    String subRoomId = subscription.optString("roomId");
                    profileViewModel.deleteSubscription(subRoomId);
                    setResult(LEAVEROOMCODE, new Intent());
                    finish();
                } else {
                    String err = args.optString("error");
                    // The server error text is shown as a toast, posted through runOnUiThread so
                    // it appears on the UI thread whatever thread calls the callback.
                    ChatMemberDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatMemberDetailActivity.this, err, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    public void inviteFriends() {
        Intent intent = new Intent(getApplicationContext(), InviteChatFriendActivity.class);
        this.startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void goToUserProfile(InviteChatUser friend) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(this.getString(R.string.login_userId), friend.userId);
        this.startActivity(intent);
    }

    @Override
    public void deleteFriend(InviteChatUser friend) {
        JSONObject data = new JSONObject();
        try {
            data.put("roomId", roomId);
            data.put("userId",friend.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PizaiyangSocketManager.deleteUserFromRoom(data);
    }

    public void goBackAction(View view) {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The invite screen signals a picked selection with result code 2; any other result is
        // ignored.
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            List<String> list = data.getExtras().getStringArrayList("inviteFriends");
            if (list.size() > 0) {
                JSONArray userArray = ChatUtil.shareInstance().ListToJsonArray(list);
                JSONObject json = new JSONObject();

                try {
                    json.put("roomId", roomId);
                    json.put("userIds", userArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The response is only logged; the new members appear when onResume fetches the
                // list again.
                PizaiyangSocketManager.inviteToRoom(json, new PizaiyangSocketManager.OnEventListener() {
                    @Override
                    public void onSuccess(JSONObject args) {
                        Log.d("4343", args.toString());

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Fetching again on every resume also covers the first start, right after onCreate's own
        // fetch.
        getGroupMember();
    }
}
