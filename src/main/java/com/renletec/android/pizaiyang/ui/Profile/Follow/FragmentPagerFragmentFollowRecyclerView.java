/*
 * Shows the stories a user follows on a profile page, loading them page by page from the server. A
 * page request sends the token, the profile's user id and a page index; the first page replaces
 * the list and later pages, fetched when scrolling stops at the bottom, extend it until an empty
 * page arrives. The fragment is also the adapter's Callback: a row tap opens the story at the
 * deepest locally known node, and a follow-button tap posts the follow state and redraws the row's
 * button from the reply.
 */
package com.renletec.android.pizaiyang.ui.Profile.Follow;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.ui.Profile.FragmentPagerFragment;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPagerFragmentFollowRecyclerView extends FragmentPagerFragment implements FollowAdapter.Callback {
    private String userId;
    private String token;
    private RecyclerView mRecyclerView;
    private FollowAdapter mAdapter;
    private List<Follow> follows = new ArrayList<>();
    private ProfileViewModel profileViewModel;
    private int index;
    private SharedPreferences pref;
    private String prefUserId;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Cleared when a page comes back empty, which stops further bottom-of-list loads; any later
     * non-empty page, such as the page 0 reload in onResume, sets it again.
     */
    private Boolean isRefreshFooterData = true;

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the fragment reloads from page 0 so the first page replaces whatever was
        // shown; on first display this follows onViewCreated's own page 0 request.
        index = 0;
        getFollow(index);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_recycler_view, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = getActivity().getIntent();
        userId = intent.getStringExtra(getString(R.string.login_userId));
        // The token falls back to the user_not_exist string when no login is stored, and is sent
        // as-is with every request.
        token = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE).getString(getString(R.string.login_token), getString(R.string.user_not_exist));

        pref = getActivity().getSharedPreferences(getActivity().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        prefUserId = pref.getString(getActivity().getString(R.string.login_userId), getString(R.string.user_not_exist));

        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        index = 0;
        mRecyclerView = findView(R.id.profile_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        // The adapter's isMyself flag is whether the intent's user id matches the stored login id;
        // userId must be present in the intent or equals throws.
        mAdapter = new FollowAdapter(follows, getContext(), this, userId.equals(prefUserId));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a scroll that comes to rest at the bottom advances index, so one gesture
                // loads one page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    if (isRefreshFooterData) {
                        index++;
                        // The next page is requested; its rows are added to the list.
                        getFollow(index);
                    }
                }
            }
        });

        getFollow(index);
    }

    private void updateList() {
        mAdapter.setItems(follows);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * The parameter shadows the field, so the response handler checks the page it was asked for,
     * not a later index value.
     */
    private void getFollow(final int index) {
        String url = getString(R.string.server_url) + getString(R.string.profile_get_follow_url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", this.token);
        params.put("userId", this.userId);
        params.put("index", String.valueOf(index));
        PizaiyangAndroidNetworking.getInstance().get(url, params, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject data) {
                try {
                    // Clearing only on page 0 makes a reload start fresh while later pages build
                    // on what is already loaded.
                    if (index == 0) {
                        follows.clear();
                    }
                    JSONObject dataObject = data.getJSONObject("data");
                    JSONArray followsArray = dataObject.getJSONArray("stories");
                    if (followsArray.length() == 0) {
                        isRefreshFooterData = false;
                    } else {
                        isRefreshFooterData = true;
                    }
                    // The view model appends the parsed page to its list (cleared above on the
                    // first page) and returns it, so the list holds every page loaded so far.
                    follows = profileViewModel.processFollowJSON(followsArray);
                    updateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject response) {

            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports false until the view exists, so callers see a page that cannot scroll.
        return mRecyclerView != null && mRecyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (mRecyclerView != null) {
            // Passes the fling's remaining distance on as a smooth vertical scroll of y pixels.
            mRecyclerView.smoothScrollBy(0, y);
        }
    }

    @Override
    public void itemClick(View v) {
        // The tag was set to the adapter position when the row was bound.
        int position = (Integer) v.getTag();
        Follow follow = follows.get(position);

        Node node = profileViewModel.getDeepestNode(follow.storyId);
        String storyId;
        String parentId;
        int level;
        // With no locally stored node the follow's own last-read floor is used, e.g. lastLevel
        // "12" opens at level 12; otherwise the deepest node's story, level and parent win.
        if (node == null) {
            storyId = follow.storyId;
            level = Integer.parseInt(follow.lastLevel);
            parentId = follow.parentId;
        } else {
            storyId = node.getStoryId();
            level = node.getLevel();
            parentId = node.getParentId();
        }
        ((ProfileActivity) getActivity()).presentToStoryActivity(level, storyId, parentId);
    }

    @Override
    public void click(View v) {
        int position = (Integer) v.getTag();
        Follow follow = follows.get(position);

        // The form identifies the story and user; the server's reply, not the local flag, decides
        // the new state.
        FormBody formBody = new FormBody.Builder()
                .add("storyId", follow.storyId)
                .add("userId", userId)
                .add("token", token)
                .build();
        String url = getString(R.string.server_url) + getString(R.string.story_follow_state_url);
        PizaiyangAndroidNetworking.getInstance().post(url, formBody, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                boolean isFollow = response.optJSONObject("data").optBoolean("isFollowingStory");
                if (isFollow) {
                    // position is the one captured at tap time, so it refers to that index in
                    // whatever list is current when the reply arrives.
                    follows.get(position).isFollowingStory = true;
                } else {
                    follows.get(position).isFollowingStory = false;
                }
                // Rebinding all rows makes the adapter swap the button between the followed and
                // follow backgrounds.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error() {

            }

            @Override
            public void failure(JSONObject response) {

            }
        });
    }
}
