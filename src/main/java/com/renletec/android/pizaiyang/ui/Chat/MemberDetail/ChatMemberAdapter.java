/*
 * Shows a group chat's members as a grid of avatar cells, followed by an add-members cell and, for
 * the group owner, a remove-members cell. The adapter gets the member list and a precomputed cell
 * count from its activity through the constructor or setItems. It decides what each position shows
 * only by comparing the position with totalCount, so the count and the list must agree. Taps on
 * cells go back to the activity through Callback, except the two mode toggles. The remove-mode
 * toggle lives in isShowDeleteButton, and the count is updated locally as members are removed.
 */
package com.renletec.android.pizaiyang.ui.Chat.MemberDetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.InviteChatFriend.InviteChatUser;
import com.renletec.android.pizaiyang.util.HttpImageLoader;

import java.util.List;

public class ChatMemberAdapter extends RecyclerView.Adapter<ChatMemberAdapter.MemBerViewHolder> {

    /**
     * The same list object the activity fills, so removing a member here also removes it from the
     * activity's list.
     */
    private List<InviteChatUser> datas;
    private LayoutInflater mInflater;
    /**
     * Implemented by the hosting activity; the adapter calls it for profile taps, member removal
     * and the add-members cell.
     */
    public interface Callback {
        void deleteFriend(InviteChatUser friend);

        void inviteFriends();

        void goToUserProfile(InviteChatUser friend);
    }

    /**
     * Holds one grid cell; the cell's listeners are set per bind in fillItemData, not in this
     * class.
     */
    public class MemBerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userImageView;
        TextView username;
        ImageView deleteImageButton;

        MemBerViewHolder(View itemView) {
            super(itemView);
            userImageView = itemView.findViewById(R.id.user_img);
            username = itemView.findViewById(R.id.user_name);
            deleteImageButton = itemView.findViewById(R.id.delete_member);
        }

        @Override
        public void onClick(View itemView) {
        }

    }

    private Context context;
    private Callback mCallBack;
    /**
     * Remove mode: set to true by the remove cell and to false by the add cell; while true,
     * members other than the owner show a delete badge.
     */
    private Boolean isShowDeleteButton = false;
    /**
     * Number of cells reported to the RecyclerView; for an owner with two or more members it is
     * members plus 2, otherwise members plus 1.
     */
    private int totalCount = 0;
    private Boolean isAdministrator;
    /**
     * Comes from the constructor's userId argument; a member whose userId matches it never gets a
     * delete badge.
     */
    private String administratorId;

    /**
     * A totalCount of 0 shows an empty grid until setItems supplies real data.
     */
    ChatMemberAdapter(Context context, List<InviteChatUser> datas, Boolean isAdministrator, int totalCount, Callback mCallBack, String userId) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.totalCount = totalCount;
        this.datas = datas;
        this.mCallBack = mCallBack;
        this.isAdministrator = isAdministrator;
        this.administratorId = userId;
    }

    @Override
    @NonNull
    public ChatMemberAdapter.MemBerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_memeber, parent, false);
        return new ChatMemberAdapter.MemBerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMemberAdapter.MemBerViewHolder holder, int position) {

        // Trailing cells are placed by position relative to totalCount; for example, an owner with
        // 3 members has totalCount 5, so positions 0 to 2 are members, 3 is add and 4 is remove.
        // If the owner's list is empty, nothing is bound.
        if (this.isAdministrator) {
                // An owner alone in the group gets only an add cell (totalCount 2), with no remove
                // cell.
                if (datas.size() == 1) {
                    //群主身份，且只有群主本人
                    if (position == 0) {
                        fillItemData(0, datas.get(position), holder);
                    } else {
                        fillItemData(1, null, holder);
                    }

                } else if (datas.size() >= 2) {
                    //群主身份
                    if (position == totalCount - 1) {
                        fillItemData(2, null, holder);
                    } else if (position == totalCount - 2) {
                        fillItemData(1, null, holder);
                    } else {
                        fillItemData(0, datas.get(position), holder);
                    }
                }

        } else {
            //本人，且非群主
            if (position == totalCount - 1) {
                // A non-owner always gets exactly one trailing add cell and never a remove cell.
                fillItemData(1, null, holder);
            } else {
                fillItemData(0, datas.get(position), holder);
            }
        }
    }

    /**
     *
     * 0 : 群成员
     * 1 : 新增用户 按钮
     * 2 : 删除用户 按钮
     */
    private void fillItemData(int type, InviteChatUser friend, MemBerViewHolder holder) {

        if (type == 0) {
            // Tags store the member's list index so the click listeners below can look the member
            // up when tapped instead of keeping a reference.
            holder.userImageView.setTag(datas.indexOf(friend));
            holder.deleteImageButton.setTag(datas.indexOf(friend));
            holder.username.setText(friend.userName);
            HttpImageLoader loader = new HttpImageLoader();
            loader.loadUrlImg(context, friend.imgUrl, holder.userImageView);
            // The owner's own cell stays without a badge even in remove mode, so the owner cannot
            // remove themselves here.
            if (isShowDeleteButton) {
                if (administratorId.equals(friend.userId)) {
                    holder.deleteImageButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.deleteImageButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteImageButton.setVisibility(View.INVISIBLE);
            }
        } else if (type == 1) {
            // Recycled views may still hold a member's name or badge, so the action cells clear
            // both before showing their icon.
            holder.username.setText("");
            holder.deleteImageButton.setVisibility(View.INVISIBLE);
            holder.userImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_add_members));
        } else {
            holder.username.setText("");
            holder.deleteImageButton.setVisibility(View.INVISIBLE);
            holder.userImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_members_of_the_cut));
        }

        if (type == 0) {

            // Listeners are replaced on every bind, so a recycled cell never keeps the action of
            // the cell type it showed before.
            holder.userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteChatUser friend = datas.get((int) v.getTag());
                    mCallBack.goToUserProfile(friend);
                }
            });

            holder.deleteImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteChatUser friend = datas.get((int) v.getTag());
                    mCallBack.deleteFriend(friend);
                    // Keeps totalCount in line with the activity's formula. For an owner going
                    // from 2 members (4 cells) to 1 member (2 cells), the remove cell also
                    // disappears, so 2 is subtracted; otherwise 1 is subtracted, for example 5
                    // cells becomes 4.
                    if (datas.size() == 2) {
                        totalCount = totalCount - 2;
                    } else {
                        totalCount = totalCount - 1;
                    }
                    // Removal happens locally right away, after the callback has been asked to
                    // delete the member from the room.
                    datas.remove(friend);
                    notifyDataSetChanged();
                }
            });
        } else if (type == 1) {
            holder.userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving remove mode before opening the invite screen means the badges are
                    // hidden when the user comes back.
                    isShowDeleteButton = false;
                    notifyDataSetChanged();
                    mCallBack.inviteFriends();
                }
            });
        } else {
            holder.userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowDeleteButton = true;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Driven by totalCount instead of datas.size(), because the count includes the trailing
        // action cells.
        return totalCount;
    }

    /**
     * Callers must pass a totalCount that fits the list and role, as refreshRecycleView computes
     * it.
     */
    public void setItems(List<InviteChatUser> infos, int totalCount, Boolean isAdministrator) {
        this.totalCount = totalCount;
        this.datas = infos;
        this.isAdministrator = isAdministrator;
        notifyDataSetChanged();
    }

}
