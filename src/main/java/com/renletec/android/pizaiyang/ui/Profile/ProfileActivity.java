/*
 * Shows a user's profile screen and lets the signed-in user edit their own. The shown user's id
 * comes from the launching intent and is compared with the signed-in id from shared preferences.
 * That comparison decides which controls are visible, which tabs the pager holds and whether the
 * unread count is fetched. Profile data is fetched in onCreate, written through ProfileViewModel
 * to the local store and read back into the views by updateUI, which onResume repeats. Name,
 * signature, PID and photo edits are posted to the server, and a settings bottom sheet binds or
 * unbinds WeChat, QQ and Weibo or logs out.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityProfileBinding;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.oss.OSS;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Follow.FollowActivity;
import com.renletec.android.pizaiyang.ui.Login.BindPhoneNumberActivity;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.ui.Profile.AuthorPost.AuthorPostAdapter;
import com.renletec.android.pizaiyang.ui.Profile.AuthorPost.FragmentPagerFragmentAuthorPostRecyclerView;
import com.renletec.android.pizaiyang.ui.Profile.Follow.FragmentPagerFragmentFollowRecyclerView;
import com.renletec.android.pizaiyang.ui.Profile.Message.FragmentPagerFragmentMessageRecyclerView;
import com.renletec.android.pizaiyang.ui.Search.SearchPeopleActivity;
import com.renletec.android.pizaiyang.ui.Vote.VoteActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.HttpImageLoader;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel;
import com.renletec.android.pizaiyang.viewmodel.ThirdLogin.ThirdLoginModel;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Also acts as the Weibo authorization listener, because the Weibo bind row passes this activity
 * to SsoHandler.authorize, so results come back through onSuccess, cancel and onFailure below.
 */
public class ProfileActivity extends ParentActivity implements WbAuthListener {
    private static final int ANIMATION_DELAY = 400;
    /**
     * Passed to EasyImage as the picker type; the picker callback here receives it back but does
     * not read it.
     */
    private static final int DEFAULT_IMAGE_TYPE = 0;

    private ActivityProfileBinding binding;
    private Context context;
    private OkHttpClient client;
    private ProfileViewModel profileViewModel;
    private SharedPreferences pref;
    /**
     * Id of the user whose profile is shown, read from the launching intent; it may differ from
     * prefUserId, the signed-in user read from preferences.
     */
    private String userId;
    private String imgUrl;
    /**
     * Session token from preferences, or the user_not_exist string when none is stored; it is sent
     * with every write request and with the STS and red dot queries.
     */
    private String token;
    private TextView phoneNum;
    private String prefUserId;
    private ThirdLoginModel thirdLoginModel;
    /**
     * Cached copy of the shown user from the view model; it is re-read in updateUserInfo, updateUI
     * and onProfileSettingsButtonClick so the bind rows act on current data.
     */
    private User profileUser;
    /**
     * Set to true on the first touch of the name or signature field; dispatchTouchEvent only hides
     * the keyboard once this is true.
     */
    private Boolean isKeyboardShown = false;
    private BottomSheetDialog mBottomSheetDialog;
    private LinearLayout bindWeChat, bindQQ, bindWeibo;
    private TextView weixinText, qqText, weiboText;
    private ProfileTabsLayout tabsLayout;
    private RecyclerView mRecyclerView;
    private AuthorPostAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private int index;
    private float downX, downY, upX, upY;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the texts from the stored user each time the screen returns, for example after
        // the bind phone or vote screens change stored data.
        updateUI();
        // The unread count only feeds the message tab, which exists only on one's own profile, so
        // other profiles skip that request.
        if(prefUserId.equals(userId)){
            retrieveRedDotNum();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat, QQ and Weibo clients are created before any view exists, because the bind
        // rows and onActivityResult use them.
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appKey) ,true);
        wxApi.registerApp(getString(R.string.wx_appKey));
        mTencent=Tencent.createInstance(getString(R.string.qq_appKey),getApplicationContext());
        mIUiListener= new BaseUiListener();
        WbSdk.install(this, new AuthInfo(this, getString(R.string.weibo_appKey), getString(R.string.redirect_uri), getString(R.string.scope)));
        mSsoHandler = new SsoHandler(this);
        context = getApplicationContext();
        pref = getApplication().getSharedPreferences(getApplication().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        // The launching intent must carry this extra, since equals is called on userId below and
        // in updateUI.
        userId = getIntent().getStringExtra(getString(R.string.login_userId));
        token = pref.getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        // Falls back to the user_not_exist string when nobody is signed in, so the equality checks
        // below treat that case as someone else's profile.
        prefUserId = pref.getString(getApplication().getString(R.string.login_userId), getString(R.string.user_not_exist));
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile);
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        binding.setProfileViewModel(profileViewModel);
        // init must run before getUser and the text getters, which read what init loaded for this
        // id.
        profileViewModel.init(userId);
        client = new OkHttpClient();
        thirdLoginModel = ViewModelProviders.of(this).get(ThirdLoginModel.class);
        profileUser = profileViewModel.getUser(userId);
        setupTapTargetParent(binding.getRoot());
        binding.profileSignatureText.setText(profileViewModel.getSignatureText());
        // Own profile: the follow and chat buttons are hidden. Another user's profile: settings,
        // search and the follow counts are hidden and the editable fields are disabled.
        if(userId.equals(prefUserId)){
            binding.profileFollowButton.setVisibility(View.GONE);
            binding.chatRoomButton.setVisibility(View.GONE);
        } else {
            binding.profileSettingsButton.setVisibility(View.GONE);
            binding.profileSearchUserButton.setVisibility(View.GONE);
            binding.profileImage.setEnabled(false);
            binding.profileNameText.setEnabled(false);
            binding.profileSignatureText.setEnabled(false);
            binding.profileEditext.setEnabled(false);
            binding.profileLayoutFollow.setVisibility(View.GONE);
            // The view model's flags stay false until a stored user is found, so a user not yet
            // stored shows as not followed until the refresh below.
            Boolean isFollowed = profileViewModel.getIsFollowed();
            Boolean isFollowedBack = profileViewModel.getIsFollowedBack();
            showFollowState(isFollowed, isFollowedBack);
        }
        // Shows any image the view model already has; updateUserInfo below then replaces it with
        // the server's copy or the default picture.
        if(profileViewModel.imgUrl != null){
            new HttpImageLoader().loadUrlImg(context, profileViewModel.imgUrl, binding.profileImage);
        }
        // Waits for the server, rewrites the stored user and calls updateUI, so all setup after
        // this line sees the fresh data.
        updateUserInfo(userId);
        customEditorSetting();
        setUpSettingsBottomSheet();
        hideFocus();
        ScrollableLayout scrollableLayout = binding.scrollableLayout;
        ViewPager vp = binding.profileViewPager;
        tabsLayout = binding.profileTabs;
        // The tab list depends on whether this is the viewer's own profile; see items.
        vp.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager(),
                items(getApplicationContext(), userId.equals(prefUserId))
        ));
        tabsLayout.setViewPager(vp);
        // Dragging the tab strip moves the scrollable layout's header.
        scrollableLayout.setDraggableView(tabsLayout);
        // ScrollableLayout asks this delegate whether the content can still scroll in a direction,
        // and the answer comes from the profile scroll view.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return binding.profileScrollview.canScrollVertically(direction);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setupTapTargetParent(View v){
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setupTapTargetParent(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Fetches the shown user as seen by the signed-in user: userId in the query is the viewer and
     * targetId the profile. The request runs in requestAsyncTask, but get() waits for its result,
     * so the method returns only after the stored user and the views are updated. Any failure,
     * including a null body or a missing data key, ends in the catch, which only resets the avatar
     * to the default picture.
     */
    private void updateUserInfo(String userId) {

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.get_user_info_new_url)).newBuilder();
        urlBuilder.addQueryParameter("userId", prefUserId);
        urlBuilder.addQueryParameter("targetId", userId);
        String url = urlBuilder.build().toString();
        try {
            String response = new requestAsyncTask().execute(url).get();
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            // Stores the new data first and then re-inits the view model, so getUser and updateUI
            // read the row just written rather than the one loaded in onCreate.
            profileViewModel.updateUserToDB(data);
            profileViewModel.init(userId);
            profileUser = profileViewModel.getUser(userId);
            updateUI();
            // Picks the avatar: if imgUrl is absent or equals "", the default drawable is shown;
            // any other value, such as an http address, is loaded over the network.
            if (data.has("imgUrl")){
                String imgurl = data.get("imgUrl").toString();
                if(imgurl.equals("")){
                    binding.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_profile));
                } else {
                    new HttpImageLoader().loadUrlImg(context, imgurl, binding.profileImage);
                }
            }else {
                binding.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_profile));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            binding.profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_profile));
        }
    }

    private void customEditorSetting(){
        // Returns false so the EditText still handles the touch itself and places the cursor; the
        // listener only makes the cursor visible and notes that the keyboard is up.
        binding.profileNameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    binding.profileNameText.setCursorVisible(true);
                    isKeyboardShown = true;
                }
                return false;
            }
        });
        binding.profileNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    // The name is posted to the server and also written to the stored user
                    // straight away, without waiting for the reply; the success callback in
                    // updateUsername writes the same text again.
                    updateUsername(getString(R.string.server_url) + getString(R.string.update_user_name_url));
                    binding.profileNameText.clearFocus();
                    binding.profileNameText.setCursorVisible(false);
                    profileViewModel.updateUserName(userId, binding.profileNameText.getText().toString());
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
        binding.profileSignatureText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    binding.profileSignatureText.setCursorVisible(true);
                    isKeyboardShown = true;
                }
                return false;
            }
        });
        // Same flow as the name field, but the signature is stored locally before the request is
        // sent.
        binding.profileSignatureText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    binding.profileSignatureText.clearFocus();
                    binding.profileSignatureText.setCursorVisible(false);
                    profileViewModel.updateSignature(userId, binding.profileSignatureText.getText().toString());
                    updateSignature(getString(R.string.server_url) + getString(R.string.update_signature_url));
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Uses the given field's own window token, which is what lets it close the keyboard opened
     * from the PID field inside the dialog.
     */
    private void editextHideSoftKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    /**
     * hideSoftInputFromWindow works per window, so the signature field's token also closes a
     * keyboard opened from the name field on the same screen.
     */
    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.profileSignatureText.getWindowToken(), 0);
    }

    /**
     * Clears focus and hides the cursor on both fields so neither looks active; called after setup
     * and whenever dispatchTouchEvent closes the keyboard.
     */
    private void hideFocus() {
        binding.profileSignatureText.clearFocus();
        binding.profileSignatureText.setCursorVisible(false);
        binding.profileNameText.clearFocus();
        binding.profileNameText.setCursorVisible(false);
    }

    /**
     * Builds the pager tabs: own profile gives three (posts, messages, follow) and another profile
     * gives two (posts, follow). Each item holds a provider that returns a new fragment on every
     * call, and the posts tab's title switches between the "mine" and "his" strings.
     */
    private static List<FragmentPagerAdapter.Item> items(Context c, Boolean isMine) {
        final Resources res = c.getResources();
        // The capacity of 4 is only an initial size; the list holds two or three items.
        final List<FragmentPagerAdapter.Item> items = new ArrayList<>(4);
        items.add(new FragmentPagerAdapter.Item(res.getString(isMine ? R.string.profile_mine : R.string.profile_his), new FragmentPagerAdapter.Provider() {
            @Override
            public Fragment provide() {
                return new FragmentPagerFragmentAuthorPostRecyclerView();
            }
        }));

        if(isMine){
            items.add(new FragmentPagerAdapter.Item(res.getString(R.string.profile_message), new FragmentPagerAdapter.Provider() {
                @Override
                public Fragment provide() {
                    return new FragmentPagerFragmentMessageRecyclerView();
                }
            }));
        }

        items.add(new FragmentPagerAdapter.Item(res.getString(R.string.profile_follow), new FragmentPagerAdapter.Provider() {
            @Override
            public Fragment provide() {
                return new FragmentPagerFragmentFollowRecyclerView();
            }
        }));

        return items;
    }

    /**
     * Asks the socket server for a direct message room between the signed-in user and the shown
     * user, then opens the chat screen for it.
     */
    public void onClickChatRoom(View v){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("targetId", userId);
            jsonObject.put("userId", prefUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PizaiyangSocketManager.createDirectMessageRoom(jsonObject, new PizaiyangSocketManager.OnEventListener() {
            @Override
            public void onSuccess(JSONObject result) {
                String status = result.optString("status");
                // The chat screen opens only when the reply status is "success"; the room id is
                // read from data.subscription.roomId after the subscription is updated in
                // ChatUtil.
                if(status.equals("success")){
                    ChatUtil.shareInstance().updateSubscription(result);
                    String roomId = result.optJSONObject("data").optJSONObject("subscription").optString("roomId");
                    Intent i = new Intent(getApplicationContext(), ChatMessageListActivity.class);
                    i.putExtra(getString(R.string.login_token), token);
                    i.putExtra(getString(R.string.login_userId), prefUserId);
                    i.putExtra(getString(R.string.room_id), roomId);
                    i.putExtra(getString(R.string.chat_type), getString(R.string.direct));
                    startActivity(i);
                }
            }
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Posts the text currently in the name field; on success the stored user gets that text, and
     * error or failure replies change nothing.
     */
    private void updateUsername(String url) {
        FormBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("username", binding.profileNameText.getText().toString())
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                profileViewModel.updateUserName(userId, binding.profileNameText.getText().toString());
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject result) {

            }
        });
    }

    /**
     * Posts the text currently in the signature field; on success it is written to the stored user
     * again.
     */
    private void updateSignature(String url) {
        FormBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("signature", binding.profileSignatureText.getText().toString())
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                profileViewModel.updateSignature(userId, binding.profileSignatureText.getText().toString());
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject result) {

            }
        });
    }

    /**
     * On success the new pid goes to the DB and then to the view.
     */
    private void updatePid(String url, final String pid) {
        // The PID, user id and token form the request; on failure the server's error text is shown
        // in a toast and the displayed PID stays unchanged.
        FormBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("pid", pid)
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                profileViewModel.updatePid(userId, pid);
                binding.profilePidText.setText(pid);
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject result) {
                Toast.makeText(ProfileActivity.this,  result.optString("error"), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Tells the server the public address of the uploaded photo. All three callbacks are empty, so
     * a failed request does not undo the local change made in onPhotosReturned.
     */
    private void updateServerImage(String url, String imageUrl) {
        FormBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("imgUrl", imageUrl)
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {

            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject result) {

            }
        });
    }



    /**
     * Opens EasyImage's chooser; the picked file comes back through onActivityResult and then
     * onPhotosReturned.
     */
    public void onUpdateProfileImageClick(View v) {
        EasyImage.openChooserWithDocuments(this, getString(R.string.profile_image_title), DEFAULT_IMAGE_TYPE);
    }
    private SsoHandler mSsoHandler;

    private Tencent mTencent;
    private IWXAPI wxApi;
    private BaseUiListener mIUiListener;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code is routed to the Weibo SSO handler; any other code goes to both
        // Tencent handlers with the shared QQ listener.
        if (requestCode == 32973){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }else {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
            Tencent.handleResultData(data, mIUiListener);
        }
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                onPhotosReturned(imageFile);
            }
        });
    }

    /**
     * Shows the picked photo at once, then gets temporary storage credentials from the server,
     * uploads the file, and on success records the new public address on the server, in the stored
     * user and in the avatar.
     */
    private void onPhotosReturned(final File file){
        // A local preview, resized to 70 by 70 and center-cropped, appears before the upload
        // starts.
        Picasso.get()
                .load(file)
                .resize(70, 70)
                .centerCrop()
                .into(binding.profileImage);
        imgUrl = file.toString();
        final String[] result = imgUrl.split("/");
        // The object key is the last path segment of the local file under the user's id. For
        // example, "/storage/x/IMG_1.jpg" becomes "<userId>/IMG_1.jpg", so two users' files with
        // the same name do not overwrite each other in the bucket.
        final String fileName = userId + "/" + result[result.length - 1];
        // Requests STS credentials for the current token; execute(...).get() waits for the reply,
        // so the upload below starts only after the credentials arrive.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.STS_server_url)).newBuilder();
        urlBuilder.addQueryParameter("token", token);
        String url = urlBuilder.build().toString();
        try {
            String response = new requestAsyncTask().execute(url).get();
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            // The credentials object must contain AccessKeySecret, AccessKeyId, Expiration and
            // SecurityToken; a missing key throws a JSONException and the catch skips the upload.
            JSONObject dataJson = data.getJSONObject("Credentials");
            String accessKeySecret = dataJson.get("AccessKeySecret").toString();
            String accessKeyId = dataJson.get("AccessKeyId").toString();
            String expiration = dataJson.get("Expiration").toString();
            String securityToken = dataJson.get("SecurityToken").toString();
            OSS oss=new OSS(context, getString(R.string.aliyun_endpoint), accessKeyId, accessKeySecret, securityToken);
            // Uploads the local file at imgUrl to the user image bucket under fileName.
            oss.put(getString(R.string.aliyun_user_image_bucket_name), fileName, imgUrl, new OSS.onPost() {
                @Override
                public void success() {
                    if (imgUrl != null) {
                        // Runs on the UI thread because the block updates views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Builds the public address as endpoint, bucket and key joined by
                                // slashes; with endpoint E, bucket B and key 42/IMG_1.jpg the
                                // result is E/B/42/IMG_1.jpg.
                                String imageUrl = getString(R.string.aliyun_endpoint) + "/" + getString(R.string.aliyun_user_image_bucket_name) + "/" + fileName;
                                updateServerImage(getString(R.string.server_url) + getString(R.string.update_user_photo_url), imageUrl);
                                // The stored user gets the name currently in the name field
                                // together with the new image address.
                                profileViewModel.updateProfile(userId, binding.profileNameText.getText().toString(), imageUrl);
                                new HttpImageLoader().loadUrlImg(context, imageUrl, binding.profileImage);
                            }
                        });
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the settings sheet once in onCreate and reuses it; the rows call hide rather than
     * dismiss, and onProfileSettingsButtonClick refreshes the labels before each show.
     */
    private void setUpSettingsBottomSheet(){
        mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.fragment_settings_bottom_sheet_dialog, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.hide();
        LinearLayout phoneNumber = sheetView.findViewById(R.id.profile_settings_bottom_sheet_phone_number);
        bindWeChat = sheetView.findViewById(R.id.profile_settings_bottom_sheet_wechat);
        bindQQ =sheetView.findViewById(R.id.profile_settings_bottom_sheet_qq);
        bindWeibo = sheetView.findViewById(R.id.profile_settings_bottom_sheet_weibo);
        LinearLayout agreement = sheetView.findViewById(R.id.profile_settings_bottom_sheet_agreement);
        LinearLayout logout = sheetView.findViewById(R.id.profile_settings_bottom_sheet_logout);
        LinearLayout cancel = sheetView.findViewById(R.id.profile_settings_bottom_sheet_cancel);
        weixinText = sheetView.findViewById(R.id.weixin_text);
        weiboText = sheetView.findViewById(R.id.weibo_text);
        qqText = sheetView.findViewById(R.id.qq_text);
        phoneNum = sheetView.findViewById(R.id.phone_num_text);
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared third-party login config to BIND before opening the phone
                // binding screen, so code that later reads ThirdLoginConfig.type sees binding
                // mode.
                ThirdLoginConfig.getInstance().type = ThirdLoginConfig.BIND;
                Intent i = new Intent(getApplication(), BindPhoneNumberActivity.class);
                startActivity(i);
                mBottomSheetDialog.hide();
            }
        });
        bindWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored WeChat union id means the account is already bound, so the
                // row unbinds; otherwise it sets BIND mode and sends a WeChat authorization
                // request with the user-info scope.
                if(profileUser.getWxUnionId() != null && !profileUser.getWxUnionId().isEmpty()){
                    // login type 1: WeChat
                    ThirdLoginConfig.getInstance().unBinding(context, 1, thirdLoginModel, ProfileActivity.this);
                } else {
                    ThirdLoginConfig.getInstance().type = ThirdLoginConfig.BIND;
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxApi.sendReq(req);
                }
                mBottomSheetDialog.hide();
            }
        });
        bindQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for QQ using the stored Tencent open id; the login result arrives in
                // mIUiListener through onActivityResult.
                if (profileUser.getTencentOpenId() != null && !profileUser.getTencentOpenId().isEmpty()) {
                    // login type 2: QQ
                    ThirdLoginConfig.getInstance().unBinding(context, 2, thirdLoginModel , ProfileActivity.this);
                } else {
                    ThirdLoginConfig.getInstance().type = ThirdLoginConfig.BIND;
                    mTencent.login(ProfileActivity.this, "all" , mIUiListener);
                }
                mBottomSheetDialog.hide();
            }
        });
        bindWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for Weibo using the stored Weibo uid; authorization results come back
                // to this activity as the WbAuthListener.
                if (profileUser.getWeiboUid() != null && !profileUser.getWeiboUid().isEmpty()) {
                    // login type 3: Weibo
                    ThirdLoginConfig.getInstance().unBinding(context, 3, thirdLoginModel, ProfileActivity.this);
                } else {
                    ThirdLoginConfig.getInstance().type = ThirdLoginConfig.BIND;
                    mSsoHandler.authorize(ProfileActivity.this);
                }
                mBottomSheetDialog.hide();
            }
        });
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page with ACTION_VIEW, so whichever installed app handles
                // web links shows it.
                Intent urlIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/privacy-policy"));
                startActivity(urlIntent);
            }
        });
        // Logs out: closes the socket connection, wipes preferences and the local database, then
        // opens the phone number entry screen.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PizaiyangSocketManager.closeConnection();
                SharedPreferences.Editor editor = pref.edit();
                Boolean firstTime = pref.getBoolean(getString(R.string.first_login), true);
                // All preferences are cleared, then first_login is written as false, so that flag
                // is the only entry left after logout.
                editor.clear().apply();
                profileViewModel.deleteDB();
                editor.putBoolean(getString(R.string.first_login), false);
                editor.apply();
                Intent i = new Intent(getApplicationContext(), EnterPhoneNumberActivity.class);
                startActivity(i);
                // Finishing this screen means Back from the phone number screen does not return to
                // the signed-out profile.
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.hide();
            }
        });
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public void onClickFinish(View v) {
        finish();
    }

    public void onProfileDoneButtonClick(View v) {

    }

    public void onProfileSettingsButtonClick(View v) {
        // Re-reads the stored user so the bind and unbind labels reflect changes made since the
        // sheet was built.
        profileUser = profileViewModel.getUser(userId);
        // A provider's row is shown only when its app is installed on the device.
        bindWeChat.setVisibility((wxApi.isWXAppInstalled()) ? View.VISIBLE : View.GONE);
        bindQQ.setVisibility((mTencent.isQQInstalled(context)) ? View.VISIBLE : View.GONE);
        bindWeibo.setVisibility((mSsoHandler.isWbAppInstalled()) ? View.VISIBLE : View.GONE);
        // Shows the stored phone number, or the bind prompt when it is null or empty.
        if(profileUser.getPhoneNumber() != null && !profileUser.getPhoneNumber().isEmpty()) {
            phoneNum.setText(profileUser.getPhoneNumber());
        } else {
            phoneNum.setText(getString(R.string.profile_bind_phone_number));
        }
        if(profileUser.getWxUnionId() != null && !profileUser.getWxUnionId().isEmpty()){
            weixinText.setText(getString(R.string.profile_unbind_wechat));
        } else {
            weixinText.setText(getString(R.string.profile_bind_wechat));
        }
        if(profileUser.getTencentOpenId() != null && !profileUser.getTencentOpenId().isEmpty()){
            qqText.setText(getString(R.string.profile_unbind_qq));
        } else {
            qqText.setText(getString(R.string.profile_bind_qq));
        }
        if(profileUser.getWeiboUid() != null && !profileUser.getWeiboUid().isEmpty()){
            weiboText.setText(getString(R.string.profile_unbind_weibo));
        } else {
            weiboText.setText(getString(R.string.profile_bind_weibo));
        }
        mBottomSheetDialog.show();
    }

    public void onClickSearchUser(View v){
        Intent intent = new Intent(this, SearchPeopleActivity.class);
        startActivity(intent);
    }

    public void onClickUpvote(View v) {
        // Does nothing while the shown upvote count text is "0"; otherwise it opens the vote list
        // for the shown user.
        if(binding.profileTotalUpvotesNumber.getText().equals("0")) return;
        Intent intent = new Intent(getApplicationContext(), VoteActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);
        startActivity(intent);
    }

    public void onClickFollower(View v){
        if(binding.profileFollowerNumber.getText().equals("0")) return;
        Intent intent = new Intent(getApplicationContext(), FollowActivity.class);
        intent.putExtra(getString(R.string.page_userId), userId);
        // follow_type 1 opens the list behind the follower count; onClickFans passes 0 for the
        // fans list.
        intent.putExtra(getString(R.string.follow_type), 1);
        startActivity(intent);
    }

    public void onClickFans(View v){
        if(binding.profileFansNumber.getText().equals("0")) return;
        Intent intent = new Intent(getApplicationContext(), FollowActivity.class);
        intent.putExtra(getString(R.string.page_userId), userId);
        intent.putExtra(getString(R.string.follow_type), 0);
        startActivity(intent);
    }

    /**
     * Sends a follow state change for the signed-in user toward the shown user; the server's reply
     * holds the new state, which is shown and then stored.
     */
    public void onClickFollowing(View v){
        FormBody formBody = new FormBody.Builder()
                .add("followerId", prefUserId)
                .add("userId", userId)
                .add("token", token)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(getString(R.string.server_url) + getString(R.string.change_follow_state_url), formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // optBoolean yields false for a missing key, so a reply without these flags shows
                // the not-followed icon.
                showFollowState(data.optBoolean("isFollowed"), data.optBoolean("isFollowedBack"));
                profileViewModel.updateFollowed(data.optBoolean("isFollowed"));
                profileViewModel.updateIsFollowedBack(data.optBoolean("isFollowedBack"));
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject result) {

            }
        });
    }

    /**
     * Picks one of three icons: not followed, followed only by the viewer, or followed both ways.
     * For example, isFollowed true and isFollowedBack false gives the followed icon, and
     * isFollowed false gives the follow icon whatever the second flag is.
     */
    private void showFollowState(Boolean isFollowed, Boolean isFollowedBack){
        // Both arguments are unboxed, so they must not be null.
        if(isFollowed){
            if(isFollowedBack){
                binding.profileFollowButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_follow_between));
            }else{
                binding.profileFollowButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_followed));
            }
        } else {
            binding.profileFollowButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_follow));
        }
    }

    /**
     * Reads the unread count for the shown user and toggles the message tab's red dot; it is
     * called only for one's own profile, where userId equals prefUserId.
     */
    private void retrieveRedDotNum(){
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.get_red_dot_num_url)).newBuilder();
        urlBuilder.addQueryParameter("token", token);
        urlBuilder.addQueryParameter("userId", userId);
        String url = urlBuilder.build().toString();
        try {
            String response = new requestAsyncTask().execute(url).get();
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            int redDotNum = data.getInt("redDotNumber");
            // A count of 0 or less hides the dot and any positive count shows it; for example 3
            // shows it and 0 hides it.
            if(redDotNum <= 0){
                showMessageRedDotImage(false);
            }else {
                showMessageRedDotImage(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void showMessageRedDotImage(Boolean show){
        tabsLayout.showMessageRedDotImage(show);
    }

    /**
     * Queries the user info endpoint with the viewer and target ids, but only its redDotNumber
     * field is used, to toggle the message tab's dot in the same way as retrieveRedDotNum.
     */
    private void retrieveUserInfo(){
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.retrieve_user_info_url)).newBuilder();
        urlBuilder.addQueryParameter("token", token);
        urlBuilder.addQueryParameter("userId", prefUserId);
        urlBuilder.addQueryParameter("targetId", userId);
        String url = urlBuilder.build().toString();
        try {
            String response = new requestAsyncTask().execute(url).get();
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            int redDotNum = data.getInt("redDotNumber");
            if(redDotNum <= 0){
                tabsLayout.showMessageRedDotImage(false);
            }else {
                tabsLayout.showMessageRedDotImage(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        // The id and token are read fresh from preferences into locals that shadow the fields; the
        // token falls back to "" here rather than to user_not_exist.
        String userId = pref.getString(context.getString(R.string.login_userId), context.getString(R.string.user_not_exist));
        String token = pref.getString(context.getString(R.string.login_token), "");
        String url = context.getString(R.string.server_url) + context.getString(R.string.weibo_bind_url);
        FormBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("token", token)
                .add("uid", oauth2AccessToken.getUid())
                .add("accessToken", oauth2AccessToken.getToken())
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, this, new RequestBlock() {
            @Override
            public void success(JSONObject result) {
                // The server can report a failure status inside a success reply, so the status is
                // checked before the success toast is shown.
                if(result.optString("status").equals("failure")){
                    Toast.makeText(context, result.optString("error"), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, R.string.profile_bind_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject result) {
                Toast.makeText(context, result.optString("error"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private EditText pidEditext;
    /**
     * Opens a dialog holding a field prefilled with the current PID, with the cursor placed at its
     * end; confirming posts the new PID through updatePid.
     */
    public void alertPidEditext(View view){
        pidEditext = new EditText(this);
        pidEditext.setText(binding.profilePidText.getText().toString());
        pidEditext.setSelection(binding.profilePidText.getText().toString().length());
        // The dialog cannot be cancelled by Back or outside taps, so it closes only through its
        // two buttons, and each button hides the field's keyboard.
        new AlertDialog.Builder(this).setTitle("PID为皮在痒唯一ID，更新要谨慎噢")
                .setView(pidEditext)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updatePid(getString(R.string.server_url) + getString(R.string.update_pid_url), pidEditext.getText().toString());
                        editextHideSoftKeyboard(pidEditext);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editextHideSoftKeyboard(pidEditext);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Copies name, signature and PID from the view model into the views and reapplies the own or
     * other profile visibility rules. For another user's profile it also re-reads the stored user
     * so the follow icon matches the stored flags.
     */
    private void updateUI(){
        binding.profileNameText.setText(profileViewModel.getUsernameText());
        binding.profileSignatureText.setText(profileViewModel.getSignatureText());
        binding.profilePidText.setText(profileViewModel.getPidText());
        if(userId.equals(prefUserId)){
            binding.profileFollowButton.setVisibility(View.GONE);
            binding.chatRoomButton.setVisibility(View.GONE);
        } else {
            binding.profileSettingsButton.setVisibility(View.GONE);
            binding.profileSearchUserButton.setVisibility(View.GONE);
            binding.profileImage.setEnabled(false);
            binding.profileNameText.setEnabled(false);
            binding.profileSignatureText.setEnabled(false);
            binding.profileLayoutFollow.setVisibility(View.GONE);
            profileUser = profileViewModel.getUser(userId);
            // These are passed unboxed into showFollowState, so the stored user must hold non-null
            // follow flags.
            Boolean isFollowed = profileUser.getIsFollowed();
            Boolean isFollowedBack = profileUser.getIsFollowedBack();
            showFollowState(isFollowed, isFollowedBack);
        }
    }

    /**
     * While the name, signature or PID field has focus and the keyboard has been opened, any touch
     * closes the keyboard and clears focus from the name and signature fields.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(binding.profileNameText.hasFocus() || binding.profileSignatureText.hasFocus() || (pidEditext != null && pidEditext.hasFocus())){
            if(isKeyboardShown){
                hideSoftKeyboard();
                hideFocus();
            }
        }
        // The touch is always passed on, so a tap that closes the keyboard still reaches its
        // target.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles QQ login results for binding: it stores the returned open id and access token in the
     * Tencent client, then fetches the QQ user info and, once that succeeds, binds the open id to
     * the signed-in user.
     */
    private class BaseUiListener implements IUiListener {
        private UserInfo mUserInfo;

        @Override
        public void onComplete(Object response) {
            JSONObject o = (JSONObject) response;
            try {
                // getString throws a JSONException if any of these keys is missing, and the catch
                // then skips the bind.
                final String openID = o.getString("openid");
                final String accessToken = o.getString("access_token");
                final String expiresIn = o.getString("expires_in");
                mTencent.setOpenId(openID);
                // The token and open id must be set before getQQToken, since the UserInfo request
                // below is built from that token.
                mTencent.setAccessToken(accessToken, expiresIn);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e("00", "登录成功" + response.toString());
                        try {
                            final JSONObject o = (JSONObject) response;
                            final String nickName = o.getString("nickname");
                            final String iconUrl = o.getString("figureurl_qq_2");
                            // The bind happens only after the user info request completes; an
                            // error or cancel in that request leaves the account unbound.
                            ThirdLoginConfig.getInstance().tencentBind(openID, prefUserId, ProfileActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(UiError uiError) {
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

    }


    /**
     * Runs one GET request off the main thread with its own OkHttpClient and returns the response
     * body as a string. Callers here call get() on it and parse the body as JSON.
     */
    public static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client;

        public requestAsyncTask() {
            client = new OkHttpClient();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used as the URL.
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null after an IOException, and the callers' JSONObject construction then
            // throws into their catch blocks.
            return null;
        }
    }

    /**
     * Finds the fragment currently shown by the pager by building the same tag the support
     * FragmentPagerAdapter gives to its pages and looking it up in the FragmentManager.
     */
    private static class CurrentFragmentImpl implements CurrentFragment {

        private final ViewPager mViewPager;
        private final FragmentManager mFragmentManager;
        private final FragmentPagerAdapter mAdapter;

        CurrentFragmentImpl(ViewPager pager, FragmentManager manager) {
            mViewPager = pager;
            mFragmentManager = manager;
            // The pager must already have a FragmentPagerAdapter set when this is constructed,
            // since the adapter is read and cast here.
            mAdapter = (FragmentPagerAdapter) pager.getAdapter();
        }

        @Override
        @Nullable
        public FragmentPagerFragment currentFragment() {
            final int position = mViewPager.getCurrentItem();
            FragmentPagerFragment fragment = null;
            // Returns null when the current position is outside the adapter's range or no fragment
            // with that tag has been added yet.
            if (position >= 0 && position < mAdapter.getCount()) {
                // same tag scheme the support FragmentPagerAdapter uses for its fragments
                final String tag = makeFragmentName(mViewPager.getId(), mAdapter.getItemId(position));
                final Fragment found = mFragmentManager.findFragmentByTag(tag);
                if (found != null) {
                    // The cast assumes every page fragment is a FragmentPagerFragment.
                    fragment = (FragmentPagerFragment) found;
                }
            }
            return fragment;
        }

        private static String makeFragmentName(int viewId, long id) {
            // For example, a pager with view id 7 and item id 2 gives the tag
            // "android:switcher:7:2".
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    /**
     * Gives access to the pager fragment on screen, or null when there is none.
     */
    private interface CurrentFragment {
        @Nullable
        FragmentPagerFragment currentFragment();
    }
}
