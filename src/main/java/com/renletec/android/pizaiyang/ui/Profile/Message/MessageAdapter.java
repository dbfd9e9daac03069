/*
 * Adapts the message list to a RecyclerView, placing header views before the messages and picking
 * one of four row layouts from each message's type string. Positions are offset by the header
 * count: getItemViewType and onBindViewHolder subtract it, and each row's tag holds the resulting
 * data index, which is negative for headers. Clicks go to Callback, except the AI match name link,
 * which opens a profile directly. The list is held by reference and swapped by setItems without
 * notifying, so callers must notify afterwards.
 */
package com.renletec.android.pizaiyang.ui.Profile.Message;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.ChatUtil;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordinals serve as view types: FOLLOW is 0, NEW_SENTENCE 2, SPEND 5 and AI_MATCH 6;
     * getItemViewType never returns AT, LIKE or FOLLOW_STORY, so those messages use the
     * NEW_SENTENCE layout.
     */
    enum ITEM_TYPE {
        FOLLOW,
        AT,
        NEW_SENTENCE,
        LIKE,
        FOLLOW_STORY,
        SPEND,
        AI_MATCH,
    }

    private List<Message> mDataset;
    private Callback mCallback;
    private Context mContext;

    /**
     * Static and raised once per added header, so header view types start at 10000000, far above
     * the enum ordinals, and no two headers share a key across adapter instances.
     */
    private static int BASE_ITEM_TYPE_HEADER = 10000000;
    /**
     * Maps each header's view type to its view; keys only grow, so SparseArray's sorted keyAt
     * order matches the order headers were added.
     */
    private SparseArray<View> mHeaderViews;

    MessageAdapter(List<Message> messages, Callback callback, Context context) {
        this.mDataset = messages;
        this.mCallback = callback;
        this.mContext = context;
        mHeaderViews = new SparseArray<>();
    }

    @Override
    public int getItemCount() {
        // Messages plus headers; for example, 5 messages with one header give 6 rows.
        return mDataset.size() + mHeaderViews.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.FOLLOW.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_follow, parent, false);
            return new MessageFollowViewHolder(view);
        } else if (isHeaderViewType(viewType)) {
            // Header rows reuse the view stored in addHeaderView instead of inflating a new one.
            View headerView = mHeaderViews.get(viewType);
            return new MessageReadAllViewHolder(headerView);
        } else if (viewType == ITEM_TYPE.SPEND.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_spend, parent, false);
            return new MessageSpendViewHolder(view);
        } else if (viewType == ITEM_TYPE.AI_MATCH.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_ai_match, parent, false);
            return new MessageAIMatchViewHolder(view);
        }  else {
            // NEW_SENTENCE and any unmatched type use the general message layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new MessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With one header, position 0 gives -1 (the header) and position 3 gives data index 2.
        final int pos = position - mHeaderViews.size();
        // The tag is read back by the fragment's itemClick to find the tapped message.
        holder.itemView.setTag(pos);
        if (holder instanceof MessageViewHolder) {
            Message message = mDataset.get(pos);

            MessageViewHolder normalHolder = (MessageViewHolder) holder;
            normalHolder.mTextViewUsername.setText(message.username);
            normalHolder.mTextViewTitle.setText(ChatUtil.shareInstance().getFollowSpannableString(message.title));
            normalHolder.mTextViewLevel.setText(message.level + "楼:");
            normalHolder.mTextViewText.setText(ChatUtil.shareInstance().getNormalSpannableString(message.message));
            // An empty upvotes string is shown as "0".
            String upvotes = !"".equals(message.upvotes) ? message.upvotes : "0";
            normalHolder.mTextViewUpvote.setText(upvotes);
            normalHolder.mTextViewLevelText.setText(ChatUtil.shareInstance().getNormalSpannableString(message.text));

            // The marker is set or cleared in both branches because recycled holders keep text
            // from their previous row.
            if (!message.isRead) {
                normalHolder.mTextViewNotify.setText("❤️");
            } else {
                normalHolder.mTextViewNotify.setText("");
            }
        } else if (holder instanceof MessageReadAllViewHolder) {
            // the header view has nothing to bind
        } else if (holder instanceof MessageSpendViewHolder) {
            Message message = mDataset.get(pos);

            MessageSpendViewHolder messageSpendViewHolder = (MessageSpendViewHolder) holder;
            messageSpendViewHolder.mSpendText.setText(message.message);
            if (message.isRead) {
                messageSpendViewHolder.mReadStatus.setText("");
            } else {
                messageSpendViewHolder.mReadStatus.setText("❤️");
            }
        } else if (holder instanceof MessageAIMatchViewHolder) {
            Message message = mDataset.get(pos);

            final MessageAIMatchViewHolder messageAIMatchViewHolder = (MessageAIMatchViewHolder) holder;
            // Giving the name and level views their own tags lets their listeners find the row's
            // message when the tapped view is one of them rather than itemView.
            messageAIMatchViewHolder.nameText.setTag(Integer.valueOf(pos));
            messageAIMatchViewHolder.levelText.setTag(Integer.valueOf(pos));
            messageAIMatchViewHolder.nameText.setText(message.username);
            messageAIMatchViewHolder.levelText.setText("在" + message.level + "楼");

            ChatUtil.shareInstance().parseImage(messageAIMatchViewHolder.contentText, message.text);
            ChatUtil.shareInstance().parseImage(messageAIMatchViewHolder.msgText, message.message);

            if (message.isRead) {
                messageAIMatchViewHolder.mReadStatus.setText("");
            } else {
                messageAIMatchViewHolder.mReadStatus.setText("❤️");
            }

            messageAIMatchViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name link opens the profile of message.userId from the adapter's
                    // context, bypassing Callback.
                    Message message = mDataset.get((Integer) v.getTag());
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra(mContext.getString(R.string.login_userId), message.userId);
                    mContext.startActivity(intent);
                }
            });

            messageAIMatchViewHolder.levelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the level view, whose tag is pos, so the fragment opens the story at
                    // that message's level.
                    mCallback.presentToStoryAndNodeActivity(v);
                }
            });
        } else {
            // Only MessageFollowViewHolder can reach this branch, given the holder types created
            // above.
            Message message = mDataset.get(pos);
            MessageFollowViewHolder messageFollowViewHolder = (MessageFollowViewHolder)holder;
            messageFollowViewHolder.mTextViewText.setText(message.username + message.message);
            if (message.isRead) {
                messageFollowViewHolder.mReadStatus.setText("");
            } else {
                messageFollowViewHolder.mReadStatus.setText("❤️");
            }
        }
        // Every row gets the listener, including the header, so a header tap reaches itemClick
        // with tag -1.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.itemClick(v);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header position returns that header's key, for example 10000000 for the first
            // header added.
            return mHeaderViews.keyAt(position);
        }
        position -= mHeaderViews.size();

        Message message = mDataset.get(position);

        if (message.type.equals("FOLLOW")) {
            return ITEM_TYPE.FOLLOW.ordinal();
        } else if (message.type.equals("SPEND")) {
            return ITEM_TYPE.SPEND.ordinal();
        } else if (message.type.equals("AI_MATCH")) {
            return ITEM_TYPE.AI_MATCH.ordinal();
        } else {
            return ITEM_TYPE.NEW_SENTENCE.ordinal();
        }
    }

    public void setItems(List<Message> messages) {
        // Only swaps the reference; the caller must call a notify method to redraw.
        this.mDataset = messages;
    }

    public void addHeaderView(View view) {
        // Adding a view that is already a header is ignored, though notifyDataSetChanged still
        // runs.
        if (mHeaderViews.indexOfValue(view) < 0) {
            mHeaderViews.put(BASE_ITEM_TYPE_HEADER++, view);
        }
        notifyDataSetChanged();
    }

    private boolean isHeaderViewType(int viewType) {
        return mHeaderViews.indexOfKey(viewType) >= 0;
    }

    private boolean isHeaderPosition(int position) {
        // Headers occupy the first positions, one per entry in mHeaderViews.
        return position < mHeaderViews.size();
    }

    /**
     * Implemented by the fragment; every view passed in carries a data index in its tag, or -1 for
     * the header row.
     */
    public interface Callback {
        void presentToStoryAndNodeActivity(View view);
        void itemClick(View view);
        void click(View view);
    }

    /**
     * Holder for the general layout, used for NEW_SENTENCE and every type without its own layout.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewUsername;
        TextView mTextViewTitle;
        TextView mTextViewLevel;
        TextView mTextViewText;
        TextView mTextViewUpvote;
        TextView mTextViewNotify;
        TextView mTextViewLevelText;

        MessageViewHolder(View view) {
            super(view);
            mTextViewUsername = view.findViewById(R.id.profile_message_username);
            mTextViewTitle = view.findViewById(R.id.profile_message_title);
            mTextViewLevel = view.findViewById(R.id.profile_message_level);
            mTextViewText = view.findViewById(R.id.profile_message_text);
            mTextViewUpvote = view.findViewById(R.id.profile_message_upvote);
            mTextViewNotify = view.findViewById(R.id.profile_message_notice);
            mTextViewLevelText = view.findViewById(R.id.profile_message_level_message);
        }
    }

    static class MessageFollowViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewText;
        TextView mReadStatus;

        MessageFollowViewHolder(View view) {
            super(view);
            mTextViewText = view.findViewById(R.id.profile_message_text);
            mReadStatus = view.findViewById(R.id.profile_message_notice);
        }
    }

    static class MessageReadAllViewHolder extends RecyclerView.ViewHolder {
        public MessageReadAllViewHolder(View view) {
            super(view);
        }
    }

    static class MessageSpendViewHolder extends RecyclerView.ViewHolder {

        TextView mSpendText;
        TextView mReadStatus;

        MessageSpendViewHolder(View view) {
            super(view);
            mSpendText = view.findViewById(R.id.spend_text);
            mReadStatus = view.findViewById(R.id.read_status);
        }
    }

    static class MessageAIMatchViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView contentText;
        TextView levelText;
        TextView mReadStatus;
        TextView msgText;

        MessageAIMatchViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.name_text);
            contentText = view.findViewById(R.id.content_text);
            levelText = view.findViewById(R.id.level_text);
            mReadStatus = view.findViewById(R.id.read_status);
            msgText = view.findViewById(R.id.message_text);
        }
    }
}
