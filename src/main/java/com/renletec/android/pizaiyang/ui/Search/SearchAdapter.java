/*
 * Displays search results as one row per SearchContent, filling four text views per row and
 * forwarding taps to a single listener with the row's view and position. The list is replaced
 * wholesale through setItems, which refreshes every row.
 */
package com.renletec.android.pizaiyang.ui.Search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.viewmodel.Search.SearchContent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    /**
     * Held by reference; setItems swaps in a new list rather than copying into this one.
     */
    private List<SearchContent> mDataset;
    private SearchAdapter.OnItemClickListener onItemClickListener;

    SearchAdapter(List<SearchContent> dataset) {
        this.mDataset = dataset;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_node, viewGroup, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        SearchContent searchContent = mDataset.get(position);
        holder.mTitleTextView.setText(searchContent.title);
        holder.mTextView.setText(searchContent.text);
        holder.mLevelTextView.setText(searchContent.levelText);
        holder.mLikeNumberTextView.setText(searchContent.likeNumberText);

        // The listener must be set before a row is tapped. The reported position is the one
        // captured at this bind; setItems rebinds every row, so the position is refreshed whenever
        // the list is replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.itemView, position);
                // Logs under EventBus's tag constant; nothing is posted to EventBus here.
                Log.d(EventBus.TAG, "onClick: " + position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        TextView mTextView;
        TextView mLevelTextView;
        TextView mLikeNumberTextView;

        /**
         * Looks up the four text views once per holder, so binding only sets text.
         */
        SearchViewHolder(View view) {
            super(view);
            this.mTitleTextView = view.findViewById(R.id.search_node_title_text);
            this.mTextView = view.findViewById(R.id.search_node_text);
            this.mLevelTextView = view.findViewById(R.id.level_text);
            this.mLikeNumberTextView = view.findViewById(R.id.like_number_text);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * notifyDataSetChanged rebinds every row, so no positions or item ids are needed for the
     * update.
     */
    public void setItems(List<SearchContent> dataset) {
        this.mDataset = dataset;
        this.notifyDataSetChanged();
    }
}
