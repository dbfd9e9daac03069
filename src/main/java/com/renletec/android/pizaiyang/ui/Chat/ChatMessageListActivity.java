/*
 * Runs one chat room screen: it shows the room's messages, lets the user type text with emoji, and
 * sends messages over a socket. onCreate reads the token, user id, chat type and room id from the
 * intent, finds the views and starts observing the view model's message list, diffing each new
 * list against the adapter's current one. Emoji live in text as "[name]" tokens, drawn as image
 * spans both in the input box and, through the adapter callback, in message bubbles. onResume
 * marks the user as in the room on the server and records the room in ChatUtil; onDestroy undoes
 * both and zeroes the unread count. The send and mute icons follow the blocked state from ChatUtil
 * and the muted state from the view model.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityChatMessageListBinding;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage;
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.eventbus.ChatMessageListEvent;
import com.renletec.android.pizaiyang.ui.Chat.EmojiKeyBoard.EmojiKeyboard;
import com.renletec.android.pizaiyang.ui.Chat.MemberDetail.ChatMemberDetailActivity;
import com.renletec.android.pizaiyang.ui.Chat.MemberDetail.ChatPrivateConfigActivity;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.EmojiBuilder;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Chat.ChatListRoomViewModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the emoji grid's click listener and as the message adapter's callback for rendering
 * message text and opening a sender's profile.
 */
public class ChatMessageListActivity extends AppCompatActivity implements
        ChatEmojiAdapter.ItemClickListener, ChatMessageListAdapter.CallBack{
    private final String TAG = "ChatMessageListActivity";
    private ActivityChatMessageListBinding binding;
    private RecyclerView mRecyclerView;
    private EmojiKeyboard emojiKeyboard;
    private EditText editText;
    private User myUser;

    private ChatMessageListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as the empty list handed to the adapter and is replaced by each list the observer
     * receives; gotoProfileActivity indexes into it, so positions match the adapter's rows.
     */
    private List<ChatMessage> messageArray = new ArrayList<ChatMessage>();
    private Subscription subscription;
    /**
     * Overwritten from the intent in onCreate; it is the key for every ChatUtil lookup and every
     * server post here.
     */
    private String roomId = "";
    private String token;
    private String userId;
    private OkHttpClient client = new OkHttpClient();
    private ChatListRoomViewModel chatViewModel;
    /**
     * Local copy of the mute state: read from the view model during setup and flipped after each
     * successful toggle request, never re-read from the server response.
     */
    private Boolean isMuted = false;
    private ImageView mutedButton;
    private ImageView operatorButton;
    private TextView chatTitle;
    private ImageView goBackButton;


    public void onClickInputView(View view){
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports the user as present in the room; onDestroy sends the matching "false".
        changeRoomUserStatus(true);
        // Stays set in the shared ChatUtil instance until onDestroy clears it.
        ChatUtil.shareInstance().currentRoomId = roomId;
        changeSendMessageButtonBackground();
        //友盟统计
        MobclickAgent.onResume(this);

        // A fresh lookup that shadows the field. When there is no subscription, or it has no last
        // message id, the latest-message pointer is left unchanged.
        Subscription subscription = ChatUtil.shareInstance().getSubScription(roomId);
        if(subscription != null && subscription.getLastChatMessageId() != null){
            ChatUtil.shareInstance().updateLatestTimestampChatMsg(roomId, subscription.getLastChatMessageAt(),subscription.getLastChatMessageId());
        }
    }

    /**
     * Shows the disabled send icon while ChatUtil reports this room as blocked. onResume and the
     * event handler both call it, so the icon is corrected on return to the screen and whenever an
     * event is posted.
     */
    private void changeSendMessageButtonBackground(){
        Boolean isBlacked = ChatUtil.shareInstance().getBlackedChatStatus(roomId);
        if(isBlacked){
            sendMessageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_send_disabled));
        }else{
            sendMessageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_send));
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_list);
        // The view model must exist before getUser and configNavigation use it.
        chatViewModel = ViewModelProviders.of(this).get(ChatListRoomViewModel.class);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_chat_message_list);
        Intent intent = getIntent();
        // Each extra is keyed by a string resource. A missing extra yields null, which replaces
        // the field defaults.
        token = intent.getStringExtra(getString(R.string.login_token));
        userId  = intent.getStringExtra(getString(R.string.login_userId));
        chatType = intent.getStringExtra(getString(R.string.chat_type));
        roomId = intent.getStringExtra(getString(R.string.room_id));


        myUser = chatViewModel.getUser(userId);
        mRecyclerView = findViewById(R.id.reyclerview_message_list);
        editText = findViewById(R.id.edittext_chatbox);
        LinearLayout rootEmojiPanelLayout = findViewById(R.id.ll_rootEmojiPanel);
        sendMessageButton = findViewById(R.id.send_message);
        emojiButton = findViewById(R.id.emoji_more);
        mutedButton = findViewById(R.id.room_muted);
        operatorButton = findViewById(R.id.room_operator);
        goBackButton = findViewById(R.id.go_back);
        chatTitle = findViewById(R.id.chat_title);

        // improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // box.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // Receives the input box, the emoji panel, the toggle button and the message list, so it
        // is created only after all of them are found.
        emojiKeyboard = new EmojiKeyboard(ChatMessageListActivity.this, editText, rootEmojiPanelLayout, emojiButton, mRecyclerView);

        // specify an adapter
        mAdapter = new ChatMessageListAdapter(this, messageArray, this);
        mRecyclerView.setAdapter(mAdapter);

        // Runs on each change to the room's stored messages and on the first delivery, since it is
        // observed with this activity as lifecycle owner.
        chatViewModel.getChatMessages(roomId).observe(this, new Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(@Nullable final List<ChatMessage> newList) {

                final List<ChatMessage> oldList = mAdapter.getItems();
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
                        // Rows are matched by message id, so an edited message is treated as a
                        // change in place and not as a remove plus an insert.
                        return oldList.get(oldItemPosition).getMessageId().equals(newList.get(newItemPosition).getMessageId());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        // Full equality decides whether a matched row needs rebinding.
                        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
                    }
                });

                // The change notifications go out first, and the adapter's list is replaced right
                // after in the same call, so later binds read newList.
                result.dispatchUpdatesTo(mAdapter);
                mAdapter.setItems(newList);
                messageArray = newList;
                // Jumps to the newest message after every update; with 12 messages it scrolls to
                // position 11.
                mRecyclerView.scrollToPosition(messageArray.size() - 1);

            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView,int newState){
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list is at its bottom, which includes a
                // list shorter than the screen.
                if (!recyclerView.canScrollVertically(1)) {
                    // Only a message flagged by isRequest moves the room's latest timestamp
                    // forward, so reaching the bottom marks it as seen.
                    ChatMessage chatMessage = ChatUtil.shareInstance().getIsRequestChatMessage(roomId);
                    if(chatMessage != null && chatMessage.isRequest()){
                        ChatUtil.shareInstance().updateLatestTimestampChatMsg(roomId, chatMessage.getCreatedAt(), chatMessage.getMessageId());
                    }
                }
            }
        });

        // Both callbacks only log.
        emojiKeyboard.setEmoticonPanelVisibilityChangeListener(new EmojiKeyboard.OnEmojiPanelVisibilityChangeListener() {
            @Override
            public void onShowEmojiPanel() {
                Log.e(TAG, "onShowEmojiPanel");
            }

            @Override
            public void onHideEmojiPanel() {
                Log.e(TAG, "onHideEmojiPanel");
            }
        });
        // Registered after sendMessageButton is found, because the handler updates it; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // Needs the views found above, since it sets their click listeners and the mute icon.
        configNavigation();

        // The order here is the grid order: a tapped cell's position indexes this list.
        // isDeleteEmoji also checks membership here, so only these names are removed as whole
        // tokens.
        emojiNames = Arrays.asList(
                "partying_face", "smiling_face_with_sunglasses", "smiling_face_with_heart_eyes", "nerd_face",
                "grinning_face_with_smiling_eyes", "face_savoring_food", "cowboy_hat_face", "grimacing_face",
                "grinning_face", "grinning_face_with_sweat", "grinning_face_with_big_eyes", "hugging_face",
                "face_with_monocle", "face_blowing_a_kiss", "winking_face", "upside_down_face",
                "winking_face_with_tongue", "squinting_face_with_tongue", "smiling_face",
                "smiling_face_with_smiling_eyes", "smiling_face_with_halo", "smiling_face_with_3_hearts",
                "pleading_face", "shushing_face", "thinking_face", "zany_face", "relieved_face",
                "sad_but_relieved_face", "sleeping_face", "sleepy_face", "slightly_frowning_face",
                "slightly_smiling_face", "smirking_face", "sneezing_face", "star_struck", "tired_face",
                "unamused_face", "weary_face", "woozy_face", "zipper_mouth_face", "worried_face",
                "rolling_on_the_floor_laughing", "pensive_face", "neutral_face", "persevering_face",
                "money_mouth_face", "lying_face", "loudly_crying_face", "kissing_face",
                "kissing_face_with_smiling_eyes", "hushed_face", "kissing_face_with_closed_eyes",
                "grinning_squinting_face", "face_without_mouth", "face_with_tongue", "face_with_thermometer",
                "flushed_face", "frowning_face_with_open_mouth", "frowning_face", "fearful_face",
                "face_with_tears_of_joy", "face_with_raised_eyebrow", "face_with_rolling_eyes",
                "face_with_steam_from_nose", "drooling_face", "anguished_face", "angry_face",
                "beaming_face_with_smiling_eyes", "face_with_hand_over_mouth", "pouting_face", "pile_of_poo",
                "nauseated_face", "astonished_face", "cold_face", "confounded_face", "confused_face",
                "crying_face", "disappointed_face", "dizzy_face", "downcast_face_with_sweat",
                "exploding_head", "expressionless_face", "face_screaming_in_fear", "face_vomiting",
                "face_with_head_bandage", "face_with_medical_mask", "face_with_open_mouth",
                "face_with_symbols_on_mouth", "hot_face",
                "angry_face_with_horns", "anxious_face_with_sweat",
                "banana", "cooking", "clinking_beer_mugs", "brain",
                "egg", "hot_beverage", "pill", "rice_ball",
                "monkey_face", "hear_no_evil_monkey", "see_no_evil_monkey",
                "kissing_cat_face", "hatching_chick", "baby_chick", "pig_nose",
                "woman_shrugging_light_skin_tone", "woman_raising_hand_light_skin_tone", "woman_facepalming_light_skin_tone", "woman_dancing_light_skin_tone",
                "ok_hand_light_skin_tone", "clapping_hands_light_skin_tone", "waving_hand_light_skin_tone", "vulcan_salute_light_skin_tone",
                "victory_hand_light_skin_tone", "tongue", "thumbs_up_light_skin_tone", "thumbs_down_light_skin_tone",
                "skull", "middle_finger_light_skin_tone", "zombie", "man_zombie",
                "man_bald_light_skin_tone", "love_you_gesture_light_skin_tone", "leg_light_skin_tone", "index_pointing_up_light_skin_tone",
                "hand_with_fingers_splayed_light_skin_tone", "ghost", "folded_hands_light_skin_tone", "flexed_biceps_light_skin_tone",
                "eyes", "backhand_index_pointing_up_light_skin_tone", "backhand_index_pointing_right_light_skin_tone", "backhand_index_pointing_left_light_skin_tone",
                "backhand_index_pointing_down_light_skin_tone", "baby_light_skin_tone",
                "toilet", "red_envelope", "money_bag", "lipstick",
                "light_bulb", "hole", "hammer", "gem_stone",
                "candle", "bomb", "trade_mark", "no_one_under_eighteen",
                "japanese_prohibited_button", "japanese_discount_button",
                "heart_suit", "direct_hit", "broken_heart", "biohazard", "b_button_blood_type",
                "high_voltage", "tornado", "fire", "cloud", "cloud_with_rain", "rainbow",
                "rocket", "motorcycle", "high_speed_train", "helicopter", "flying_saucer", "ferry",
                "bus", "automobile", "airplane"
        );

        RecyclerView recyclerView = findViewById(R.id.emoji_keyboard);
        // Seven cells per row in the emoji grid.
        int numberOfColumns = 7;
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        adapter = new ChatEmojiAdapter(this, emojiNames);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Added last, after emojiNames exists, because the watcher's deletion path reads it.
        addEditextListener();



    }

    /**
     * Expects a subscription for this user and room, since getType is called on it without a null
     * check. It also loads the initial mute icon.
     */
    private void configNavigation(){
        onClickListener();
        isMutedRoom(userId, roomId);
        subscription = chatViewModel.getSubscription(userId, roomId);
        if(subscription.getType().equals("direct")){
            ChatUtil.shareInstance().parseImage(chatTitle, subscription.getName());
        }else{
            // A group title gets its member count, so a room named "Trip" with 3 user ids shows
            // "Trip(3)".
            ChatUtil.shareInstance().parseImage(chatTitle, subscription.getName() + "(" + subscription.userIds.size() +")");
        }

    }

    /**
     * Turns each bracketed token in content into an emoji image over the same characters, keeping
     * the text itself unchanged; null content clears the view.
     */
    private void parseImage(TextView textView, String content) {
        EmojiBuilder emojiBuilder = new EmojiBuilder();
        if(content == null) {
            textView.setText("");
            return;
        }
        SpannableString spannableString = new SpannableString(content);
        Pattern p = Pattern.compile("\\[.+?\\]");//正则表达式：一个[任意字符]（）
        Matcher m = p.matcher(content);
        // The lazy match takes the shortest bracket pair, so "[egg][pill]" gives two tokens
        // instead of one long one.
        while (m.find()) {
            Log.d("parseImage", "parseImage: " + m.group());
            // The name between the brackets is the key for the drawable.
            Drawable drawable = emojiBuilder.getDrawable(m.group().replace("[","").replace("]",""), getApplicationContext());
            // The cast requires the drawable to be a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap = imageScale(bitmap, 20, 20);
            ImageSpan span = new ImageSpan(this, bitmap);
            // For "hi [egg]" the span covers characters 3 to 8, hiding the token text behind the
            // image.
            spannableString.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * Scales by a fixed 0.35 on each axis; a 60x60 source comes out about 21x21.
     */
    public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(0.35f, 0.35f);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }
    /**
     * Removes the rest of an emoji token after its "]" has been backspaced. Example: "hi[egg]"
     * with the cursor at 7; backspace leaves "hi[egg" with the cursor at 6. The old text cut at 6
     * is "hi[egg", the last "[" is at 2, the key is "egg", and characters 2 to 6 are deleted,
     * leaving "hi".
     */
    private void isDeleteEmoji(){
        int selectionEnd = editText.getSelectionEnd();
        // Needs a cursor past the start and a saved pre-edit text; otherwise nothing is deleted.
        if (selectionEnd > 0
                && !TextUtils.isEmpty(tempString)) {
            String subString = tempString.substring(0, selectionEnd);
            // Only the nearest "[" before the cursor counts; text with no "[" is left alone.
            int index_start = subString.lastIndexOf("[");
            if (index_start != -1) {
                CharSequence name = subString.subSequence(index_start, selectionEnd);
                String key = name.toString().replace("[","").replace("]","");
                // Names not in emojiNames stay as plain text, so "[note" is kept.
                if (emojiNames.contains(key)) {//如果是表情的话，删除
                    editText.getEditableText().delete(index_start,
                            selectionEnd);
                    return;
                }
            }
        }
    }
    /**
     * Set by the TextWatcher: lengthBefore and tempString hold the text just before the latest
     * edit, and lengthAfter holds its length just after.
     */
    private int lengthBefore,lengthAfter;
    private String tempString;
    public void addEditextListener(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Snapshot taken before each edit, so isDeleteEmoji can see the "]" that is
                // already gone from the live text.
                lengthBefore = s.toString().length();
                tempString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character gone, and it was the "]" of a token (a backspace right after it):
                // isDeleteEmoji removes the rest of the token.
                lengthAfter = s.toString().length();
                // The offset form of startsWith reads the old text at the new cursor, which is
                // where the removed character was. isDeleteEmoji's own deletion removes more than
                // one character, so it fails the length test and does not trigger again.
                if (lengthBefore - lengthAfter == 1 && tempString.startsWith("]", editText.getSelectionEnd())) {
                    isDeleteEmoji();
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // The emoji keyboard gets the back press first; the activity only closes when it reports
        // the press as not consumed.
        boolean intercept = emojiKeyboard.interceptBackPress();

        if (!intercept) {
            super.onBackPressed();
        }

    }


    /**
     * Wires the mute, operator, send and back buttons; it is called from configNavigation once the
     * views exist.
     */
    public void onClickListener(){
        mutedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMuteStatus();
            }
        });

        operatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Story chats open the member screen unless the user is blocked there; other chats
                // open the private settings screen for the other member.
                if(chatType.equals(getString(R.string.story))){
                    Boolean isBlacked = ChatUtil.shareInstance().getBlackedChatStatus(roomId);
                    if(isBlacked){
                        Toast.makeText(ChatMessageListActivity.this, "你已被移除此群聊", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), ChatMemberDetailActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra(getString(R.string.login_userId), userId);
                    // Started for a result so that onActivityResult can close this chat when the
                    // member screen asks for it.
                    startActivityForResult(intent, FINISHCODE);
                }else{
                    Intent intent = new Intent(getApplicationContext(), ChatPrivateConfigActivity.class);
                    // The other member's id comes from ChatUtil, looked up by room id.
                    String targetId = ChatUtil.shareInstance().getDerectorUserId(roomId);
                    intent.putExtra("targetId", targetId);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                }
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing.
                if(editText.getText().toString().length() == 0){
                    return;
                }
                // Read again at click time so the greeting flags below reflect the stored
                // subscription, not the one loaded at start.
                Subscription subscription = chatViewModel.getSubscription(userId, roomId);
                Boolean isBlacked = ChatUtil.shareInstance().getBlackedChatStatus(roomId);
                if(isBlacked){
                    // A blocked story room shows the removed-from-group toast; any other blocked
                    // room shows the recipient-refused toast.
                    if(subscription.getType().equals(getString(R.string.story))){
                        Toast.makeText(ChatMessageListActivity.this, "你已被移除此群聊", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ChatMessageListActivity.this, "对方已拒收", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String sendContent = editText.getText().toString();
                // send message
                JSONObject jsonObject = new JSONObject();
                Message message = new Message();
                // user
                JSONObject user = new JSONObject();
                // The payload carries the sender's id, name and avatar, an empty payload object,
                // an empty mentions array, the text and the room id.
                try {
                    user.put("userId", userId);
                    user.put("username", myUser.getUsername());
                    user.put("imgUrl", myUser.getImgUrl());
                    jsonObject.put("user",user);

                    // payload
                    JSONObject payload = new JSONObject();
                    jsonObject.put("payload", payload);

                    // mentions
                    JSONArray mentions = new JSONArray();
                    jsonObject.put("mentions",mentions);

                    jsonObject.put("message",sendContent);

                    jsonObject.put("roomId",roomId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if(chatType.equals(getString(R.string.direct))){
                    // A direct room id is split on "-", and the first part is compared with the
                    // sender.
                    String[] memberIds = roomId.split("-");
                    List<String> roomMembers = Arrays.asList(memberIds);

                    // Greeting flags are added only while either stored flag is still 0. Example:
                    // room "a-b" sent by "a" sets greeting1 to 1 and greeting2 to 0; sent by "b"
                    // the values are swapped.
                    if(subscription.getGreeting1() == 0 || subscription.getGreeting2() == 0){
                        if(myUser.getUserId().equals(roomMembers.get(0))){
                            try {
                                jsonObject.put("greeting1", 1);
                                jsonObject.put("greeting2", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                jsonObject.put("greeting2", 1);
                                jsonObject.put("greeting1", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }

                // The input is cleared as soon as the message is handed off, without waiting for
                // the socket reply.
                editText.setText("");

                PizaiyangSocketManager.message(jsonObject, new PizaiyangSocketManager.OnEventListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The socket's reply JSON is passed to ChatUtil.
                        ChatUtil.shareInstance().updateChatMessage(jsonObject);
                        ChatMessageListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });

            }
        });

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen.
                ChatMessageListActivity.this.finish();
            }
        });
    }
    /**
     * Request code for the member detail screen.
     */
    static int FINISHCODE = 1001;
    private ImageView emojiButton;
    private ChatEmojiAdapter adapter;
    /**
     * Opens the room's content screen with the room id as the story id; direct rooms do nothing
     * here.
     */
    public void gotoRootActivity(View view){
        if(!subscription.getType().equals("direct")){
            Intent myIntent = new Intent(ChatMessageListActivity.this, RootActivity.class);
            myIntent.putExtra(getString(R.string.login_token), token);
            myIntent.putExtra(getString(R.string.login_userId),userId);
            myIntent.putExtra(getString(R.string.content_storyId), roomId);
            startActivity(myIntent);
        }

    }


    private List<String> emojiNames;
    private TextView sendMessageButton;
    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);
        Log.d("44443333", emojiNames.get(position));

        String name = emojiNames.get(position);
        String faceStr = "[" + name + "]";

        String srcStr = editText.getText().toString();
        // The cursor is read before the insert, so it marks where the token starts.
        int cursor = editText.getSelectionStart();

        //将表情插入到EditText
        editText.getText().insert(editText.getSelectionStart(), faceStr);
        Drawable drawable = new EmojiBuilder().getDrawable(emojiNames.get(position), getApplicationContext());
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        bitmap = imageScale(bitmap, 50, 50);
        ImageSpan span = new ImageSpan(this, bitmap);
        // The whole text is copied into a builder so the new span sits alongside existing ones;
        // setText then replaces the content. Since both edits add characters, the delete check in
        // the watcher is not triggered.
        SpannableStringBuilder ss = new SpannableStringBuilder(editText.getText());
        ss.setSpan(span, cursor, cursor + faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(ss);
        // Without this the cursor would not stay after the new token once setText replaces the
        // text.
        editText.setSelection(cursor + faceStr.length());
        Log.d("234",""+editText.getText());
    }

    /**
     * Loads the stored mute state and updates the icon to match; it returns the same value.
     */
    private Boolean isMutedRoom(String userId, String roomId){
        isMuted = chatViewModel.isMutedRoom(userId ,roomId);

        setMutedImage();
        return isMuted;
    }

    private void changeMutedStatus(){
        // Flipped locally instead of parsed from the reply, so it depends on the server toggling
        // exactly once per successful request.
        isMuted = !isMuted;
        setMutedImage();
    }

    private void setMutedImage(){
        if(isMuted){
            mutedButton.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_muted));

        }else{
            mutedButton.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_not_muted));
        }
    }

    /**
     * Asks the server to toggle mute for this user and room. Only a success updates the ChatUtil
     * mute list, shows the server's message and flips the icon; error and failure leave the state
     * unchanged.
     */
    private void changeMuteStatus(){
        String server_url = getString(R.string.server_url);
        String contact_users_url = getString(R.string.change_mute_status);
        String url = server_url + contact_users_url;

        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("userId", userId)
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url,formBody,this,new RequestBlock() {
            @Override
            public void success(JSONObject dic) {
                JSONObject data = dic.optJSONObject("data");
                ChatUtil.shareInstance().updateMutedUserIds(dic);
                String message = data.optString("message");
                Toast.makeText(ChatMessageListActivity.this, message, Toast.LENGTH_SHORT).show();
                changeMutedStatus();
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject dic) {

            }
        });
    }

    /**
     * Posts whether this user is in the room; inRoom goes as the string "true" or "false". The
     * replies are only logged.
     */
    private void changeRoomUserStatus(Boolean inRoom){

        String server_url = getString(R.string.server_url);
        String contact_users_url = getString(R.string.chat_room_user_status);
        String url = server_url + contact_users_url;

        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("userId", userId)
                .add("token", token)
                .add("inRoom", inRoom ? "true" : "false")
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url,formBody,this,new RequestBlock() {
            @Override
            public void success(JSONObject dic) {
                Log.d("33", "44");
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject dic) {


            }
        });

    }


    private String chatType = "";

    /**
     * MAIN runs the handler on the main thread. The handler touches a view, and the posts come
     * from the socket's thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChatMessageListEventBus(ChatMessageListEvent event) {

        // Any ChatMessageListEvent re-reads the blocked state; the event's fields are not read.
        changeSendMessageButtonBackground();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
        // Counterpart to the "true" sent in onResume.
        changeRoomUserStatus(false);
        Subscription subscription = chatViewModel.getSubscription(userId, roomId);
        if(subscription != null){
            // Leaving the room zeroes its unread count in storage.
            subscription.setUnread(0);
            chatViewModel.updateSubscription(subscription);
        }
        ChatUtil.shareInstance().currentRoomId = "";
    }

    @Override
    public void setMessageText(TextView textView, String content) {
        // The adapter's bubbles use the same token-to-image rendering as parseImage.
        parseImage(textView, content);
    }

    @Override
    public void gotoProfileActivity(int messagePosition) {
        // The position indexes the latest list from the observer, which matches the adapter's
        // rows.
        ChatMessage chatMessage = messageArray.get(messagePosition);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(getString(R.string.login_userId), chatMessage.getUserId());
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Closes this chat when a started screen returns the result code 10001, whatever the
        // request code.
        if(resultCode == 10001){
            this.finish();
        }
    }

}
