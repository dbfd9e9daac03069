/*
 * Lists the signed-in user's chat subscriptions and sends taps to a chat room, a story or a
 * profile. onCreate observes ChatListRoomViewModel.getSubsRoomList. Each new list is diffed
 * against the adapter's current list, the changes are dispatched, and the new list is stored both
 * in the adapter and in subs, which the click handlers index by position. The adapter calls back
 * here to fill each row. An avatar comes from the view model's cached user or, failing that, a
 * user-info request whose result is saved before the image loads. Message and room-name texts have
 * bracketed emoji names replaced by small images. A shared-preference listener keeps the title in
 * step with the socket status.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.application.MainApplication;
import com.renletec.android.pizaiyang.databinding.ActivityChatRoomListBinding;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.EmojiBuilder;
import com.renletec.android.pizaiyang.util.HttpImageLoader;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Chat.ChatListRoomViewModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListRoomActivity extends AppCompatActivity implements ChatRoomListAdapter.OnItemClickListener, ChatRoomListAdapter.CallBack {

    private ChatRoomListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ChatListRoomViewModel chatViewModel;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Subscription> subs = new ArrayList<>();
    private SharedPreferences pref;
    private String token;
    private String userId;
    private ActivityChatRoomListBinding binding;

    // updates the title when the socket status preference changes
    SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(getString(R.string.socket_status))){
                // Any status string is shown as it is; "已连接" is then replaced by "皮在痒", and "已断开"
                // is set again explicitly.
                binding.chatTitle.setText(sharedPreferences.getString(key, "未连接"));
                if ("已连接".equals(sharedPreferences.getString(key, "未连接"))){
                    binding.chatTitle.setText("皮在痒");
                }
                else if ("已断开".equals(sharedPreferences.getString(key, "未连接"))){
                    binding.chatTitle.setText("已断开");
                }

            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start but removed only in onDestroy, so the title also updates while
        // the activity is stopped.
        pref.registerOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pref.unregisterOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs MobclickAgent.onResume and onPause to be called in pairs,
        // which these two lifecycle methods provide.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_list);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_chat_room_list);
        chatViewModel = ViewModelProviders.of(this).get(ChatListRoomViewModel.class);

        pref = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getString(R.string.login_shared_preference), MODE_PRIVATE);
        userId = pref.getString(MainApplication.getContext().getString(R.string.login_userId),MainApplication.getContext().getString(R.string.user_not_exist));
        token = pref.getString("login_token","");
        mRecyclerView = binding.chatRoomListRecyclerview;
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts on the empty subs list; the first observed emission fills it through
        // the diff below.
        mAdapter = new ChatRoomListAdapter(this, subs, this);
        chatViewModel.getSubsRoomList(userId).observe(this, new Observer<List<Subscription>>() {
            @Override
            public void onChanged(@Nullable final List<Subscription> newList) {
                // The old list is whatever the adapter holds now, so each diff is against the
                // previous emission.
                final List<Subscription> oldList = mAdapter.getItems();
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldList.size();
                    }
                    @Override
                    public int getNewListSize() {
                        return newList.size();
                    }
                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Two rows are the same item only when both room id and user id match, so
                        // one room stored for two users counts as two items.
                        return oldList.get(oldItemPosition).getRoomId().equals(newList.get(newItemPosition).getRoomId()) && oldList.get(oldItemPosition).getUserId().equals(newList.get(newItemPosition).getUserId());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        // Content equality depends on Subscription.equals; when it reports a
                        // change, the row is rebound.
                        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
                    }
                });
                result.dispatchUpdatesTo(mAdapter);
                // The adapter's list is swapped only after the updates are dispatched.
                mAdapter.setItems(newList);
                // Keeps subs equal to the adapter's list so onItemClick and onRoomIconClick look
                // up the row that was actually tapped.
                subs = newList;
            }
        });

        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void goBackAction(View v) {
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d("d","点击cell");
        // The position comes from the adapter and indexes subs, which mirrors the adapter's list
        // after each emission.
        Subscription subscription = subs.get(position);
        Intent intent = new Intent(getApplicationContext(),ChatMessageListActivity.class);
        // The token, user id, room id and chat type are passed under the same string-resource keys
        // the other screens read.
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);
        intent.putExtra(getString(R.string.room_id),subscription.getRoomId());
        intent.putExtra(getString(R.string.chat_type),subscription.getType());
        startActivity(intent);
    }


    @Override
    public void onRoomIconClick(View view, int position) {
        Log.d("d","点击图片");
        Subscription subscription = subs.get(position);
        // A subscription whose type equals the story string opens that story, with the room id
        // passed as its story id.
        if (subscription.getType().equals(getString(R.string.story))) {
            Intent intent = new Intent(this, RootActivity.class);
            intent.putExtra(getString(R.string.login_token), token);
            intent.putExtra(getString(R.string.login_userId), userId);
            intent.putExtra(getString(R.string.content_storyId), subscription.getRoomId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra(getString(R.string.login_token), token);
            // get the userId.
            String targetUserId = ChatUtil.shareInstance().getDerectorUserId(subscription.getRoomId());
            // The derived user id goes under the login_userId key, so the profile screen opens
            // that user rather than the signed-in one.
            intent.putExtra(getString(R.string.login_userId), targetUserId);
            startActivity(intent);
        }
    }

    @Override
    public void showRoomIcon(ImageView imageView, Subscription sub) {
        // The user whose avatar is shown is derived from the room id by ChatUtil, the same way
        // onRoomIconClick picks the profile to open.
        String targetId = ChatUtil.shareInstance().getDerectorUserId(sub.getRoomId());
        updateUserImage(targetId, imageView);
    }

    // replaces [name] tokens with emoji images
    private void parseImage(TextView tv, String str) {
        EmojiBuilder builder = new EmojiBuilder();
        // A null message or name clears the view instead of leaving text from a recycled row.
        if(str == null) {
            tv.setText("");
            return;
        }
        SpannableString spannableString = new SpannableString(str);
        // The non-greedy match makes "[a][b]" give two tokens, "[a]" and "[b]", rather than one
        // spanning both.
        Pattern pattern = Pattern.compile("\\[.+?\\]");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            Log.d("parseImage", "parseImage: "+matcher.group());
            // The brackets are stripped and the bare name is passed to EmojiBuilder; its drawable
            // is cast to BitmapDrawable and shrunk by imageScale.
            ImageSpan imgSpan = new ImageSpan(this, imageScale(((BitmapDrawable) builder.getDrawable(matcher.group().replace("[", "").replace("]", ""), getApplicationContext())).getBitmap(), 20, 20));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the image span.
            spannableString.setSpan(imgSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tv.setText(spannableString);
    }

    /**
     * Scales by a fixed factor of 0.3 in each direction, so a 100×100 emoji bitmap becomes 30×30.
     */
    public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h){
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float sc_w =  0.3f;
        float sc_h =  0.3f;
        Matrix matrix = new Matrix();
        matrix.postScale(sc_w, sc_h);
        // Creates a new bitmap from the whole source through the scale matrix; true turns on
        // filtering for smoother edges.
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }

    private void updateUserImage(String targetId, final ImageView imageView) {
        // A user already saved by the view model is drawn straight away with no network request.
        User clientUser = chatViewModel.getUser(targetId);
        if (clientUser == null) {
            // Requests the target user's info, identified by the token, targetId and the signed-in
            // userId.
            String url = getString(R.string.server_url)+getString(R.string.get_user_info_new_url);
            HashMap<String,Object> params = new HashMap<>();
            params.put("token", token);
            params.put("targetId",targetId);
            params.put("userId", this.userId);
            PizaiyangAndroidNetworking.getInstance().get(url, params, this, new RequestBlock() {
                @Override
                public void success(JSONObject json) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        // The user is saved before the image loads, so the next call for this
                        // targetId finds it in the cache.
                        chatViewModel.updateUserToDB(data);
                        // A row recycled for another room while the request was out keeps the icon
                        // its own bind gave it.
                        RecyclerView.ViewHolder holder = mRecyclerView.findContainingViewHolder(imageView);
                        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION
                                || !targetId.equals(ChatUtil.shareInstance().getDerectorUserId(subs.get(holder.getAdapterPosition()).getRoomId()))) {
                            return;
                        }
                        if(data.has("imgUrl")) {
                            String imgUrl = data.get("imgUrl").toString();
                            new HttpImageLoader().loadUrlImg(ChatListRoomActivity.this,imgUrl,imageView);
                        } else {
                            // A response with no imgUrl field shows the default profile icon.
                            imageView.setImageDrawable(ContextCompat.getDrawable(ChatListRoomActivity.this,R.drawable.ic_default_profile));
                        }
                    } catch (JSONException e) {
                        // A response without a "data" object is only logged, and the image view is
                        // left as it was.
                        e.printStackTrace();
                    }
                }

                // Failure and error callbacks do nothing, so the image view keeps whatever it
                // showed before.
                @Override
                public void failure(JSONObject json) {

                }

                @Override
                public void error() {

                }
            });
        } else {
            // A cached user with a null or empty imgUrl gets the default profile icon.
            if (clientUser.getImgUrl() != null && !clientUser.getImgUrl().equals("")) {
                new HttpImageLoader().loadUrlImg(this,clientUser.getImgUrl(),imageView);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_default_profile));
            }

        }

    }

    @Override
    public void setMessageText(TextView tv, String str) {
        // Both the message text and the room name go through parseImage, so bracketed emoji names
        // render as images in either.
        parseImage(tv, str);
    }

    @Override
    public void setRoomNameText(TextView tv, String str) {
        parseImage(tv, str);
    }
}
