/*
 * Binds MatchListModel rows into a RecyclerView, showing each match's name, pid and avatar, with
 * the avatar loaded from its URL by HttpImageLoader. Tapping a row opens ProfileActivity for that
 * user's id. Tapping its chat button hands the model to the CallBack, which AiMatchFragment
 * implements. The list is swapped as a whole through setItems, followed by a full refresh.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.HttpImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MatchListAdapter extends RecyclerView.Adapter<MatchListAdapter.MatchViewHolder> {
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    public List<MatchListModel> items = new ArrayList<>();
    /**
     * Used both to load avatars and to start the profile screen.
     */
    public Context mContext = null;
    public CallBack mCallBack;

    MatchListAdapter(Context context, CallBack callback) {
        mContext = context;
        mCallBack = callback;
    }

    @Override
    @NonNull
    public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_list, parent, false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
        MatchListModel model = items.get(position);
        holder.matchName.setText(model.name);
        holder.matchPid.setText(model.pid);
        new HttpImageLoader().loadUrlImg(mContext, model.headUrl, holder.headImage);
        // The position is stored in both tags and read back at click time to look up the model in
        // the current items list.
        holder.itemView.setTag(position);
        holder.chatButton.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchListModel model = items.get((int) v.getTag());
                // The intent is built on the application context but started from mContext, which
                // the fragment passes in as its activity.
                Intent intent = new Intent(mContext.getApplicationContext(), ProfileActivity.class);
                intent.putExtra(mContext.getString(R.string.login_userId), model.userId);
                mContext.startActivity(intent);
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchListModel model = items.get((int) v.getTag());
                mCallBack.gotoDirectChat(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list reference, and notifyDataSetChanged rebinds every visible row.
     */
    public void setItems(List<MatchListModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView matchName;
        TextView matchPid;
        ImageView headImage;
        ImageView chatButton;

        MatchViewHolder(View itemView) {
            super(itemView);
            matchName = itemView.findViewById(R.id.match_name);
            matchPid = itemView.findViewById(R.id.match_pid);
            headImage = itemView.findViewById(R.id.match_head);
            chatButton = itemView.findViewById(R.id.chat_button);
        }
    }

    /**
     * Lets the owner open a chat for a tapped row without the adapter knowing how chats are
     * created.
     */
    public interface CallBack {
        void gotoDirectChat(MatchListModel model);
    }
}
