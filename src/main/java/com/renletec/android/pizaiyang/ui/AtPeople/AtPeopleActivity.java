/*
 * Lets the user search for other users and mention one of them on the node named by the "nodeId"
 * intent extra. onCreate reads the signed-in user id and token from the login shared preferences.
 * It then wires the recycler view to an AtPeopleAdapter over the view model's cached search list
 * and hooks the keyboard's search action on the edit text. A search sends a GET request on a
 * background task, hands the response body to SearchUserViewModel.processUsers and swaps the
 * adapter's items. Tapping a row calls back into itemClick, which posts the mention and closes the
 * screen once the server reports success.
 */
package com.renletec.android.pizaiyang.ui.AtPeople;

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
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityAtPeopleBinding;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchUserViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class AtPeopleActivity extends ParentActivity implements AtPeopleAdapter.Callback {

    private ActivityAtPeopleBinding binding;
    private AtPeopleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows are looked up in this list by position in itemClick, so it must always be the same list
     * the adapter is showing; setEditListener replaces both together.
     */
    private List<User> searchUsers = new ArrayList<>();
    private SearchUserViewModel searchUserViewModel;
    private SharedPreferences pref;
    private EditText searchEdit;
    /**
     * Page index sent with every search; it is set to 0 in onCreate and nothing here changes it,
     * so every search asks for the first page.
     */
    private int index;
    private String userId;
    private String nodeId;
    private String token;
    private OkHttpClient client = new OkHttpClient();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);
        pref = getSharedPreferences(getString(R.string.login_shared_preference), MODE_PRIVATE);
        // Falls back to the user_not_exist string when no one is logged in, and the token falls
        // back to an empty string.
        userId = pref.getString(getString(R.string.login_userId),getString(R.string.user_not_exist));
        token = pref.getString(getString(R.string.login_token),"");
        index = 0;

        // Node that receives the mention; atSomeOne sends it as "nodeId".
        nodeId = getIntent().getStringExtra("nodeId");
        // get instance of view model
        searchUserViewModel = ViewModelProviders.of(this).get(SearchUserViewModel.class);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_at_people);
        // get views by bindings.
        mRecyclerView = binding.searchRecyclerview;
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // get the search edittext
        searchEdit = binding.searchUser;
        setEditListener();

        // The same list instance goes to the adapter, so the screen opens on the view model's
        // cached users before any search.
        searchUsers = searchUserViewModel.getSearchUser();
        mAdapter = new AtPeopleAdapter(searchUsers, this, searchUserViewModel, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<User> getSearchUser() {
        return searchUserViewModel.getSearchUser();
    }


    /**
     * Builds the search URL with userId, index, token and the query, fetches it on
     * requestAsyncTask and turns the body into users through the view model.
     */
    private List<User> searchUser(String query) {
        String url = HttpUrl.parse(getString(R.string.server_url) + getString(R.string.search_user_url))
                .newBuilder()
                .addQueryParameter("userId",userId)
                .addQueryParameter("index", String.valueOf(index))
                .addQueryParameter("token",token)
                .addQueryParameter("query",query)
                .build()
                .toString();

        String data = null;
        try {
            // get() makes the caller wait until doInBackground returns; an IO failure there yields
            // a null body, which processUsers cannot parse.
            data = new requestAsyncTask().execute(url).get();
            return searchUserViewModel.processUsers(data);
        } catch (Exception e) {
            // Any exception while waiting or parsing is printed and the method returns an empty
            // list, which the caller hands straight to the adapter.
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void onClickFinish(View v){
        finish();
    }





    @Override
    public void itemClick(View view) {
        // The tag is the adapter position set in onBindViewHolder, so it indexes searchUsers only
        // while that list matches the adapter's data.
        User user = searchUsers.get((Integer) view.getTag());
        atSomeOne(user.getUserId(), user.getUsername());

    }

    /**
     * The first parameter is the user being mentioned (calleeId); the field this.userId is the
     * signed-in user sent as callerId. username is named in the toast once the server accepts.
     */
    public void atSomeOne(String userId, final String username) {
        FormBody body = new FormBody.Builder()
                .add("nodeId", nodeId)
                .add("calleeId",userId)
                .add("callerId",this.userId)
                .add("token",token)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(getString(R.string.server_url) + getString(R.string.at_someone_url),body,this,new RequestBlock() {
            @Override
            public void success(JSONObject json) {
                // Only a success response shows the toast and closes the screen; the empty failure
                // and error callbacks leave it open with no message.
                Toast.makeText(AtPeopleActivity.this, "成功@" + username,Toast.LENGTH_LONG).show();
                AtPeopleActivity.this.finish();
            }

            @Override
            public void failure(JSONObject json) {

            }

            @Override
            public void error() {

            }
        });
    }

    public void setEditListener() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.i("---", "搜索操作执行");
                    // An empty query is ignored, so the list and keyboard stay as they are.
                    if (v.getText().length() > 0) {
                        searchUsers = searchUser(searchEdit.getText().toString());
                        mAdapter.setItems(searchUsers);
                        closeInputMethod(AtPeopleActivity.this, searchEdit);
                    }
                }
                // Returning false marks the action as not consumed, so the editor's default
                // handling still runs afterwards.
                return false;
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity, and it uses its own OkHttpClient for the
     * single GET request.
     */
    private static class requestAsyncTask extends AsyncTask<String,Void,String>{
        private OkHttpClient client = new OkHttpClient();
        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                // Reads the whole response body as one string; an IOException makes the task
                // return null.
                return client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static void closeInputMethod(Context context, EditText mEditText){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no arguments reports whether any view is currently taking input, and the
        // keyboard is hidden only in that case.
        boolean isOpen=imm.isActive();
        if(isOpen){
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }


}
