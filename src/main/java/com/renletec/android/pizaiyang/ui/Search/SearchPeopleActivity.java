/*
 * Shows a people-search screen. onCreate reads the logged-in user's id and token from the login
 * shared preferences, gets a SearchUserViewModel, binds the layout and sets up a RecyclerView with
 * a linear layout manager. onListener wires the close button and the keyboard's search action.
 * itemClick opens ProfileActivity for the tapped user, found by the row position stored in the
 * view's tag. searchUser builds a GET URL carrying userId, token and query, runs it through
 * requestAsyncTask, waits for the JSON and hands it to the view model to parse into users; the
 * view model's userList is the list itemClick indexes.
 */
package com.renletec.android.pizaiyang.ui.Search;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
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
import com.renletec.android.pizaiyang.databinding.ActivitySearchPeopleBinding;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchUserViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchPeopleActivity extends ParentActivity implements SearchPeopleAdapter.Callback{
    private List<User> searchUsers = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SearchPeopleAdapter mAdapter;
    private SearchUserViewModel searchUserViewModel;
    private RecyclerView.LayoutManager mLayoutManager;
    private ActivitySearchPeopleBinding binding;
    private String userId;
    private String token;
    private int index;
    private SharedPreferences pref;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);
        // The id and token come from the same login preference file. A missing id falls back to
        // the user_not_exist string and a missing token to an empty string, so later requests
        // still send both parameters.
        pref = getSharedPreferences(getString(R.string.login_shared_preference),MODE_PRIVATE);
        userId = pref.getString(getString(R.string.login_userId), getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token), "");
        searchUserViewModel = ViewModelProviders.of(this).get(SearchUserViewModel.class);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_people);
        mRecyclerView = binding.searchRecyclerview;
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        searchEdit = binding.searchUser;
        onListener();
        // userList must be filled before any row can be tapped, because itemClick reads the tapped
        // user from the view model's userList rather than from searchUsers.
        searchUserViewModel.userList=getSearchUser();
        mAdapter = new SearchPeopleAdapter(searchUsers, this, this);
        mAdapter.setItems(searchUserViewModel.userList, searchUserViewModel);
        mRecyclerView.setAdapter(mAdapter);

    }
    private List<User> getSearchUser(){
        return searchUserViewModel.getSearchUser();
    }
    /**
     * Returns the list parsed by the view model, or null if building the request, waiting for it
     * or parsing throws.
     */
    private List<User> searchUser(String query){
        // HttpUrl.parse returns null when server_url plus search_user_url is not a valid http or
        // https URL, and newBuilder would then fail. addQueryParameter percent-encodes each value,
        // so a query with spaces or non-ASCII text is passed intact.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.search_user_url)).newBuilder();
        urlBuilder.addQueryParameter("userId",userId);
        urlBuilder.addQueryParameter("token",token);
        urlBuilder.addQueryParameter("query",query);
        String url = urlBuilder.build().toString();
        try {
            // execute starts the request on a background thread and get then waits on the calling
            // thread. The method therefore returns only after the response body has been read or
            // the task has failed.
            String userJson = new requestAsyncTask()
                    .execute(url)
                    .get();
            return searchUserViewModel.processUsers(userJson);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Being static, the task holds no reference to the activity. It takes a single URL as its only
     * argument and yields the response body as a string, or null when the call throws IOException.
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
                // string() reads the whole body into memory. A non-2xx status still returns its
                // body text, because only an IOException leads to null.
                return response.body().string();
            }catch (IOException e){
                e.printStackTrace();
            }
            return null;
        }
    }
    @Override
    public void itemClick(View view) {
        // The tag holds the row position stored by SearchPeopleAdapter when binding. The selected
        // user's id goes to ProfileActivity under the login_userId key, and the current token
        // under login_token.
        User user = searchUserViewModel.userList.get((int) view.getTag());
        Intent intent = new Intent(getApplicationContext(),ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token),token);
        intent.putExtra(getString(R.string.login_userId),user.getUserId());
        startActivity(intent);
    }
    public void onListener(){
        binding.finishActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(SearchPeopleActivity.this.getCurrentFocus().getWindowToken(), 0);
                finish();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // Only the keyboard's search action is acted on. Returning false in every case
                // leaves the editor's default handling in place.
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    Log.i("---", "搜索操作执行");
                    String searchText = v.getText().toString();
                    // An empty query only logs. With text entered, this listener searches and
                    // hides the keyboard.
                    if (searchText.length() > 0) {
                        mAdapter.setItems(searchUser(searchText), searchUserViewModel);
                        closeInputMethod(SearchPeopleActivity.this, searchEdit);
                    }
                }
                return false;
            }
        });


    }
    /**
     * Being static lets SearchStoryAndPeopleActivity reuse it. isActive reports whether the input
     * method is active, and only then is the keyboard hidden using the edit text's window token.
     */
    public static void closeInputMethod(Context context,EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);// 隐藏键盘
        }
    }
}
