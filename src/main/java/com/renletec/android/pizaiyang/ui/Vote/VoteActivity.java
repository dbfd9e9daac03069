/*
 * Shows a list of users for the signed-in user, loaded a page at a time from the server, and lets
 * the viewer follow a listed user or open their profile. userId and token come from the launching
 * intent and are sent with every request. getVoteUsers fetches a page on a background task but
 * waits for its result. It passes the JSON to VoteViewModel and returns the parsed users, and the
 * same call runs again whenever the list is scrolled to the bottom. VoteAdapter calls back into
 * click and itemClick, which find the tapped user by the position stored in the view's tag.
 */
package com.renletec.android.pizaiyang.ui.Vote;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityVoteBinding;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.VoteViewModel.VoteViewModel;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VoteActivity extends ParentActivity implements VoteAdapter.Callback{
    private OkHttpClient client = new OkHttpClient();

    private ActivityVoteBinding binding;
    private VoteViewModel voteViewModel;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private VoteAdapter mAdapter;

    /**
     * Page number sent as the index parameter on every fetch.
     */
    private int index;
    private String userId;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_vote);

        voteViewModel = ViewModelProviders.of(this).get(VoteViewModel.class);

        Intent intent = getIntent();
        // The same string resources serve as extra keys in itemClick, so a profile opened from
        // here receives its values under matching names.
        userId = intent.getStringExtra(getString(R.string.login_userId));
        token = intent.getStringExtra(getString(R.string.login_token));

        getLoginParams();
        index = 0;// first page of upvoters
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = binding.voteRecyclerview;
        mRecyclerView.setLayoutManager(mLayoutManager);

        List<User> users = getVoteUsers(index);

        mAdapter = new VoteAdapter(users,this,this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false only when the list cannot move further down,
                // meaning the last row is showing; the next page is fetched and the view model's
                // list, which now holds it after the earlier pages, replaces the adapter's list.
                if (!recyclerView.canScrollVertically(1)) {
                    List<User> users = getVoteUsers(++index);
                    mAdapter.setItems(users);

                }
            }
        });
    }

    private List<User> getVoteUsers(int index) {
        // Example: index 2 yields the server URL plus the upvoters path, with userId, index=2 and
        // token added as query parameters.
        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.server_url)
                + getString(R.string.retrieve_upvoters_url)).newBuilder();

        httpBuider.addQueryParameter("userId", userId);
        httpBuider.addQueryParameter("index", String.valueOf(index));
        httpBuider.addQueryParameter("token", token);
        String url = httpBuider.build().toString();
        String response;
        try {
            // get() blocks the calling thread until the background request finishes and returns
            // its body, or null if the request failed.
            response = new requestAsyncTask().execute(url).get();
            return voteViewModel.processJSON(response, index);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception is thrown; the caller then receives null instead of a
        // list.
        return null;

    }

    @Override
    public void click(View v) {

        // The tag holds the adapter position set in VoteAdapter.onBindViewHolder. It indexes
        // voteViewModel's list, so that list must line up with the adapter's rows.
        int position = (Integer) v.getTag();
        User currentUser = voteViewModel.getUserList().get(position);

        String url = getString(R.string.server_url) + getString(R.string.change_follow_state_url);
        // userId names the user to follow or unfollow, and followerId the signed-in user.
        FormBody requestBody = new FormBody.Builder()
                .add("userId", currentUser.getUserId())
                .add("token", token)
                .add("followerId", super.userId)
                .build();
        PizaiyangAndroidNetworking.getInstance().post(url, requestBody, VoteActivity.this, new RequestBlock() {
            @Override
            public void success(JSONObject json) {
                // On success the view model updates the entry at that position and the adapter
                // reloads from the view model's list; error and failure responses leave the list
                // unchanged.
                voteViewModel.processJsonFromFollowed(json, position);
                mAdapter.setItems(voteViewModel.getUserList());
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject json) {

            }
        });
    }

    @Override
    public void itemClick(View v) {
        int position = (Integer) v.getTag();
        User currentUser = voteViewModel.getUserList().get(position);
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        // Opens the tapped user's profile, passing the signed-in token and that user's id.
        intent.putExtra(getString(R.string.login_userId), currentUser.getUserId());
        startActivity(intent);
    }


    /**
     * As a static nested class it holds no reference to the activity; it performs a single GET on
     * the URL given as its first parameter.
     */
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(String... params) {
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Returns the response body as a string; an IOException yields null instead.
                return response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

}
