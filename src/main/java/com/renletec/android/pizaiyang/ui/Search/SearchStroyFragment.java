/*
 * Shows story search results in a RecyclerView inside SearchStoryAndPeopleActivity. The activity
 * fills it through setItems and tells it through setNoMoreData whether more pages may remain. When
 * the list is scrolled to the bottom and more may remain, the fragment calls the activity's
 * updateStoryList to fetch and append the next page. Tapping an item passes that result's level,
 * story id and parent id to the activity's presentToStoryActivity. The fragment casts getActivity
 * to SearchStoryAndPeopleActivity, so it must be hosted there.
 */
package com.renletec.android.pizaiyang.ui.Search;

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
import com.renletec.android.pizaiyang.viewmodel.Search.SearchContent;

import java.util.ArrayList;
import java.util.List;

public class SearchStroyFragment extends Fragment implements SearchAdapter.OnItemClickListener {
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    private List<SearchContent> mDataset;
    /**
     * The activity sets this to false on each page-1 search and to true once a page comes back
     * empty; before the first search there is nothing to page.
     */
    private Boolean noMoreData = true;
    private int index = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.search_recyclerview);
        mRecyclerView.setHasFixedSize(true);

        //创建layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list; results arrive later through setItems.
        mAdapter = new SearchAdapter(new ArrayList<SearchContent>());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down. A scroll
                // that comes to rest at the end therefore requests the next page, once per gesture,
                // as long as noMoreData is false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !noMoreData) {
                    SearchStoryAndPeopleActivity activity = (SearchStoryAndPeopleActivity) getActivity();
                    activity.updateStoryList();
                }


            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_search_stroy, container, false);
    }

    public void setItems(List<SearchContent> searchContents) {
        // Keeps the same list the adapter shows, so the position in onItemClick maps to the right
        // result.
        mDataset = searchContents;
        mAdapter.setItems(mDataset);
    }

    public void setNoMoreData(Boolean b) {
        noMoreData = b;
    }

    @Override
    public void onItemClick(View view, int position) {
        SearchStoryAndPeopleActivity activity = (SearchStoryAndPeopleActivity) getActivity();
        SearchContent searchContent = mDataset.get(position);
        // level is held as text and parsed here; a non-numeric value makes parseInt throw
        // NumberFormatException.
        activity.presentToStoryActivity(Integer.parseInt(searchContent.level), searchContent.storyId, searchContent.parentId);
    }
}
