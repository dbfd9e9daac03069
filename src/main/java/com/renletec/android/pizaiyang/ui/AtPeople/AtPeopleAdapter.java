/*
 * Binds search result users to rows showing name, pid and avatar, and turns a row tap into a
 * callback to its host. Each row's view is tagged with its adapter position so the host can look
 * the user up in its own list. On a click, the adapter first asks SearchUserViewModel to update
 * that user's search cache entry and only then calls Callback.itemClick. setItems swaps the whole
 * backing list and redraws every row.
 */
package com.renletec.android.pizaiyang.ui.AtPeople;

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

public class AtPeopleAdapter extends RecyclerView.Adapter<AtPeopleAdapter.AtPeopleAdapterViewHolder>{

    /**
     * Implemented by AtPeopleActivity, which reads the row position from the view's tag.
     */
    public interface Callback {
        void itemClick(View v);

    }

    /**
     * Starts as the list handed in by the host and is replaced wholesale by setItems.
     */
    private List<User> mDataset;
    private Context context;
    private SearchUserViewModel searchUserViewModel;
    private Callback mCallback;

    public AtPeopleAdapter(List<User> mDataset, Context context, SearchUserViewModel searchUserViewModel, Callback callback) {
        super();
        this.context = context;
        this.mDataset = mDataset;
        this.searchUserViewModel = searchUserViewModel;
        this.mCallback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull AtPeopleAdapterViewHolder holder, final int position) {
        final User user = mDataset.get(position);
        holder.mUserText.setText(user.getUsername());
        holder.mUserPid.setText(user.getPid());
        // The tag is the position at bind time, which is what the host's itemClick uses to find
        // the user.
        holder.itemView.setTag(position);
        new HttpImageLoader().loadUrlImg(context, user.getImgUrl(), holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the user from the current dataset at the position captured when the row
                // was bound.
                final User user = mDataset.get(position);
                // The cache update runs before the callback, so it has happened by the time the
                // host handles the click.
                searchUserViewModel.updateUserIsSearchCache(user.getUserId());
                mCallback.itemClick(v);
                Log.d(EventBus.TAG, "onClick: "+position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }



    @NonNull
    @Override
    public AtPeopleAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at_user,parent,false);

        return new AtPeopleAdapterViewHolder(view);
    }

    public void setItems(List<User> userlist){
        mDataset = userlist;
        // Redraws every row because no per-item change information is available.
        notifyDataSetChanged();
    }

    static class AtPeopleAdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView mUserText;
        TextView mUserPid;
        AtPeopleAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.user_img);
            mUserText = itemView.findViewById(R.id.user_name);
            mUserPid = itemView.findViewById(R.id.user_pid);
        }

    }

}
