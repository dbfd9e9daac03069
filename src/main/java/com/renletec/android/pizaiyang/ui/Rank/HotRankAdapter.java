/*
 * Lays out the hot ranking as one header holding the top three stories, followed by one row per
 * remaining story starting at rank 4. Header views are stored in a SparseArray keyed by their view
 * type, so getItemViewType and onCreateViewHolder can look a header up by type; every other
 * position uses the single row type. Row positions map to dataset indices by adding 2, and both
 * kinds of view report dataset indices to the click listener. Nothing is shown until the list has
 * more than three stories.
 */
package com.renletec.android.pizaiyang.ui.Rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

import java.util.ArrayList;
import java.util.List;

public class HotRankAdapter extends RecyclerView.Adapter {

    /**
     * Static and incremented in addHeaderView, so every header added by any adapter instance gets
     * a new key; that key doubles as the header's view type.
     */
    private static int BASE_ITEM_TYPE_HEADER = 10000000;
    /**
     * View type for every non-header position.
     */
    private static int CELL_ITEM_TYPE = 100000001;
    private SparseArray<View> mHeaderViews;
    private List<HotRank> mDataset = new ArrayList<>();
    private Context mContext;

    private HotRankAdapter.OnItemClickListener onItemClickListener;

    HotRankAdapter(List<HotRank> dataset, Context context) {
        this.mDataset = dataset;
        this.mContext = context;
        this.mHeaderViews = new SparseArray<>();
    }

    public void setItems(List<HotRank> dataset) {
        this.mDataset = dataset;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
              // Header types are keys in mHeaderViews, so the stored view is reused instead of
              // inflating a layout.
              if(isHeaderViewType(viewType)) {
                    View headerView = mHeaderViews.get(viewType);
                    return new HotViewHolderHeader(headerView);
              }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hot_rank, viewGroup, false);
            return new HotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(holder1 instanceof HotViewHolderHeader) {
            HotViewHolderHeader holder = (HotViewHolderHeader) holder1;
            // Reads the first three stories; getItemCount returns 0 unless there are more than
            // three, so the header is only bound when all three exist.
            HotRank hot_rank_top_1 = mDataset.get(0);
            HotRank hot_rank_top_2 = mDataset.get(1);
            HotRank hot_rank_top_3 = mDataset.get(2);

            holder.title.setText(hot_rank_top_1.title);
            holder.title2.setText(hot_rank_top_2.title);
            holder.title3.setText(hot_rank_top_3.title);

            holder.popular.setText(hot_rank_top_1.popularity);
            holder.popular2.setText(hot_rank_top_2.popularity);
            holder.popular3.setText(hot_rank_top_3.popularity);

            // Each story's maxLength is wrapped in fixed label text on both sides.
            holder.totalLevel.setText("已有" + hot_rank_top_1.maxLength + "楼");
            holder.totalLevel2.setText("已有" + hot_rank_top_2.maxLength + "楼");
            holder.totalLevel3.setText("已有" + hot_rank_top_3.maxLength + "楼");

            holder.rankTop1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header entries report fixed dataset indices 0, 1 and 2, matching the three
                    // stories bound above.
                    onItemClickListener.onItemClick(0);
                }
            });
            holder.rankTop2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(1);
                }
            });
            holder.rankTop3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(2);
                }
            });
        } else {
            // With one header, adapter position 1 is the first row and shows rank 4, so rank =
            // position + 3 and the dataset index is rank - 1 = position + 2; position 1 reads
            // mDataset.get(3).
            int rank = position + 3;
            HotViewHolder holder = (HotViewHolder) holder1;

            HotRank hot_rank = mDataset.get(rank - 1);
            holder.rank.setText(rank + "");
            holder.title.setText(hot_rank.title);
            holder.popular.setText(hot_rank.popularity);
            holder.totalLevel.setText("已有" + hot_rank.maxLength  + "楼");
            // Ranks 4 to 6 use gray_900, ranks 7 and 8 use gray_500, and rank 9 onward uses
            // gray_400. The color is set on every bind because recycled holders keep their
            // previous color.
            if(rank == 7 || rank == 8) {
                holder.rank.setTextColor(ContextCompat.getColor(mContext, R.color.gray_500));
            } else if(rank < 7) {
                holder.rank.setTextColor(ContextCompat.getColor(mContext, R.color.gray_900));
            } else {
                holder.rank.setTextColor(ContextCompat.getColor(mContext, R.color.gray_400));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the dataset index, not the adapter position; rank is fixed at bind
                    // time.
                    onItemClickListener.onItemClick(rank - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
       // Counts all stories plus the headers, minus the three shown inside the header: 10 stories
       // and one header give 8 positions (the header plus ranks 4 to 10). Three or fewer stories
       // give 0.
       return  (mDataset.size() > 3) ? (mDataset.size() + mHeaderViews.size() - 3): 0 ;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header's key is its view type, and headers take the first positions in ascending
            // key order.
            return mHeaderViews.keyAt(position);
        }
        return CELL_ITEM_TYPE;
    }

    public void addHeaderView(View view) {
        // Adding the same view twice does not create a second header; the list is refreshed either
        // way.
        if (mHeaderViews.indexOfValue(view) < 0) {
            mHeaderViews.put(BASE_ITEM_TYPE_HEADER ++ , view);
        }
        this.notifyDataSetChanged();
    }

    private boolean isHeaderViewType(int viewType) {
        return mHeaderViews.indexOfKey(viewType) >= 0;
    }

    private boolean isHeaderPosition(int position) {
        // Headers occupy positions 0 to size-1, before any row.
        return position < mHeaderViews.size();
    }

    static class HotViewHolderHeader extends RecyclerView.ViewHolder{

        TextView title, title2, title3;
        TextView popular, popular2, popular3;
        TextView totalLevel, totalLevel2, totalLevel3;
        ConstraintLayout rankTop1, rankTop2, rankTop3;

        HotViewHolderHeader(View view) {
            super(view);
            this.title = view.findViewById(R.id.hot_title);
            this.title2 = view.findViewById(R.id.hot_title2);
            this.title3 = view.findViewById(R.id.hot_title3);
            this.popular = view.findViewById(R.id.hot_popular);
            this.popular2 = view.findViewById(R.id.hot_popular2);
            this.popular3 = view.findViewById(R.id.hot_popular3);

            this.totalLevel = view.findViewById(R.id.hot_total_level);
            this.totalLevel2 = view.findViewById(R.id.hot_total_level2);
            this.totalLevel3 = view.findViewById(R.id.hot_total_level3);
            this.rankTop1 = view.findViewById(R.id.rank_top1);
            this.rankTop2 = view.findViewById(R.id.rank_top2);
            this.rankTop3 = view.findViewById(R.id.rank_top3);
        }
    }

    static class HotViewHolder extends RecyclerView.ViewHolder {
        TextView rank, title;
        TextView popular;
        TextView totalLevel;
        HotViewHolder(View view) {
            super(view);
            this.rank = view.findViewById(R.id.hot_rank);
            this.title = view.findViewById(R.id.hot_title);
            this.popular = view.findViewById(R.id.hot_popular);
            this.totalLevel = view.findViewById(R.id.hot_total_level);
       }
    }

    public void setOnItemClickListener(HotRankAdapter.OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
