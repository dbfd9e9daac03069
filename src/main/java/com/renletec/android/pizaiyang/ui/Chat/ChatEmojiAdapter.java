/*
 * Shows a grid or list of emoji images whose drawable resource names come from a string list, and
 * reports taps to an optional listener. onBindViewHolder looks up each name as a drawable in the
 * app package at bind time. Every ViewHolder registers itself as its row's click listener and
 * forwards the adapter position to the listener registered through setClickListener.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renletec.android.pizaiyang.R;

import java.util.List;

public class ChatEmojiAdapter extends RecyclerView.Adapter<ChatEmojiAdapter.ViewHolder>{
    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    public ChatEmojiAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_emoji,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getIdentifier resolves the name against the app's own drawable resources; a name with no
        // matching drawable gives 0, and getDrawable throws for that id.
        int resourceId = context.getResources().getIdentifier(mData.get(position), "drawable", context.getPackageName());
        Drawable imgRes = context.getResources().getDrawable(resourceId);
        holder.emojiItem.setImageDrawable(imgRes);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the resource name at a position, for example the one passed to onItemClick.
     */
    String getItem(int id) {
        return mData.get(id);
    }

    /**
     * An inner (non-static) class, so onClick can read the adapter's current mClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView emojiItem;
            ViewHolder(View itemView) {
                super(itemView);
                emojiItem = itemView.findViewById(R.id.emoji_item);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setClickListener can be called before or
                // after rows are created; with none set, taps do nothing.
                if (mClickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the adapter's data is being
                    // updated.
                    mClickListener.onItemClick(v, getAdapterPosition());
                }
            }
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


}
