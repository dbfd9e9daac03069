/*
 * Lets the user pick people to invite into a chat room from three swipeable lists: mutual follows,
 * followed users and fans. Each list is held by its own fragment in a ViewPager. The fragments
 * report selection changes back through the Callback methods, which keep the list of chosen user
 * IDs and switch the invite button on or off; pressing the button returns those IDs to the caller
 * and closes the screen. Tab clicks and swipes both update currentPage, which decides which
 * fragment's list the search box filters, while an indicator bar slides one third of the screen
 * width per tab.
 */
package com.renletec.android.pizaiyang.ui.InviteChatFriend;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityInviteChatFriendBinding;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.ui.Search.SearchFragmentAdapter;
import com.renletec.android.pizaiyang.ui.Search.SearchPeopleActivity;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchContent;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchUserViewModel;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @description: 聊天室邀请联系人
 */

public class InviteChatFriendActivity extends ParentActivity
                                      implements InviteChatFragment.Callback,
                                                 InviteChatFollowFragment.Callback,
                                                 InviteChatFansFragment.Callback{

    private ActivityInviteChatFriendBinding binding;

    // --- 页面 Fragment ---
    private InviteChatFragment searchBetweenFragment;     // 互相关注的好友
    private InviteChatFollowFragment searchFollowFragment; // 关注的用户
    private InviteChatFansFragment searchFansFragment;  // 粉丝
    private EditText searchEdit;                        // 搜索输入框
    private SharedPreferences pref;
    private String userId;
    private String token;

    private SearchUserViewModel searchUserViewModel;
    private SearchViewModel searchViewModel;

    /**
     * Index of the visible tab: 0 mutual, 1 followed, 2 fans. The tab click handlers and
     * onPageSelected both update it, and the search handlers read it to choose which fragment's
     * list to filter.
     */
    private int currentPage = 0;
    /**
     * Page number for server search requests; it is reset to 1 on each new search, and
     * getSearchNodes clears its accumulated results when it is 1.
     */
    private int pageIndex = 1;
    private int indicatorLength;
    /**
     * Tab the indicator last moved to, used as the start point of the next slide animation.
     */
    private int index;
    /**
     * Pixel distance between tab positions, one third of the screen width, set in getParameter.
     */
    private int offset;
    private String query;
    private List<SearchContent> searchContent = new ArrayList<>();
    private List<InviteChatUser> searchUsers = new ArrayList<>();
    /**
     * Returned to the caller under the inviteFriends extra; the invite button is enabled by
     * itemClick only while this list is non-empty.
     */
    private List<String> chatFriendIds = new ArrayList<>(); // 被邀请用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_chat_friend);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_chat_friend);

        searchEdit = binding.searchContent;

        ArrayList<Fragment> fragments = new ArrayList<>();
        searchBetweenFragment = new InviteChatFragment();
        searchFollowFragment = new InviteChatFollowFragment();
        searchFansFragment = new InviteChatFansFragment();

        fragments.add(searchBetweenFragment);
        fragments.add(searchFollowFragment);
        fragments.add(searchFansFragment);

        // Must run before addViewPageListener, because the page listener copies offset into
        // tabWidth when it is created.
        getParameter();

        FragmentManager fragmentManger = getSupportFragmentManager();
        SearchFragmentAdapter viewPagerAdapter =
                new SearchFragmentAdapter(fragmentManger, fragments);
        binding.searchViewPager.setAdapter(viewPagerAdapter);

        binding.searchViewPager.setCurrentItem(currentPage);

        addViewPageListener();
        setOnEditorListener();

        // Places the indicator at the left edge, under the first tab, and sizes it to one third of
        // the screen width.
        setLayoutX(binding.indicator, 0);

        addViewListener();

    }

    private void addViewListener(){
        // The fragments call back into this activity for itemClick and hiddenKeyBoard.
        searchBetweenFragment.setOnlistener(this);
        searchFollowFragment.setOnlistener(this);
        searchFansFragment.setOnlistener(this);

        binding.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click with no selected IDs does nothing.
                if (chatFriendIds.size()>0){

                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("inviteFriends", (ArrayList<String>)chatFriendIds);
                    // Hands the selected IDs to the calling screen with result code 2.
                    setResult(2, intent);
                    finish();

                }

            }
        });
    }

    private void getParameter() {
        pref = getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);

        // Falls back to the user_not_exist string resource when no login ID is stored; a missing
        // token becomes an empty string.
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), "");
        searchUserViewModel = ViewModelProviders.of(this).get(SearchUserViewModel.class);
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // 60 dp converted to pixels, e.g. density 3.0 gives 180.
        indicatorLength = Math.round(60 * displayMetrics.density);

        // E.g. a screen 1080 px wide gives an offset of 360.
        offset = (width / 3);
    }


    /**
     * viewPager 监听
     */
    private void addViewPageListener(){

        binding.searchViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Captured once when the listener is built, so offset must already be set.
            int tabWidth = offset;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            /**
             * 页面切换后调用
             * position  新的页面位置
             */
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Slides from the previous tab to the new one, e.g. going from tab 0 to tab 2 with
                // offset 360 animates x from 0 to 720; index is updated afterwards so the next
                // move starts from here.
                Animation animation = new TranslateAnimation(tabWidth*index, tabWidth*position, 0, 0);
                index = position;
                // Keeps the indicator drawn at the end position, since a TranslateAnimation does
                // not move the view's layout.
                animation.setFillAfter(true);
                animation.setDuration(200);
                binding.indicator.startAnimation(animation);
            }


            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    public void updateBetweenFriendList(){
        // Advances the page number used for the next server request.
        pageIndex = pageIndex+1;
    }


    public void onClickFollowing(View view) {
        // Each tab handler sets currentPage and switches pages; onPageSelected then moves the
        // indicator.
        currentPage = 1;
        binding.searchViewPager.setCurrentItem(currentPage);
    }

    public void onClickSearchContacts(View view) {
        currentPage = 0;
        binding.searchViewPager.setCurrentItem(currentPage);
    }

    public void onClickFollower(View view) {
        currentPage = 2;
        binding.searchViewPager.setCurrentItem(currentPage);
    }

    /**
     * 从服务器获取 查找的内容
     * @param pageIndex  获取记录的页码
     */
    private List<SearchContent> getSearchNodes(int pageIndex) {

        //构建 url
        HttpUrl parseUrl = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.search_nodes_url));
        // Adds query, pageIndex and token as URL query parameters, so query must be set before
        // calling.
        HttpUrl.Builder builder = parseUrl.newBuilder();
        builder.addQueryParameter("query", query);
        builder.addQueryParameter("index", String.valueOf(pageIndex));
        builder.addQueryParameter("token", token);

        String urlPath = builder.build().toString();

        try {

            // Blocks until the background request returns its body text, which is null if the
            // request failed; any exception thrown here is only logged and the merge below still
            // runs.
            String response = new requestAsyncTask().execute(urlPath).get();
            searchViewModel.processJSON(response);    //解析搜索结果
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Page 1 starts a new result set; later pages append to the accumulated searchContent.
        if (pageIndex == 1) {
            searchContent.clear();
        }

        if (searchViewModel.getSearchList().size() != 0){
            searchContent.addAll(searchViewModel.getSearchList());
        }

        return searchContent;
    }

    @Override
    public void itemClick(InviteChatUser user) {
        // Adds or removes the user's ID according to its current selection flag.
        if (user.isSelectedChatUser){
            chatFriendIds.add(user.userId);
        }else {
            chatFriendIds.remove(user.userId);
        }

        // The button's colour and enabled state follow whether any ID is selected.
        if (chatFriendIds.size()>0){
            binding.inviteButton.setBackground(ContextCompat.getDrawable(this, R.color.chat_send_msg));
            binding.inviteButton.setEnabled(true);
        }else {
            binding.inviteButton.setBackground(ContextCompat.getDrawable(this, R.color.gray_1003));
            binding.inviteButton.setEnabled(false);
        }
    }

    public void goBackAction(View view) {
        finish();
    }

    @Override
    public void hiddenKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only while the keyboard is attached to the search box. Focus moves to the pager
        // first, so getCurrentFocus returns a view whose window token can close the keyboard.
        if (inputMethodManager.isActive(searchEdit)) {

            binding.searchViewPager.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 实时控制搜索框的编辑事件
     * 搜索完成后关闭输入键盘
     */
    public void setOnEditorListener(){
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Emptying the box restores the current tab's full, unfiltered list from its
                // fragment.
                if (editable.length() == 0){
                    if (currentPage == 0){
                        searchBetweenFragment.mAdapter.setItems(searchBetweenFragment.userNodes);
                    }else if (currentPage == 1){
                        searchFollowFragment.mAdapter.setItems(searchFollowFragment.searchUsers);
                    }else {
                        searchFansFragment.mAdapter.setItems(searchFansFragment.searchUsers);
                    }
                }

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    Log.i("---", "搜索操作执行");
                    // Empty queries are ignored.
                    if (textView.getText().length() > 0){
                        pageIndex = 1;
                        query = searchEdit.getText().toString();
                        //搜索 保存的节点 获取需要的节点列表
                        if (currentPage == 0){
                            // Filters locally into the shared searchUsers list, which the adapter
                            // then shows; all three tabs use this one result list.
                            searchContainObject(searchBetweenFragment.userNodes);
                            searchBetweenFragment.mAdapter.setItems(searchUsers);
                        }else if(currentPage == 1){
                            searchContainObject(searchFollowFragment.searchUsers);
                            searchFollowFragment.mAdapter.setItems(searchUsers);
                        }else {
                            searchContainObject(searchFansFragment.searchUsers);
                            searchFansFragment.mAdapter.setItems(searchUsers);
                        }

                        //搜索完毕 关闭输入键盘
                        SearchPeopleActivity.closeInputMethod(InviteChatFriendActivity.this, searchEdit);

                    }

                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
    }

    /**
     * 按关键字过滤用户列表
     * @param lists  传入的搜索列表
     */
    private void searchContainObject(List<InviteChatUser> lists){
        // Cleared on each search so results from earlier queries are not kept.
        searchUsers.clear();
        for (int i = 0;i < lists.size();i++){
            InviteChatUser model = lists.get(i);
            // Case-sensitive substring match against the box text, e.g. "an" matches "Dan" but not
            // "ANNA".
            if (model.userName.contains(searchEdit.getText())){
                searchUsers.add(model);
            }
        }
    }

    /*=============== 修改indicator 位置 ================*/
    public void setLayoutX(View view, int x){
        // Copies the current margins, sets the left margin to x, and sets the width to a third of
        // the display width, e.g. 360 px on a 1080 px screen.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, margin.topMargin, x+margin.width, margin.bottomMargin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin);
        params.width = getWindowManager().getDefaultDisplay().getWidth()/3;
        view.setLayoutParams(params);
    }

    // ------------ 异步任务 ---------------
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {

        private OkHttpClient client;

        public requestAsyncTask() {
            // Each task instance builds its own HTTP client.
            this.client = new OkHttpClient();
        }

        @Override
        protected String doInBackground(String... strings) {
            //异步请求
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Returns the body text; on IOException the task returns null, which
                // getSearchNodes passes on to processJSON.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
