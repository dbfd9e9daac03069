/*
 * Binds a list of User objects to rows of item_search_user, showing each user's name, pid and an
 * avatar loaded through HttpImageLoader. Each row stores its position as the view tag. When a row
 * is tapped, the adapter tells the view model to update that user's search cache, then calls the
 * Callback, which reads the tag to find the user. setItems swaps the list and supplies the view
 * model, and must run before any row is tapped, since the click handler uses that view model.
 */
package com.renletec.android.pizaiyang.ui.Search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.util.HttpImageLoader;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchUserViewModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchPeopleAdapter extends RecyclerView.Adapter<SearchPeopleAdapter.SearchPeopleViewHolder> {

    private List<User> mDataset;
    private Context context;
    private SearchUserViewModel searchUserViewModel;
    private Callback mCallback;


    /**
     * The list is held by reference, not copied. The view model is not set here and arrives only
     * through setItems.
     */
    public SearchPeopleAdapter(List<User> searchUsers, Context context, Callback callback) {
        this.context = context;
        this.mDataset = searchUsers;
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public SearchPeopleAdapter.SearchPeopleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_user, viewGroup, false);
        return new SearchPeopleAdapter.SearchPeopleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchPeopleAdapter.SearchPeopleViewHolder viewHolder, final int position) {
        //使用图像加载器
        final User user = mDataset.get(position);
        viewHolder.mUserText.setText(user.getUsername());
        viewHolder.mUserPid.setText(user.getPid());
        // The Callback's itemClick reads this tag back to index into its own list, so that list
        // must match mDataset in order.
        viewHolder.itemView.setTag(position);
        // A new loader is created on each bind, and the image URL comes straight from the user
        // object.
        HttpImageLoader mHttpImageLoader = new HttpImageLoader();
        mHttpImageLoader.loadUrlImg(context, user.getImgUrl(), viewHolder.image);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when the row was bound, and the clicked user is
                // looked up in mDataset at that index.
                User user = mDataset.get(position);
                searchUserViewModel.updateUserIsSearchCache(user.getUserId());
                mCallback.itemClick(view);
                Log.d(EventBus.TAG, "onClick: " + position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class SearchPeopleViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView mUserText;
        TextView mUserPid;

        SearchPeopleViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.user_img);
            mUserText = itemView.findViewById(R.id.user_name);
            mUserPid = itemView.findViewById(R.id.user_pid);
        }
    }

    public interface Callback {
        public void itemClick(View view);
    }

    /**
     * notifyDataSetChanged redraws every row from the new list, with no item-level diffing.
     */
    public void setItems(List<User> mDataset,SearchUserViewModel searchUserViewModel) {
        this.mDataset = mDataset;
        this.searchUserViewModel = searchUserViewModel;
        notifyDataSetChanged();
    }
}
