/*
 * Settings screen for a one-to-one chat, where the user can report the other user or toggle
 * whether they are blocked. Room and target ids come from the intent. Whether the target is
 * blocked is read through ChatUtil, and the label is refreshed on each resume. Toggling sends a
 * socket event, and the server's answer decides whether the target id is added to or removed from
 * the local subscription's banned list. After that the label is redrawn on the UI thread.
 */
package com.renletec.android.pizaiyang.ui.Chat.MemberDetail;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.viewmodel.Chat.ChatListRoomViewModel;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPrivateConfigActivity extends ParentActivity {

    private TextView textView;
    /**
     * Empty strings are kept when the intent carries no such extra.
     */
    private String targetId = "";
    private String roomId = "";
    private String userId = "";
    private  ChatListRoomViewModel chatViewModel;


    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already assigned textView by this point, so the label can be set safely on
        // every return to the screen.
        changeBannedButtonText();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat_private_config);
        Intent intent = this.getIntent();
        targetId = intent.getStringExtra("targetId");
        chatViewModel = ViewModelProviders.of(this).get(ChatListRoomViewModel.class);
        // The logged-in user id is read from preferences, falling back to the user_not_exist
        // string resource.
        userId =  this.getApplicationContext().getSharedPreferences(getString(R.string.login_shared_preference), MODE_PRIVATE)
                .getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
         roomId = intent.getStringExtra("roomId");
         textView = findViewById(R.id.banned_textview);
    }

    public void changeBannedButtonText() {
        if (ChatUtil.shareInstance().isBanned(roomId, targetId)) {
            textView.setText("解除拉黑");
        } else {
            textView.setText("拉黑");
        }
    }

    public void goBackAction(View view) {
        this.finish();
    }

    public void reportAction(View view) {
        // Feedback nickname is the username and the id joined by a dash; for example, a user named
        // A with id 7 becomes "A-7".
        String strUserId = chatViewModel.getUser(userId).getUsername() + "-" + userId;
        FeedbackAPI.setUserNick(strUserId);
        FeedbackAPI.openFeedbackActivity();
    }

    public void bannedAction(View view) {

        // Unblocking runs at once, while blocking first asks for confirmation.
        if (ChatUtil.shareInstance().isBanned(roomId, targetId)) {
            blacklistUser();
        } else {
            String bannedString = "确定拉黑?";
            blackUser(bannedString);
        }
    }

    /**
     * Only the negative button sends the block request; the positive button closes the dialog.
     */
    public void blackUser(String bannedString) {
        AlertDialog.Builder blackDialog = new AlertDialog.Builder(this);
        blackDialog.setTitle(bannedString);
        blackDialog.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        blackDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                blacklistUser();
            }
        });
        blackDialog.show();
    }

    private void blacklistUser() {
        // This local userId, read with an empty-string fallback, hides the field and is the one
        // sent and used for the subscription lookup.
        String userId = this.getSharedPreferences(this.getString(R.string.login_shared_preference), MODE_PRIVATE)
                .getString(this.getString(R.string.login_userId), "");
        try {
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("targetId", targetId);
            PizaiyangSocketManager.blacklistUser(data, new PizaiyangSocketManager.OnEventListener() {
                @Override
                public void onSuccess(JSONObject args) {
                    if (args.optString("status").equals("success")) {
                        JSONObject data = args.optJSONObject("data");
                        // The local state follows the server's banned flag instead of flipping the
                        // current value, so local and server state stay in line.
                        boolean banned = data.optBoolean("banned");
                        Subscription sub = chatViewModel.getSubscription(userId, roomId);

                        if (banned) {
                            sub.bannedUserIds.add(targetId);
                        } else {
                            sub.bannedUserIds.remove(targetId);
                        }

                        chatViewModel.updateSubscription(sub);
                        // The label is redrawn only after the subscription is saved, so isBanned
                        // reads the new state.
                        ChatPrivateConfigActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeBannedButtonText();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
