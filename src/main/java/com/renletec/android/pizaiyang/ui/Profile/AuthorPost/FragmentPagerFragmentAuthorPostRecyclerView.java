/*
 * Shows one user's posts in a paged list inside a scrollable profile pager and lets the owner open
 * a post editor on any of them. On view creation it reads the profile's userId from the host
 * activity's intent, and the logged-in id and token from shared preferences; matching ids turn on
 * the adapter's editor buttons. Pages are fetched by index from the server, starting at 0, and
 * each scroll that comes to rest at the bottom requests the next index while the last page was
 * non-empty. An editor tap remembers the chosen model so the editor's update callbacks can patch
 * that row in place.
 */
package com.renletec.android.pizaiyang.ui.Profile.AuthorPost;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.ui.Post.PostNodeFragment;
import com.renletec.android.pizaiyang.ui.Post.PostStoryFragment;
import com.renletec.android.pizaiyang.ui.Profile.FragmentPagerFragment;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel.PostAuthorListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPagerFragmentAuthorPostRecyclerView extends FragmentPagerFragment implements AuthorPostAdapter.Callback, PostNodeFragment.CallBack, PostStoryFragment.ItemClickListener {

    /**
     * userId is whose posts are listed, prefUserId is the logged-in user, and token goes with
     * every request.
     */
    private String userId;
    private String token;
    private String prefUserId;

    private RecyclerView mRecyclerView;
    private AuthorPostAdapter mAdapter;
    private ProfileViewModel profileViewModel;

    private SharedPreferences pref;

    /**
     * Next page number to request; it starts at 0 and updateList raises it before each further
     * fetch.
     */
    private int index = 0;

    private List<PostAuthorListModel> authorPosts = new ArrayList<>();
    /**
     * Model whose editor is open; the update callbacks write into it, so click must set it before
     * they fire.
     */
    private PostAuthorListModel tempPostAuthorModel;
    /**
     * Cleared when a page comes back with no posts, which stops scroll-triggered paging; any
     * non-empty page sets it again.
     */
    private Boolean isRefreshFooterData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get logged in Id
        Intent intent = getActivity().getIntent();
        // The intent must carry this extra, because userId.equals is called on it below.
        userId = intent.getStringExtra(getString(R.string.login_userId));
        // Falls back to the user_not_exist string when no token is stored, so requests still send
        // a token field.
        token = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE).getString(getString(R.string.login_token), getString(R.string.user_not_exist));

        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        pref = getActivity().getSharedPreferences(
                getActivity().getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
        prefUserId = pref.getString(getActivity().getString(R.string.login_userId), getString(R.string.user_not_exist));

        // 获取数据
        mRecyclerView = findView(R.id.profile_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        // The adapter shows and wires the editor button only when the viewed profile belongs to
        // the logged-in user.
        mAdapter = new AuthorPostAdapter(authorPosts, this, userId.equals(prefUserId));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Direction 1 means downward: once a scroll comes to rest where the list cannot
                // scroll further down, the next page is fetched, one page per gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    if (isRefreshFooterData)
                        updateList();
                }
            }
        });

        // Loads the first page, index 0, whose response also clears any earlier list.
        getAuthorPost(index);
    }

    /**
     * Increments before fetching, so the first scroll to the bottom asks for index 1.
     */
    private void updateList() {
        index ++;
        getAuthorPost(index);
    }

    private void getAuthorPost(int index) {
        // The full URL is the server base string plus the author-posts path.
        String blockURL = getString(R.string.server_url) + getString(R.string.profile_author_posts_url);

        HashMap<String, Object> info = new HashMap<>(3);
        info.put("token", token);
        info.put("userId", userId);
        // Sent as a string, so index 2 becomes "2".
        info.put("index", String.valueOf(index));

        PizaiyangAndroidNetworking.getInstance().get(blockURL, info, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject response) {
                try {
                    // This index is the parameter of this call, so only a page-0 response clears
                    // the list before it is replaced.
                    if (index == 0) {
                        authorPosts.clear();
                    }

                    // Throws JSONException when data or posts is missing; the catch below then
                    // leaves the list and the paging flag as they were.
                    if (response.getJSONObject("data").getJSONArray("posts").length() == 0) {
                        isRefreshFooterData = false;
                    }
                    else {
                        isRefreshFooterData = true;
                    }
                    // The list becomes the view model's parse of the response, and the adapter is
                    // pointed at that same object so the position tags index authorPosts.
                    authorPosts = profileViewModel.processAuthorPostJSON(response);
                    mAdapter.setItems(authorPosts);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure and error responses change nothing here.
            @Override
            public void failure(JSONObject response) {

            }

            @Override
            public void error() {

            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the outer scrollable layout ask whether the list itself can still scroll; it
        // answers false until the view exists.
        return mRecyclerView != null && mRecyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // Passes the leftover fling distance from the outer layout to the list as a smooth scroll
        // of y pixels.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollBy(0, y);
        }
    }

    // Adapter Callback
    @Override
    public void click(View view) {
        ///////////////////// Reuse story/editor fragment /////////////////////
        tempPostAuthorModel = authorPosts.get((int) view.getTag());

        // A non-empty parentId marks a node, which opens in the node editor with story id, level,
        // parent id, text and node id. Anything else is treated as a story and opens in the story
        // editor with node id, story id, text and title.
        if (tempPostAuthorModel.parentId != null && !tempPostAuthorModel.parentId.isEmpty()) { // not story but node
            PostNodeFragment postNodeFragment = PostNodeFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("update_node_type", getString(R.string.update_node));
            bundle.putString(getString(R.string.content_storyId), tempPostAuthorModel.storyId);
            bundle.putString(getString(R.string.level), tempPostAuthorModel.level);
            bundle.putString(getString(R.string.content_parentId), tempPostAuthorModel.parentId);
            bundle.putString(getString(R.string.text), tempPostAuthorModel.content);
            bundle.putString(getString(R.string.nodeId), tempPostAuthorModel.nodeId);
            postNodeFragment.setArguments(bundle);
            postNodeFragment.show(getActivity().getSupportFragmentManager(), "post_node_fragment");

            // The listener is registered after show so that updateNodeStory receives the edited
            // node.
            postNodeFragment.setCallBack(this);
        }
        else {
            PostStoryFragment postStoryFragment = PostStoryFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("update_story_type", getString(R.string.update_story));
            bundle.putString(getString(R.string.nodeId), tempPostAuthorModel.nodeId);
            bundle.putString(getString(R.string.content_storyId), tempPostAuthorModel.storyId);
            bundle.putString(getString(R.string.text), tempPostAuthorModel.content);
            bundle.putString(getString(R.string.title), tempPostAuthorModel.title);
            postStoryFragment.setArguments(bundle);
            postStoryFragment.show(getActivity().getSupportFragmentManager(), "post_story_fragment");
            ///////////////////// Reuse story/editor fragment /////////////////////

            postStoryFragment.setItemClickListener(this);
        }
    }

    @Override
    public void itemClick(View view) {
        // The tag is the row's adapter position, which indexes authorPosts because the adapter
        // holds the same list. The host must be a ProfileActivity, and level must parse as an int
        // or Integer.parseInt throws.
        PostAuthorListModel model = authorPosts.get((Integer) view.getTag());
        // Go to corresponding story
        ((ProfileActivity) getActivity()).presentToStoryActivity(
                Integer.parseInt(model.level),
                model.storyId,
                model.parentId
        );
    }

    // update after editor callback
    @Override
    public void updateNodeStory(Node node) {
        // For a node only the content changes; indexOf finds the remembered model by equality, and
        // notifyItemChanged redraws just that row.
        tempPostAuthorModel.content = node.getText();
        int index = authorPosts.indexOf(tempPostAuthorModel);
        mAdapter.notifyItemChanged(index);
    }

    @Override
    public void updateEditerStory(String title, String content) {
        // A story edit updates both title and content before the row is redrawn.
        tempPostAuthorModel.title = title;
        tempPostAuthorModel.content = content;
        int index = authorPosts.indexOf(tempPostAuthorModel);
        mAdapter.notifyItemChanged(index);
    }

    /**
     * This editor callback has no effect here.
     */
    @Override
    public void navigateToNewNode() {

    }
}
