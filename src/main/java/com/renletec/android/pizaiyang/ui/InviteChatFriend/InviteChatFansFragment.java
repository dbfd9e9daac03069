/*
 * Shows the current user's followers in a selectable list for inviting to a chat. onViewCreated
 * reads the login token and user id from shared preferences and builds the adapter over
 * searchUsers. It then requests page 0 of followers, and the response refills that list. Row taps
 * toggle a user's selection and pass the user to the host's Callback, avatar taps open that user's
 * profile, and scrolling asks the host to hide the keyboard.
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
import com.renletec.android.pizaiyang.viewmodel.Search.SearchUserViewModel;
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
public class InviteChatFansFragment extends Fragment implements InviteChatAdapter.Callback {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    public InviteChatAdapter mAdapter;
    public List<InviteChatUser> searchUsers = new ArrayList<>();
    private String token,userId;
    private SearchUserViewModel searchUserViewModel;
    private VoteViewModel voteViewModel;
    private RecyclerView recyclerView;
    private SharedPreferences pref;
    private Callback mCallBack;
    public void setOnlistener(Callback callBack){
        this.mCallBack = callBack;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // When the preferences are missing, the token and userId fall back to empty strings, and
        // those empty strings are still sent as request parameters.
        pref = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        token = pref.getString(getString(R.string.login_token), "");
        userId = pref.getString(getString(R.string.login_userId), "");

        // get view models
        voteViewModel = ViewModelProviders.of(this).get(VoteViewModel.class);

        mRecyclerView = view.findViewById(R.id.search_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts on the same list object as searchUsers, so the fetch's clear and add
        // calls change what the adapter holds.
        mAdapter = new InviteChatAdapter(searchUsers, getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
        getFollowUser(0);
        // This depends on onCreateView having already stored recyclerView. Both recyclerView and
        // mRecyclerView are looked up by the same id in the same inflated view.
        addHiddenKeyBoradListerner();
    }

    /**
     * Requests one page of followers. The index is sent as a string and the current user's id goes
     * under userId.
     */
    private void getFollowUser(final int index) {
        String url = getString(R.string.server_url) + getString(R.string.retrieve_followers_url);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("index", String.valueOf(index));
        PizaiyangAndroidNetworking.getInstance().get(url, params, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("followers");

                        // Clearing first makes each response replace the list rather than append
                        // to it. If parsing throws after this point, the list stays cleared or
                        // only partly filled, and the adapter is not told.
                        searchUsers.clear();
                    for (int i = 0 ;i<jsonArray.length();i++){
                        JSONObject jsonObject_follower = (JSONObject) jsonArray.get(i);
                        // For an object value, getString returns its JSON text, so an entry whose
                        // user is an empty object equals "{}" and is skipped.
                        if (!jsonObject_follower.getString("user").equals("{}")) {
                            JSONObject jsonObject = jsonObject_follower.getJSONObject("user");

                            InviteChatUser searchUserNode = new InviteChatUser(jsonObject);
                            searchUsers.add(searchUserNode);
                        }
                    }
                    // This passes back the same list the adapter may already hold, and it is the
                    // step that triggers the redraw.
                    mAdapter.setItems(searchUsers);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure and error responses leave the current list and display as they were.
            @Override
            public void failure(JSONObject response) {

            }

            @Override
            public void error() {

            }
        });
    }
    /**
     * Replaces both the field and the adapter's list with the given one. A fetch response that
     * arrives later clears and refills this new list.
     */
    public void setItems(List<InviteChatUser> data){
        this.searchUsers = data;
        mAdapter.setItems(data);
    }

    public InviteChatFansFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View  view =  inflater.inflate(R.layout.fragment_search_people, container, false);
        // This field is kept for the scroll listener, which onViewCreated attaches after this
        // method returns.
        recyclerView = view.findViewById(R.id.search_recyclerview);

        return view;
    }

    @Override
    public void itemClick(View view) {
        // The tag holds the bound row position, and it indexes the adapter's list. This needs
        // setOnlistener to have been called first, or mCallBack is null.
        InviteChatUser user = mAdapter.mDataset.get((int) view.getTag());
        // The flag is toggled before the redraw so the marker is updated before the host is
        // notified.
        user.isSelectedChatUser = !user.isSelectedChatUser;
        mAdapter.notifyDataSetChanged();
        mCallBack.itemClick(user);
    }

    @Override
    public void didTapIcon(View view) {
        InviteChatUser user = mAdapter.mDataset.get((int) view.getTag());
        // The profile screen receives the viewer's token, plus the tapped user's id under the
        // login_userId key.
        Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), user.userId);
        startActivity(intent);
    }

    /**
     * The host implements this to receive toggled users and keyboard-hide requests.
     */
    public interface Callback {
        void itemClick(InviteChatUser user);
        void hiddenKeyBoard();
    }

    //recyclerView滑动监听，用于隐藏键盘
    private void addHiddenKeyBoradListerner() {
        // The listener fires on every scroll-state change, including the return to idle, so one
        // drag can produce several hide requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCallBack.hiddenKeyBoard();
            }
        });
    }
}
