/*
 * Binds a list of Subscription objects, one room per row, all using one shared row layout. Each
 * holder routes both row taps and icon taps through a single onClick, which tells them apart by
 * the view tapped. Taps are dropped while no listener is set. The room type decides whether the
 * icon comes from the thumbnail URL or from the activity's callback.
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
import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.util.HttpImageLoader;

import java.util.List;

/**
 * One row per chat room: icon, name, last message and unread count. Names and messages are set
 * through CallBack so the activity can turn emoji tokens into images; taps go to
 * OnItemClickListener with the row position.
 */
public class ChatRoomListAdapter extends RecyclerView.Adapter<ChatRoomListAdapter.RoomViewHolder> {

    /**
     * Both methods receive the adapter position read at the moment of the tap, which can be
     * RecyclerView.NO_POSITION during a pending layout change.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onRoomIconClick(View view, int position);
    }

    /**
     * Every bind calls setRoomNameText and setMessageText, and also showRoomIcon for rooms that
     * are not stories, so the adapter needs a non-null CallBack from the start.
     */
    public interface CallBack {
        void showRoomIcon(ImageView imageView, Subscription sub);

        void setMessageText(TextView tv, String str);

        void setRoomNameText(TextView tv, String str);
    }

    private Context context;
    private List<Subscription> items;
    private CallBack mCallBack;
    /**
     * Stays null until setOnItemClickListener is called; onClick checks for that.
     */
    private OnItemClickListener mClickListener;
    private LayoutInflater mInflater;

    public ChatRoomListAdapter(Context context, List<Subscription> items, CallBack callBack) {
        this.context = context;
        this.items = items;
        this.mCallBack = callBack;
        this.mInflater = LayoutInflater.from(context);
    }

    public class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView roomIcon;
        TextView roomName;
        TextView roomMessage;
        TextView roomUnread;

        RoomViewHolder(View itemView) {
            super(itemView);
            roomIcon = itemView.findViewById(R.id.room_icon);
            roomName = itemView.findViewById(R.id.room_name);
            roomMessage = itemView.findViewById(R.id.room_message);
            roomUnread = itemView.findViewById(R.id.room_unread);
            // The holder listens on both the row and the icon. Because the icon has its own
            // listener, a tap on it reaches only onRoomIconClick, not onItemClick.
            itemView.setOnClickListener(this);
            roomIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive before a listener is set are ignored.
            if (mClickListener == null) {
                return;
            }
            if (v == roomIcon) {
                mClickListener.onRoomIconClick(v, getAdapterPosition());
            } else {
                mClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    @NonNull
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so any holder can show any room.
        View view = mInflater.inflate(R.layout.item_chat_room, parent, false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        Subscription sub = items.get(position);
        // A story room's id holds no user id, so it shows its own thumbnail; other rooms show the
        // other member's avatar through the activity.
        if (context.getString(R.string.story).equals(sub.getType())) {
            new HttpImageLoader().loadUrlImg(context, sub.getRoomThumbnailImageUrl(), holder.roomIcon);
        } else {
            mCallBack.showRoomIcon(holder.roomIcon, sub);
        }
        mCallBack.setRoomNameText(holder.roomName, sub.getName());
        mCallBack.setMessageText(holder.roomMessage, sub.getLastChatMessageText());
        // A count above zero is shown as text, so 3 shows as "3". Zero or below hides the badge
        // with INVISIBLE, which keeps its space so the row does not reflow. Both branches set the
        // visibility because holders are recycled; without that, a room with no unread messages
        // would keep the badge of the room the holder showed before.
        if (sub.getUnread() > 0) {
            holder.roomUnread.setText(String.valueOf(sub.getUnread()));
            holder.roomUnread.setVisibility(View.VISIBLE);
        } else {
            holder.roomUnread.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the same list the adapter draws from, not a copy.
     */
    public List<Subscription> getItems() {
        return items;
    }

    /**
     * Only swaps the list; the caller has already dispatched the diff.
     */
    public void setItems(List<Subscription> items) {
        this.items = items;
    }

    /**
     * Can be set or replaced at any time. Holders read the field on each tap, so rows already on
     * screen use the new listener straight away.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }
}
