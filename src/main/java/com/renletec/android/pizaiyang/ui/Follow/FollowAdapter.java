/*
 * Turns a list of users into rows showing name, avatar and a follow button. It tags both the
 * button and the whole row with the bound position. The Callback host uses that tag to find which
 * user was tapped. The button icon depends on the user's followed flag and on the list type given
 * at construction.
 */
package com.renletec.android.pizaiyang.ui.Follow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.util.HttpImageLoader;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {
    private List<User> mDataset;
    private Context context;
    private FollowAdapter.Callback mCallback;
    /**
     * Replaced by the constructor; 0 selects the follower-list icon for followed users.
     */
    private int followType = 0;

    /**
     * Both methods receive the tapped view, whose tag is the bound row position.
     */
    public interface Callback {
        void click(View v);

        void itemClick(View v);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder 
    class FollowViewHolder extends RecyclerView.ViewHolder {
        TextView voteInfoText;
        TextView voteFollowedBtn;
        ImageView voteImage;

        FollowViewHolder(View v) {
            super(v);
            voteInfoText = v.findViewById(R.id.vote_info_text);
            voteImage = v.findViewById(R.id.vote_img);
            voteFollowedBtn = v.findViewById(R.id.vote_follow_btn);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    FollowAdapter(List<User> myDataset, Context context, FollowAdapter.Callback callback, int followType) {
        mDataset = myDataset;
        this.context = context;
        this.mCallback = callback;
        this.followType = followType;
    }
    /**
     * Swaps the list and context without notifying; the caller has to trigger a refresh
     * afterwards.
     */
    public void setItems(List<User> itemList, Context context){
        mDataset = itemList;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vote_profile, parent, false);
        return new FollowViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull FollowViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        User user = mDataset.get(position);
        holder.voteInfoText.setText(user.getUsername());
        // Tags are rewritten on every bind, so a recycled view always carries its current
        // position.
        holder.voteFollowedBtn.setTag(position);
        holder.itemView.setTag(position);
        // Followed users get ic_follow_between when followType is 0 and ic_followed otherwise;
        // unfollowed users always get ic_follow.
        if (user.getIsFollowed()){
            if (followType == 0) {
                holder.voteFollowedBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_follow_between));
            }
            else {
                holder.voteFollowedBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_followed));
            }
        } else {
            holder.voteFollowedBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_follow));
        }
        // New listeners replace those left on a recycled view; each one forwards the tapped view
        // to the callback.
        holder.voteFollowedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.click(v);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.itemClick(v);
            }
        });
        // A new loader per bind fetches the user's image URL into the avatar view.
        HttpImageLoader loader = new HttpImageLoader();
        loader.loadUrlImg(context, user.getImgUrl(), holder.voteImage);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Expects a non-null list, since size() is read directly.
        return mDataset.size();
    }
}
