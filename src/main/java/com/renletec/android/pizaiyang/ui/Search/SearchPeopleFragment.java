/*
 * Hosts the people-search results inside SearchStoryAndPeopleActivity's pager. onCreateView
 * inflates the layout. onViewCreated reads the login token, sets up the RecyclerView and creates a
 * SearchPeopleAdapter with the fragment's list and view model (none until the first results) and
 * this fragment as its callback. The activity pushes results through setItems, which replaces the
 * fragment's list and view model and the adapter's, and itemClick opens ProfileActivity for the
 * tapped user. setItems relies on onViewCreated having already created the adapter.
 */
package com.renletec.android.pizaiyang.ui.Search;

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
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchUserViewModel;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleFragment extends Fragment implements SearchPeopleAdapter.Callback {
    private List<User> searchUsers = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SearchPeopleAdapter mAdapter;
    private SearchUserViewModel searchUserViewModel;
    private RecyclerView.LayoutManager mLayoutManager;
    private String userId;
    private String token;
    private SharedPreferences pref;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pref = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        token = pref.getString(getString(R.string.login_token), "");
        mRecyclerView = view.findViewById(R.id.search_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // searchUsers starts empty, so nothing shows until setItems delivers search results; a
        // view made again shows the results delivered before, with their view model.
        mAdapter = new SearchPeopleAdapter(searchUsers,getContext(),this);
        mAdapter.setItems(searchUsers,searchUserViewModel);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setItems(List<User> users, SearchUserViewModel searchUserViewModel) {
        // Keeping this reference in step with the adapter's list is what lets itemClick map a
        // row's tag to the right user.
        this.searchUsers = users;
        this.searchUserViewModel = searchUserViewModel;
        mAdapter.setItems(users,searchUserViewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search_people, container, false);
    }

    @Override
    public void itemClick(View view) {
        // The tag is the row position set by the adapter. The token read in onViewCreated and the
        // selected user's id are passed to ProfileActivity under the login key names.
        User user = searchUsers.get((int) view.getTag());
        Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
        intent.putExtra(getString(R.string.login_token),token);
        intent.putExtra(getString(R.string.login_userId),user.getUserId());
        startActivity(intent);
    }




}
