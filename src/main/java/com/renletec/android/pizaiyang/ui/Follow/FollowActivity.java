/*
 * Shows either the people who follow a profile or the people that profile follows, and lets the
 * signed-in user change follow state or open a row's profile. onCreate reads the profile id and
 * list type from the intent, and the signed-in id and token from login preferences. It then
 * fetches the first page by waiting on a background HTTP task, and hands the parsed users to
 * FollowAdapter. The adapter calls back into click and itemClick with the tapped view. Its tag
 * holds the row position, which indexes the view model's user list.
 */
package com.renletec.android.pizaiyang.ui.Follow;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityFollowBinding;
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

/**
 * Implements the adapter's Callback so taps on a row's follow button and on the row itself are
 * handled here.
 */
public class FollowActivity extends ParentActivity implements FollowAdapter.Callback {
    private ActivityFollowBinding binding;
    private RecyclerView mRecyclerView;
    private FollowAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private VoteViewModel voteViewModel;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Id of the user whose list is shown; comparing it with userId picks the own-list or
     * other-user followers endpoint.
     */
    private String pageUserId;
    /**
     * userId and token fall back to "Not available" when the login preferences hold no value.
     */
    private String userId;
    private String token;
    /**
     * Page offset sent as the index query parameter; only page 0 is requested here.
     */
    private int index;
    /**
     * 0 means followers and any other value means following; the adapter also uses it to pick the
     * followed icon.
     */
    public int followType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_follow);
        // Scoped to this activity, so click handlers and loading share one VoteViewModel instance.
        voteViewModel = ViewModelProviders.of(this).get(VoteViewModel.class);
        Intent intent = getIntent();
        pageUserId = intent.getStringExtra(getString(R.string.page_userId));
        // A missing extra defaults to 0, so the followers list is shown.
        followType = intent.getIntExtra(getString(R.string.follow_type), 0);

        SharedPreferences pref = getApplication().getSharedPreferences(getApplication().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        userId = pref.getString(getApplication().getString(R.string.login_userId), "Not available");
        token = pref.getString(getApplication().getString(R.string.login_token), "Not available");
        index = 0;

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = binding.followRecyclerview;
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Waits for the server reply before the adapter is built; null comes back when the request
        // or parsing throws.
        List<User> mDataset = getFollowUsers(index);
        mAdapter = new FollowAdapter(mDataset, this, this, followType);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts a follow-state change with the tapped row's user as userId and the signed-in user as
     * followerId. Only a success reply updates the view model entry at that position and redraws;
     * error and failure leave the list unchanged.
     */
    public void click(View v) {
        // set follow of the specific user

        final int position = (int) v.getTag();
        final User user = voteViewModel.getUserList().get(position);

        String url = getString(R.string.server_url) + getString(R.string.change_follow_state_url);
        FormBody body = new FormBody.Builder()
                .add("userId", user.getUserId())
                .add("token", token)
                .add("followerId", userId)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, body, this, new RequestBlock() {
            @Override
            public void success(JSONObject jsonObj) {
                voteViewModel.processJsonFromFollowed(jsonObj, position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject jsonObj) {

            }
        });
    }

    /**
     * Opens the tapped user's profile, passing the token and that user's id under the login key
     * names.
     */
    public void itemClick(View v) {
        // go to profile of the specific user

        final int position = (int) v.getTag();
        final User user = voteViewModel.getUserList().get(position);
        Intent gotoProfileActivity = new Intent(getApplicationContext(), ProfileActivity.class);
        gotoProfileActivity.putExtra(getString(R.string.login_token), token);
        gotoProfileActivity.putExtra(getString(R.string.login_userId), user.getUserId());
        startActivity(gotoProfileActivity);
    }

    /**
     * Builds one of three GET URLs, then parses the reply with the parser matching followType.
     * With followType 0 on one's own page, it sends userId. With followType 0 on another page, it
     * adds targetId=pageUserId. Otherwise it asks the following endpoint with
     * followerId=pageUserId. For example, followType 1 with pageUserId "42" gives
     * followerId=42&index=0&token=….
     */
    private List<User> getFollowUsers(int index) {
        // retrieve followers or following list
        // 0 for follower, 1 for following

        HttpUrl.Builder httpBuilder;
        if (followType == 0) {
            if (pageUserId.equals(userId)) {
                httpBuilder =
                        HttpUrl.parse(
                                getString(R.string.server_url)
                                        + getString(R.string.retrieve_followers_url)
                        ).newBuilder();
                httpBuilder.addQueryParameter("userId", userId);
                httpBuilder.addQueryParameter("index", String.valueOf(index));
                httpBuilder.addQueryParameter("token", token);
            } else {
                httpBuilder =
                        HttpUrl.parse(
                                getString(R.string.server_url)
                                        + getString(R.string.retrieve_other_user_followers_url)
                        ).newBuilder();
                httpBuilder.addQueryParameter("userId", userId);
                httpBuilder.addQueryParameter("targetId", pageUserId);
                httpBuilder.addQueryParameter("index", String.valueOf(index));
                httpBuilder.addQueryParameter("token", token);

            }
        } else {
            httpBuilder =
                    HttpUrl.parse(
                            getString(R.string.server_url)
                                    + getString(R.string.retrieve_following_url)
                    ).newBuilder();
            httpBuilder.addQueryParameter("followerId", pageUserId);
            httpBuilder.addQueryParameter("index", String.valueOf(index));
            httpBuilder.addQueryParameter("token", token);
        }

        String url = httpBuilder.build().toString();
        String result;

        try {
            // get() blocks the calling thread until doInBackground returns; its result is null
            // when the request failed.
            result = new requestAsyncTask().execute(url).get();
            if (followType == 0) {
                return voteViewModel.processFollowJSON(result);
            } else {
                return voteViewModel.processFollowingJSON(result);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static, so the task keeps no reference to the activity; it uses its own OkHttpClient.
     */
    private static class requestAsyncTask extends AsyncTask<String, Void, String> {
        private OkHttpClient client = new OkHttpClient();

        /*
           AsyncTask for fetching data from server
        */
        @Override
        protected String doInBackground(String... strings) {
            Request request =
                    new Request.Builder()
                            .url(strings[0])
                            .build();
            try {
                Response response = client.newCall(request).execute();
                // Reads the whole response body as a string regardless of HTTP status; an
                // IOException yields null instead.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
