/*
 * Binds a list of post models to rows that show upvotes, a day-only date, spannable title and
 * content, and a level label, and passes row taps and editor-button taps to the owning Callback.
 * Each clickable view carries its adapter position as its tag, so the callback can look the item
 * up by that index in the same list it handed over. The isMyself flag is given at construction; it
 * wires the editor button when true and hides it when false.
 */
package com.renletec.android.pizaiyang.ui.Profile.AuthorPost;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.DateUtils;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel.PostAuthorListModel;

import java.util.List;

public class AuthorPostAdapter extends RecyclerView.Adapter<AuthorPostAdapter.AuthorPostViewHolder> {

    private List<PostAuthorListModel> mDataset;
    private Callback mCallback;

    private Boolean isMyself;

    /**
     * itemClick receives the whole row view and click receives the editor button; both views hold
     * the bound position as an Integer tag.
     */
    public interface Callback {
        public void itemClick(View view);
        public void click(View view);
    }

    static class AuthorPostViewHolder extends RecyclerView.ViewHolder {

        TextView upvotes, date, title, content, level, editorButton;

        AuthorPostViewHolder(View view) {
            super(view);
            upvotes = view.findViewById(R.id.content_upvotes);
            date = view.findViewById(R.id.content_date);
            title = view.findViewById(R.id.content_title);
            content = view.findViewById(R.id.content_text);
            level = view.findViewById(R.id.content_level);
            editorButton = view.findViewById(R.id.content_editor);
        }
    }

    /**
     * isMyself is unboxed on every bind, so it must not be null.
     */
    AuthorPostAdapter(List<PostAuthorListModel> dataset, Callback call, Boolean isMyself) {
        mDataset = dataset;
        mCallback = call;
        this.isMyself = isMyself;
    }

    @NonNull
    @Override
    public AuthorPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_author_post, parent, false);
        return new AuthorPostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AuthorPostViewHolder holder, int position) {
        PostAuthorListModel item = mDataset.get(position);

        holder.upvotes.setText(item.upvotes);
        // item.date must be a decimal string that parses as a long, or Long.valueOf throws
        // NumberFormatException.
        holder.date.setText(DateUtils.ms2DateOnlyDay(Long.valueOf(item.date)));
        holder.title.setText(ChatUtil.shareInstance().getFollowSpannableString(item.title));
        holder.content.setText(ChatUtil.shareInstance().getNormalSpannableString(item.content));
        // The level is shown with a fixed suffix appended.
        holder.level.setText(item.level + "楼");

        // Set onClickListener, remember holder
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.itemClick(v);
            }
        });

        if(isMyself) {
            holder.editorButton.setTag(position);
            holder.editorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
        }
        else {
            holder.editorButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mDataset != null ? mDataset.size() : 0;
    }

    /**
     * Only swaps the reference; the caller must call a notify method afterwards for the rows to
     * redraw, as the fragment does.
     */
    public void setItems(List<PostAuthorListModel> dataset) {
        mDataset = dataset;
    }
}
