/*
 * Shows the users the current user follows, as a selectable list for inviting to a chat.
 * onViewCreated loads the stored token and id, attaches the adapter to searchUsers and fetches
 * page 0. Taps toggle a user's selected flag and report that user to the host Callback. Avatar
 * taps open the tapped user's profile, and any scroll-state change asks the host to hide the
 * keyboard. The host must call setOnlistener before taps or scrolls arrive, because mCallBack is
 * used without a null check.
 */
package com.renletec.android.pizaiyang.ui.InviteChatFriend;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.VoteViewModel.VoteViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class InviteChatFollowFragment extends Fragment implements InviteChatAdapter.Callback {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    public InviteChatAdapter mAdapter;
    public List<InviteChatUser> searchUsers = new ArrayList<>();
    private String token,userId;
    private VoteViewModel voteViewModel;
    private RecyclerView recyclerView;
    private SharedPreferences pref;
    private Callback mCallBack;
    public void setOnlistener(Callback callBack){
        this.mCallBack = callBack;
    }

    public InviteChatFollowFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Missing login preferences give empty strings, which are still sent with the request.
        pref = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        token = pref.getString(getString(R.string.login_token), "");
        userId = pref.getString(getString(R.string.login_userId), "");

        // get view models
        voteViewModel = ViewModelProviders.of(this).get(VoteViewModel.class);

        mRecyclerView = view.findViewById(R.id.search_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter and searchUsers begin as one list object, so refilling searchUsers refills
        // what the adapter shows.
        mAdapter = new InviteChatAdapter(searchUsers, getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
        getFollowingUser(0);
        addHiddenKeyBoradListerner();
    }

    /**
     * Fetches one page of followed users. The current user's id is sent under followerId, and the
     * index is sent as text.
     */
    private void getFollowingUser(final int index) {
        String url = getString(R.string.server_url) + getString(R.string.retrieve_following_url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("followerId", userId);
        params.put("index", String.valueOf(index));
        PizaiyangAndroidNetworking.getInstance().get(url, params, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("following");

                    // Because the list is cleared first, each response replaces the rows. A
                    // JSONException later in the loop leaves the list cleared or partly filled
                    // without notifying the adapter.
                    searchUsers.clear();

                    for (int i = 0 ;i<jsonArray.length();i++){
                        JSONObject jsonObject_follower = (JSONObject) jsonArray.get(i);
                        // An empty user object reads back as the text "{}", so such entries are
                        // dropped. The remaining entries become rows in server order.
                        if (!jsonObject_follower.getString("user").equals("{}")) {
                            JSONObject jsonObject = jsonObject_follower.getJSONObject("user");

                            InviteChatUser searchUserNode = new InviteChatUser(jsonObject);
                            searchUsers.add(searchUserNode);
                        }}
                    // Rebinds every row from the refilled list.
                    mAdapter.setItems(searchUsers);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure or error nothing changes, and the previous rows stay visible.
            @Override
            public void failure(JSONObject response) {

            }

            @Override
            public void error() {

            }
        });
    }
    /**
     * The click handlers index the adapter's list by the row position, so a search result shown
     * by the adapter is indexed as shown.
     */
    public void setItems(List<InviteChatUser> data){
        // Both the field and the adapter switch to the given list, so a later fetch response
        // clears and refills that list instead.
        this.searchUsers = data;
        mAdapter.setItems(data);
    }

    //recyclerView滑动监听，用于隐藏键盘
    private void addHiddenKeyBoradListerner() {
        // Each scroll-state change, including settling to idle, calls the host, which can mean
        // several calls per gesture.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCallBack.hiddenKeyBoard();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_search_people, container, false);
        // onViewCreated later attaches the scroll listener to this reference, so this assignment
        // has to happen first.
        recyclerView = view.findViewById(R.id.search_recyclerview);
        return view;
    }

    @Override
    public void itemClick(View view) {
        InviteChatUser user = mAdapter.mDataset.get((int) view.getTag());
        // The toggle only shows after notifyDataSetChanged rebinds the rows. The host then
        // receives the user with the new flag value.
        user.isSelectedChatUser = !user.isSelectedChatUser;
        mAdapter.notifyDataSetChanged();
        mCallBack.itemClick(user);
    }

    @Override
    public void didTapIcon(View view) {

        InviteChatUser user = mAdapter.mDataset.get((int) view.getTag());
        // Opens the profile of the tapped user, sending their id under the login_userId key
        // alongside the viewer's token.
        Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), user.userId);
        startActivity(intent);
    }

    public interface Callback {
        void itemClick(InviteChatUser user);
        void hiddenKeyBoard();
    }
}
