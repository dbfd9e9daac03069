/*
 * Fills RecyclerView rows from Follow items: each item_follow row's views are found once in the
 * view holder, then set from the item at the bound position. Row and follow-button clicks go to
 * the Callback, with the position put in the clicked view's tag so the receiver can look the item
 * up. isMyself, fixed at construction, decides whether the update count and follow button appear.
 */
package com.renletec.android.pizaiyang.ui.Profile.Follow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.DateUtils;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {
    /**
     * Null until set, in which case getItemCount reports 0 rows; the list is held by reference,
     * not copied.
     */
    private List<Follow> mDataset = null;
    private Callback mCallback;
    private Context mContext;
    /**
     * True when the shown profile belongs to the logged-in user; it must not be null, since it is
     * unboxed in conditions while binding.
     */
    private Boolean isMyself;

    @NonNull
    @Override
    public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_follow, parent, false);
        return new FollowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowViewHolder holder, int position) {
        Follow item = mDataset.get(position);

        holder.mTextViewTitle.setText(ChatUtil.shareInstance().getFollowSpannableString(item.title));
        holder.mTextViewLastLevel.setText("上次看到" + item.lastLevel + "楼");
        holder.mTextViewTotalLevel.setText("已有" + item.totalLevel + "楼");
        holder.mTextViewFires.setText(item.fireNums);
        // date must be a decimal integer string, passed to DateUtils as milliseconds; any other
        // text makes Long.valueOf throw during binding.
        holder.mTextViewFollowDate.setText(DateUtils.ms2DateOnlyDay(Long.valueOf(item.date)));

        // The new-floor count shows only on one's own profile and only when positive, e.g. "3"
        // shows and "0" hides; INVISIBLE keeps the badge's space so the row layout does not shift.
        if (Integer.parseInt(item.updateLevel) > 0 && isMyself) {
            holder.mTextViewUpdateLevel.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewUpdateLevel.setVisibility(View.INVISIBLE);
        }
        holder.mTextViewUpdateLevel.setText(item.updateLevel);

        // Rows are recycled, so the tag and listener are set on every bind to point at the current
        // position rather than an earlier one.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.itemClick(v);
            }
        });

        if (isMyself) {
            holder.mButtonFollowed.setTag(position);
            holder.mButtonFollowed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });

            if (item.isFollowingStory) {
                holder.mButtonFollowed.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_followed_story));
            } else {
                holder.mButtonFollowed.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_follow_story));
            }
        } else {
            // On another user's profile the button is hidden and gets no listener.
            holder.mButtonFollowed.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset != null ? mDataset.size() : 0;
    }

    FollowAdapter(List<Follow> myDataset, Context context, Callback callback, Boolean isMyself) {
        mDataset = myDataset;
        mCallback = callback;
        mContext = context;
        this.isMyself = isMyself;
    }

    static class FollowViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewTitle;
        TextView mTextViewLevel;
        TextView mTextViewLastLevel;
        TextView mTextViewTotalLevel;
        TextView mTextViewFires;
        TextView mTextViewUpdateLevel;
        Button mButtonFollowed;
        TextView mTextViewFollowDate;

        FollowViewHolder(View itemView) {
            super(itemView);
            mTextViewTitle = itemView.findViewById(R.id.profile_follow_title);
            mTextViewLastLevel = itemView.findViewById(R.id.profile_follow_last_level);
            mTextViewTotalLevel = itemView.findViewById(R.id.profile_follow_total_level);
            mTextViewFires = itemView.findViewById(R.id.profile_follow_fires);
            mTextViewUpdateLevel = itemView.findViewById(R.id.profile_follow_update_level);
            mButtonFollowed = itemView.findViewById(R.id.profile_follow_button);
            mTextViewFollowDate = itemView.findViewById(R.id.profile_follow_date);
        }
    }

    public interface Callback {
        void click(View v);
        void itemClick(View v);
    }

    /**
     * Swaps the list reference only; the caller must call a notify method afterwards for rows to
     * refresh.
     */
    public void setItems(List<Follow> items) {
        mDataset = items;
    }
}
