/*
 * Binds a list of InviteChatUser rows, each showing name, pid, avatar and a selected or unselected
 * marker, and forwards row taps and avatar taps to a Callback. Each bound row view and avatar view
 * carries its adapter position as a tag. The callback's receiver reads that tag to look the user
 * up in mDataset. The adapter keeps no selection state of its own beyond each user's
 * isSelectedChatUser flag.
 */
package com.renletec.android.pizaiyang.ui.InviteChatFriend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.HttpImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InviteChatAdapter extends RecyclerView.Adapter<InviteChatAdapter.SearchPeopleViewHolder> {
    /**
     * The constructor stores the caller's list reference, so both sides share one list object
     * until setItems replaces this reference.
     */
    List<InviteChatUser> mDataset;
    private Context context;
    private Callback mCallback;
    static class SearchPeopleViewHolder extends RecyclerView.ViewHolder {
        TextView mUserText;
        TextView mUserPid;
        ImageView image;
        ImageView  selectImg;

        SearchPeopleViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.user_img);
            mUserText = v.findViewById(R.id.user_name);
            mUserPid = v.findViewById(R.id.user_pid);
            selectImg = v.findViewById(R.id.select_img);
        }
    }


    public InviteChatAdapter(List<InviteChatUser> users,Context context,Callback callback) {
        this.context = context;
        mDataset = users;
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public SearchPeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_chat_friends, parent, false);

        return new SearchPeopleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchPeopleViewHolder holder, final int position) {
        final InviteChatUser user = mDataset.get(position);
        holder.mUserText.setText(user.userName);
        holder.mUserPid.setText(user.pid);
        // The position tags let the Callback receiver find the user. For example, a tap on the
        // third row gives tag 2, which resolves to mDataset.get(2). The tags are set on every bind
        // because a recycled holder still carries the tag of its previous row.
        holder.itemView.setTag(position);
        holder.image.setTag(position);
        // The marker is chosen from the flag on each bind, so a toggled flag only shows once the
        // adapter is notified and rebinds the row.
        if (user.isSelectedChatUser)
            holder.selectImg.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_invite_selected));
        else
            holder.selectImg.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_invite_noselected));

        new HttpImageLoader().loadUrlImg(context,user.imgUrl,holder.image);
        // A new listener replaces the old one on every bind. The captured position is used only in
        // the log line, while the receiver relies on the view tag.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.itemClick(view);
                Log.d(EventBus.TAG, "onClick: "+position);
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.didTapIcon(view);
                Log.d(EventBus.TAG, "onClick: "+position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Swaps the whole list reference and redraws every row, with no per-item change events.
     */
    public void setItems(List<InviteChatUser> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    /**
     * Both methods receive the tapped view rather than the user, so the receiver resolves the user
     * from the view's integer tag.
     */
    public interface Callback {
        void itemClick(View view);

        void didTapIcon(View view);
    }
}
