/*
 * Runs a two-tab search screen. A ViewPager holds the story fragment at page 0 and the people
 * fragment at page 1, with an indicator bar under the tabs that slides between them. When the
 * keyboard's search action fires, the text becomes the query. Depending on currentPage, either the
 * user search or the first page of the node search runs, and the results go to the matching
 * fragment. Story results are paged: the story fragment calls updateStoryList at the bottom of its
 * list, which raises pageIndex and appends the next page to searchContent. Every request goes
 * through requestAsyncTask and waits for the response before the view models parse it.
 */
package com.renletec.android.pizaiyang.ui.Search;

import android.arch.lifecycle.ViewModelProviders;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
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
import com.renletec.android.pizaiyang.databinding.ActivitySearchAllBinding;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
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
 * 搜索故事和用户的页面
 * */
public class SearchStoryAndPeopleActivity extends ParentActivity {
    private SearchViewModel searchViewModel;
    /**
     * Accumulates story results across pages. The same list object is returned every time and
     * handed to the story fragment, and it is cleared only when a page-1 search runs.
     */
    private List<SearchContent> searchContent = new ArrayList<>();

    private SearchUserViewModel searchUserViewModel;
    /**
     * Reused for every user search: it is cleared before each request and refilled, and this same
     * list object is handed to the people fragment.
     */
    private List<User> searchUsers = new ArrayList<>();
    private ActivitySearchAllBinding binding;
    private String userId;
    private String token;
    private int index;
    private SharedPreferences pref;
    private EditText searchEdit;
    private SearchStroyFragment searchStroyFragment;
    private SearchPeopleFragment searchPeopleFragment;
    /**
     * 0 is the story tab and 1 the people tab, matching the order of fragmentList. Its value
     * decides which search runs when a query is submitted.
     */
    private int currentPage = 0;
    /**
     * One-based page number of story results, sent as the index parameter and reset to 1 on each
     * new query.
     */
    private int pageIndex = 1;
    private String query;
    /**
     * Width of the tab indicator in pixels, computed in getParameter; offset is the left margin
     * that centres the indicator within half the screen width.
     */
    private int indicatorLength;
    private int offset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_all);
        searchEdit = binding.searchContent;

        List<Fragment> fragmentList = new ArrayList<>();
        searchPeopleFragment = new SearchPeopleFragment();
        searchStroyFragment = new SearchStroyFragment();
        // When the screen is made again (the device turned, say), the pager shows the fragments the
        // fragment manager restored, so those are the ones that take the results.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof SearchPeopleFragment) {
                searchPeopleFragment = (SearchPeopleFragment) restored;
            } else if (restored instanceof SearchStroyFragment) {
                searchStroyFragment = (SearchStroyFragment) restored;
            }
        }
        // Order matters: position 0 is stories and 1 is people, matching currentPage and the tab
        // click handlers.
        fragmentList.add(searchStroyFragment);
        fragmentList.add(searchPeopleFragment);
        //初始化参数
        getParameter();
        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchFragmentAdapter searchFragmentAdapter = new SearchFragmentAdapter(fragmentManager, fragmentList);
        binding.searchViewPager.setAdapter(searchFragmentAdapter);
        binding.searchViewPager.setCurrentItem(currentPage);
        addViewPageListener();
        setOnEditorListener();
        //初始化指示器位置
        setLayoutX(binding.indicator, offset);
    }

    private void getParameter() {
        pref = getSharedPreferences(getString(R.string.login_shared_preference), MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), "");
        searchUserViewModel = ViewModelProviders.of(this).get(SearchUserViewModel.class);
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        //指示器长度（dp）
        int indicatorLengthDp = 60;
        // Converts the 60 dp indicator width to pixels; for example, at density 3.0 it is 180 px.
        indicatorLength = Math.round(indicatorLengthDp * density);
        //屏幕分割一半
        int screenHalfLength = dm.widthPixels / 2;
        //滑动水平距离（补充间距和滑动条长度的差）
        offset = (screenHalfLength - Math.round(indicatorLengthDp * density)) / 2;
    }

    private void addViewPageListener() {
        binding.searchViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Distance between the indicator's positions on the two tabs: the offset on both sides
            // plus the indicator's own width, about half the screen width. With the numbers above,
            // 180 * 2 + 180 = 540. It is evaluated when the listener is created, so offset must
            // already be set.
            int tabDistance = offset * 2 + indicatorLength;
            //页面滚动时调用
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            //页面被选中时调用
            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                // Animates from the previously selected page's position to the new one, with index
                // holding the last selected page. Fill-after keeps the bar at its end point, since
                // the animation does not move the view's layout.
                Animation animation = new TranslateAnimation(tabDistance * index, tabDistance * i, 0, 0);
                index = i;
                animation.setFillAfter(true);
                animation.setDuration(200);
                binding.indicator.startAnimation(animation);
            }

            //滚动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }
    //加载下一页搜索结果
    public void updateStoryList() {
        // Increments before fetching so the request asks for the next page. getSearchNodes appends
        // the new results to the existing list rather than replacing it.
        pageIndex++;
        searchStroyFragment.setItems(getSearchNodes(pageIndex));
    }

    /**
     * These tab handlers only move the pager; when the page changes, onPageSelected sets
     * currentPage again and animates the indicator.
     */
    public void onClickSearchUser(View view) {
        currentPage = 1;
        binding.searchViewPager.setCurrentItem(currentPage);
    }
    public void onClickSearchStory(View view) {
        currentPage = 0;
        binding.searchViewPager.setCurrentItem(currentPage);
    }

    /**
     * searchUsers is cleared first, so if the request or parsing throws, the returned list is
     * empty rather than holding the previous results.
     */
    private List<User> searchUser(String query) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.search_user_url)).newBuilder();
        urlBuilder.addQueryParameter("userId", userId);
        urlBuilder.addQueryParameter("token", token);
        urlBuilder.addQueryParameter("query", query);
        String url = urlBuilder.build().toString();
        try {
            searchUsers.clear();
            String userJson = new requestAsyncTask()
                    .execute(url)
                    .get();
            searchUsers.addAll(searchUserViewModel.processUsers(userJson));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchUsers;
    }
    /**
     * Sends the current query, page number and token. processJSON returns the page's new hits,
     * which are then merged into searchContent.
     */
    private List<SearchContent> getSearchNodes(int pageIndex){
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.search_nodes_url)).newBuilder();
        urlBuilder.addQueryParameter("query",query);
        urlBuilder.addQueryParameter("index",String.valueOf(pageIndex));
        urlBuilder.addQueryParameter("token",token);
        String url = urlBuilder.build().toString();
        List<SearchContent> hits = new ArrayList<>();
        if(pageIndex == 1){
            searchViewModel.getSearchList().clear();
        }
        try {
            String nodeJson = new requestAsyncTask()
                    .execute(url)
                    .get();
            hits = searchViewModel.processJSON(nodeJson);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Page 1 starts a fresh result set and re-enables paging in the story fragment.
        if(pageIndex == 1){
            searchContent.clear();
            searchStroyFragment.setNoMoreData(false);
        }
        // An empty page marks the end of results, so the fragment stops asking for more when
        // scrolled to the bottom. The returned list keeps what earlier pages loaded.
        if(hits.size()==0){
            searchStroyFragment.setNoMoreData(true);
        }else {
            searchContent.addAll(hits);
        }
        return searchContent;
    }
    /**
     * Takes one URL and returns the response body as text, or null if the call throws IOException.
     */
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client = new OkHttpClient();
        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void setOnEditorListener() {
        //点击完成
        binding.finishActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                if (isSoftShowing()) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(SearchStoryAndPeopleActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                finish();
            }
        });
        //搜索
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    Log.i("---", "搜索操作执行");
                    String searchText = v.getText().toString();
                    if (searchText.length() > 0) {
                        //搜索
                        pageIndex = 1;
                        query = searchEdit.getText().toString();
                        // Only the current tab is searched; switching tabs afterwards does not
                        // rerun the query for the other tab.
                        if (currentPage == 1) {
                            searchPeopleFragment.setItems(searchUser(query),searchUserViewModel);
                        } else {
                            searchStroyFragment.setItems(getSearchNodes(pageIndex));
                        }

                        //隐藏键盘
                        SearchPeopleActivity.closeInputMethod(SearchStoryAndPeopleActivity.this, searchEdit);
                    }
                }
                return false;
            }
        });


    }

    /**
     * Replaces the view's layout params with LinearLayout params whose left margin is x, keeping
     * the old top and bottom margins. The right margin becomes x plus the width carried in the old
     * params.
     */
    public static void setLayoutX(View v, int x) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        margin.setMargins(x, margin.topMargin, x + margin.width, margin.bottomMargin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        v.setLayoutParams(layoutParams);
    }
}
