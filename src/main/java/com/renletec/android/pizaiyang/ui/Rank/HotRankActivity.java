/*
 * Shows a ranked list of hot stories: a RecyclerView with a top-three header, filled by one server
 * request made on creation, opening a story when an entry is tapped. The activity and its adapter
 * share one list, which the network callback fills and the click handler reads by dataset index.
 * The adapter and header are set up before the request starts, since the success callback pushes
 * results into the adapter.
 */
package com.renletec.android.pizaiyang.ui.Rank;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityHotRankBinding;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotRankActivity extends ParentActivity implements HotRankAdapter.OnItemClickListener {
    private ActivityHotRankBinding binding;
    private RecyclerView mRecyclerView;
    private HotRankAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Handed to the adapter by reference, so adding to it here also changes what the adapter
     * reads; the shown code only ever appends to it.
     */
    private List<HotRank> mDataset = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoginParams();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_hot_rank);

        mRecyclerView = binding.searchRecyclerview;
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new HotRankAdapter(mDataset, this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);

        // Inflated against the RecyclerView with attachToRoot false, so it gets matching layout
        // params without being added to it; the adapter places it at position 0.
        View header = LayoutInflater.from(this).inflate(R.layout.item_hot_rank_top, mRecyclerView,false);
        mAdapter.addHeaderView(header);

        getHotListStories();
    }

    private void getHotListStories(){
        String requestUrl = getString(R.string.server_url) + getString(R.string.hot_list_stories_url);
        PizaiyangAndroidNetworking.getInstance().get(requestUrl, null, this, new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                JSONArray stories;
                try {
                    // Each element of hotStories wraps its fields under a story key. A
                    // JSONException from a malformed element ends the loop and skips setItems, so
                    // stories added before it stay in the list but the adapter is not notified.
                    stories = response.optJSONObject("data").optJSONArray("hotStories");
                    if(stories.length() > 0){
                        for (int i = 0; i < stories.length(); i++){
                            JSONObject job = (JSONObject) stories.get(i);
                            JSONObject story = job.getJSONObject("story");
                            mDataset.add(new HotRank(story));
                        }
                        // Passes the same list back, so this mainly triggers notifyDataSetChanged.
                        mAdapter.setItems(mDataset);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(JSONObject response) {

            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * requires.
     */
    public void onClickFinish(View view) {
        finish();
    }

    @Override
    public void onItemClick(int position) {
        // The adapter reports dataset indices (0 to 2 from the header, rank minus one from rows),
        // not adapter positions, so this lookup needs no header offset. token and userId are
        // inherited fields.
        HotRank hotRank = mDataset.get(position);
        Intent intent = new Intent(getApplication(), RootActivity.class);
        intent.putExtra(getString(R.string.login_token), token);
        intent.putExtra(getString(R.string.login_userId), userId);
        intent.putExtra(getString(R.string.content_storyId), hotRank.storyId);
        startActivity(intent);
    }
}
