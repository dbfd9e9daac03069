/*
 * Runs a paged search: the keyboard's search action starts a fresh list with page 1, and each
 * scroll that comes to rest at the bottom of the results fetches the next page. Each fetch builds
 * a URL with the query, page index and stored token, waits on the calling thread for a background
 * HTTP request, hands the body to SearchViewModel to parse, then shows the view model's list in
 * the adapter. A tapped result is read back from the view model's list and opened in a story
 * screen.
 */
package com.renletec.android.pizaiyang.ui.Search;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivitySearchBinding;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchContent;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchActivity extends ParentActivity implements SearchAdapter.OnItemClickListener {

    private SearchViewModel searchViewModel;
    private ActivitySearchBinding binding;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private SharedPreferences pref;
    private String userId;
    private String token;

    /**
     * Page number sent as the index parameter; a new search sets it to 1, the first page, and
     * updateList increments it before fetching.
     */
    private int index;
    private String query;
    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // userId falls back to the user_not_exist string and token to an empty string when no
        // login was saved.
        pref = getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), "");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_search);
        index = 0;
        client = new OkHttpClient();

        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        mRecyclerView = binding.searchRecyclerview;
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SearchAdapter(new ArrayList<SearchContent>());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, so a
                // scroll that comes to rest at the bottom requests another page, once per gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    updateList();
                }
            }
        });
        onListener();
    }

    /**
     * The index parameter shadows the field, so callers pass the page explicitly.
     * execute(url).get() blocks until the background request returns. If the request or parsing
     * throws, the error is printed and whatever list the view model then holds is returned.
     */
    private List<SearchContent> getSearchNodes(int index) {
        HttpUrl.Builder builder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.search_nodes_url)).newBuilder();
        builder.addQueryParameter("query", query);
        builder.addQueryParameter("index", String.valueOf(index));
        builder.addQueryParameter("token", token);
        String url = builder.build().toString();
        try {
            String responseBody = new requestAsyncTask().execute(url).get();
            searchViewModel.processJSON(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchViewModel.getSearchList();
    }

    private void updateList() {
        index++;
        // setItems already notifies the adapter, so the next line refreshes it a second time.
        mAdapter.setItems(getSearchNodes(index));
        mAdapter.notifyDataSetChanged();
    }

    public void onListener() {
        binding.finishActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                switch (i) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Only the search action is handled; other editor actions fall through.
                        Log.i("---", "搜索操作执行");

                        // Empty input is ignored, so query keeps its previous value and no request
                        // is sent.
                        if (textView.getText().length() > 0) {
                            query = binding.searchContent.getText().toString();
                            // A new query starts over at the first page, without the last query's hits.
                            index = 1;
                            searchViewModel.getSearchList().clear();
                            mAdapter.setItems(getSearchNodes(index));
                            closeInputMethod(SearchActivity.this, binding.searchContent);
                        }
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }

    public static void closeInputMethod(Context context, EditText view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Reads, by adapter position, the view model's list, which is where the adapter's items
        // were last taken from. level must be a decimal integer string, or parseInt throws
        // NumberFormatException.
        SearchContent searchContent = searchViewModel.getSearchList().get(position);
        presentToStoryActivity(Integer.parseInt(searchContent.level), searchContent.storyId, searchContent.parentId);
    }

    /**
     * Static, so the task holds no reference to the activity. It runs one GET for the URL in
     * args[0] and returns the body text, or null on an IOException.
     */
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(String... args) {
            Request request = new Request.Builder()
                    .url(args[0])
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
}
