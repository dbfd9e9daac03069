/*
 * Lists the current user's contacts so that several of them can be selected for a chat invitation.
 * onViewCreated reads the stored token and id, binds the adapter to userNodes and requests page 0
 * of contacts. The response replaces userNodes. Row taps flip a user's selection and forward that
 * user to the host's Callback, and avatar taps open that user's profile. Scrolling asks the host
 * to hide the keyboard. Taps and scrolls both need setOnlistener to have been called first.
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
public class InviteChatFragment extends Fragment implements InviteChatAdapter.Callback {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    public InviteChatAdapter mAdapter;
    public List<InviteChatUser> userNodes = new ArrayList<>();
    private String token,userId;
    private SearchUserViewModel searchUserViewModel;
    private VoteViewModel voteViewModel;
    private RecyclerView recyclerView;
    private SharedPreferences pref;
    private int index;

    private Callback mCallBack;
    public void setOnlistener(Callback callBack){
        this.mCallBack = callBack;
    }

    public InviteChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // If nothing is stored, the token and userId are empty strings and are sent that way.
        pref = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        token = pref.getString(getString(R.string.login_token), "");
        userId = pref.getString(getString(R.string.login_userId), "");

        // get view models
        voteViewModel = ViewModelProviders.of(this).get(VoteViewModel.class);

        mRecyclerView = view.findViewById(R.id.search_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter shares the userNodes list object, so the fetch's clear and add calls act on
        // the rows the adapter shows.
        mAdapter = new InviteChatAdapter(userNodes, getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
        getContactUser(0);
        addHiddenKeyBoradListerner();
    }

    /**
     * The method parameter shadows the index field, so the page sent is always the argument, 0
     * when called from onViewCreated.
     */
    private void getContactUser(int index) {
        String url = getString(R.string.server_url) + getString(R.string.retrieve_contacts);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("index", String.valueOf(index));
        PizaiyangAndroidNetworking.getInstance().get(url, params, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("contacts");

                    // Clearing makes each response replace the list rather than extend it. A parse
                    // error after this point leaves the list empty or partial, and the adapter is
                    // not notified.
                    userNodes.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject_follower = (JSONObject) jsonArray.get(i);
                        // An entry whose user is an empty JSON object returns the text "{}" from
                        // getString and is left out.
                        if (!jsonObject_follower.getString("user").equals("{}")) {
                            JSONObject jsonObject = jsonObject_follower.getJSONObject("user");

                            InviteChatUser searchUserNode = new InviteChatUser(jsonObject);
                            userNodes.add(searchUserNode);
                        }
                    }
                    // Redraws all rows from the refilled list.
                    mAdapter.setItems(userNodes);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure paths leave the list and the display untouched.
            @Override
            public void failure(JSONObject response) {

            }

            @Override
            public void error() {

            }
        });
    }
    /**
     * The click lookups use the adapter's list, which may be a search result.
     */
    public void setItems(List<InviteChatUser> data){
        // The field and the adapter both take the given list. Any fetch response that arrives
        // afterwards clears and refills it.
        this.userNodes = data;
        mAdapter.setItems(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View  view =  inflater.inflate(R.layout.fragment_search_people, container, false);
        // Stored for addHiddenKeyBoradListerner, which onViewCreated calls after this method has
        // run.
        recyclerView = view.findViewById(R.id.search_recyclerview);

        return view;
    }

    @Override
    public void itemClick(View view) {
        InviteChatUser user = mAdapter.mDataset.get((int) view.getTag());
        // The user's flag is flipped in place, and the redraw then swaps that row's marker
        // drawable.
        user.isSelectedChatUser = !user.isSelectedChatUser;
        mAdapter.notifyDataSetChanged();
        // Without a prior setOnlistener call, mCallBack is null at this point.
        mCallBack.itemClick(user);
    }

    @Override
    public void didTapIcon(View view) {
        InviteChatUser user = mAdapter.mDataset.get((int) view.getTag());
        // Starts the profile screen for the tapped user, passing the viewer's token and the user's
        // id under the login_userId key.
        Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), user.userId);
        startActivity(intent);
    }

    public interface Callback {
        void itemClick(InviteChatUser user);

        void hiddenKeyBoard();
    }

    // RecyclerView scroll listener, used to hide the keyboard
    private void addHiddenKeyBoradListerner() {
        // Hide requests go to the host on every scroll-state change, so one gesture can send more
        // than one.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCallBack.hiddenKeyBoard();

            }
        });
    }
}
