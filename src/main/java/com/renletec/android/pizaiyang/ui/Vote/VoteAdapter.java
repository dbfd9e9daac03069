/*
 * Binds a list of users to rows that show a name, an avatar loaded by HttpImageLoader and a follow
 * button. The button's background shows whether the user is already followed. Each bind stores the
 * row position in the tags of the button and the row and forwards their clicks to the Callback,
 * which uses that position to find the user. setItems swaps in a new list and redraws every row.
 */
package com.renletec.android.pizaiyang.ui.Vote;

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

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.VoteViewHolder> {
    private List<User> mDataset;
    /**
     * Receives follow-button and row clicks; VoteActivity passes itself.
     */
    private Callback mCallback;
    /**
     * Used to load avatars and to resolve the follow-button drawables.
     */
    private Context context;

    @NonNull
    @Override
    public VoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_profile, parent, false);
        return new VoteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteViewHolder holder, int position) {
        User currentUser = mDataset.get(position);
        holder.voteInfoText.setText(currentUser.getUsername());
        // Tags are set on every bind because a recycled holder would otherwise keep the position
        // of the row it showed before.
        holder.voteFollowedBtn.setTag(position);
        holder.itemView.setTag(position);

        new HttpImageLoader().loadUrlImg(context, currentUser.getImgUrl(), holder.voteImage);

        // Picks the followed or follow drawable on each bind, so a recycled holder never keeps the
        // previous user's state.
        if (currentUser.getIsFollowed()) {
            holder.voteFollowedBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_followed));
        }
        else {
            holder.voteFollowedBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_follow));
        }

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

        new HttpImageLoader().loadUrlImg(context, currentUser.getImgUrl(), holder.voteImage);

    }

    @Override
    public int getItemCount() {
        // Counts the current list, so the count follows whatever list setItems last stored.
        return mDataset.size();
    }

    public void setItems(List<User> items) {
        mDataset = items;
        // Redraws all rows, since the new list may differ from the old one in length and order.
        this.notifyDataSetChanged();
    }


    VoteAdapter(List<User> myDataset, Context context, Callback callback) {
        mDataset = myDataset;
        this.context = context;
        mCallback = callback;
    }

    class VoteViewHolder extends RecyclerView.ViewHolder {
        TextView voteInfoText;
        ImageView voteImage;
        TextView voteFollowedBtn;

        VoteViewHolder(View itemView) {
            super(itemView);
            voteInfoText = itemView.findViewById(R.id.vote_info_text);
            voteImage = itemView.findViewById(R.id.vote_img);
            voteFollowedBtn = itemView.findViewById(R.id.vote_follow_btn);
        }

    }

    /**
     * click is for the follow button and itemClick for the rest of the row; both receive the
     * tagged view.
     */
    public interface Callback {
        void click(View v);
        void itemClick(View v);
    }
}
