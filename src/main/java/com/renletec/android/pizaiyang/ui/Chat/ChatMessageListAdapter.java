/*
 * Binds a list of chat messages to rows, choosing one of two layouts per row by comparing each
 * message's user id with the signed-in id. That id is read once from shared preferences when the
 * adapter is built. The list is held by reference, so changes to it reach the screen only when the
 * owner notifies the adapter.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage;
import com.renletec.android.pizaiyang.util.HttpImageLoader;

import java.util.List;

/**
 * Messages of one room: the signed-in user's own messages on the right, everyone else's on the
 * left, each with avatar, name and text. The text is set through CallBack so emoji tokens show as
 * images; a tap on an avatar asks the activity to open that user's profile.
 */
public class ChatMessageListAdapter extends RecyclerView.Adapter<ChatMessageListAdapter.MessageViewHolder> {

    /**
     * Every bind calls setMessageText, and every avatar tap calls gotoProfileActivity, so the
     * adapter needs a non-null CallBack from the start.
     */
    public interface CallBack {
        void setMessageText(TextView textView, String content);

        void gotoProfileActivity(int messagePosition);
    }

    private static final int TYPE_RECEIVED = 0;
    private static final int TYPE_SENT = 1;

    private Context context;
    private List<ChatMessage> items;
    private CallBack mCallBack;
    private LayoutInflater mInflater;
    private String loginUserId;

    public ChatMessageListAdapter(Context context, List<ChatMessage> items, CallBack callBack) {
        this.context = context;
        this.items = items;
        this.mCallBack = callBack;
        this.mInflater = LayoutInflater.from(context);
        // Read once here. When no id is stored, the user_not_exist string resource is used as the
        // default, and then every message is drawn as received unless its user id equals that
        // string.
        this.loginUserId = context.getSharedPreferences(context.getString(R.string.login_shared_preference), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.login_userId), context.getString(R.string.user_not_exist));
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView userImg;
        TextView userName;
        TextView messageText;

        MessageViewHolder(View itemView) {
            super(itemView);
            userImg = itemView.findViewById(R.id.user_img);
            userName = itemView.findViewById(R.id.user_name);
            messageText = itemView.findViewById(R.id.message_text);
            // The listener is set once per holder but reads the position at tap time, so a
            // recycled row reports its current position. During a pending layout change that
            // position can be RecyclerView.NO_POSITION, which is -1.
            userImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.gotoProfileActivity(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because equals is called on loginUserId, a message whose user id is null is drawn as
        // received rather than throwing.
        return loginUserId.equals(items.get(position).getUserId()) ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    @NonNull
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type decides the layout, so RecyclerView never hands a sent-layout holder to a
        // received row or the reverse.
        int layout = viewType == TYPE_SENT ? R.layout.item_chat_message_sent : R.layout.item_chat_message_received;
        return new MessageViewHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ChatMessage message = items.get(position);
        // Each bind starts a fresh image load into the recycled avatar view.
        new HttpImageLoader().loadUrlImg(context, message.getImgUrl(), holder.userImg);
        holder.userName.setText(message.getUsername());
        mCallBack.setMessageText(holder.messageText, message.getMessage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the same list the adapter draws from, not a copy.
     */
    public List<ChatMessage> getItems() {
        return items;
    }

    /**
     * Only swaps the list; the caller has already dispatched the diff.
     */
    public void setItems(List<ChatMessage> items) {
        this.items = items;
    }
}
