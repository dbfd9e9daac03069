/*
 * Binds the chat member detail layout by mapping its root ConstraintLayout and seven views with
 * ids into typed fields: a navigation row with back button and title, member and group detail
 * sections, the member list and a quit-room text. No binding variables or observable fields exist,
 * so the binding pass only clears a dirty flag. The static inflate and bind overloads all lead to
 * the constructor, and bind rejects any view without this layout's tag.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

public class ActivityChatMemberDetailBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Ids are inserted in the order of their slots 1 to 7; slot 0 belongs to the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navigation, 1);
        sViewsWithIds.put(R.id.go_back, 2);
        sViewsWithIds.put(R.id.chat_title, 3);
        sViewsWithIds.put(R.id.member_detail, 4);
        sViewsWithIds.put(R.id.group_detail, 5);
        sViewsWithIds.put(R.id.chat_member_recyclerview, 6);
        sViewsWithIds.put(R.id.quit_room, 7);
    }

    @NonNull
    public final RecyclerView chatMemberRecyclerview;
    @NonNull
    public final TextView chatTitle;
    @NonNull
    public final ImageView goBack;
    @NonNull
    public final TextView groupDetail;
    /**
     * The root view, declared private, so callers reach it only through the inherited getRoot.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final LinearLayout memberDetail;
    @NonNull
    public final LinearLayout navigation;
    @NonNull
    public final TextView quitRoom;
    /**
     * Uses bit 0x1 only; non-zero marks a pending rebind, and the field is read and written inside
     * synchronized blocks.
     */
    private long mDirtyFlags;

    public ActivityChatMemberDetailBinding(@NonNull DataBindingComponent bindingComponent,
                                           @NonNull View root) {
        super(bindingComponent, root, 0);
        // Starts with all bits set before invalidateAll reduces it to 0x1.
        this.mDirtyFlags = -1L;
        // The 8 slots are the root plus seven views with ids; the casts below depend on the view
        // types in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.chatMemberRecyclerview = (RecyclerView) bindings[6];
        this.chatTitle = (TextView) bindings[3];
        this.goBack = (ImageView) bindings[2];
        this.groupDetail = (TextView) bindings[5];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Removing the layout tag means that passing this root to bind again raises the tag
        // exception.
        this.rootLayout.setTag(null);
        this.memberDetail = (LinearLayout) bindings[4];
        this.navigation = (LinearLayout) bindings[1];
        this.quitRoom = (TextView) bindings[7];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single flag stands for "everything"; there are no per-variable bits to set.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the -1 set during construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id and returns true, while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen together under the lock; the snapshot is not used further
            // because there are no expressions to evaluate.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityChatMemberDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityChatMemberDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_chat_member_detail, optionally attaching it to root.
        return (ActivityChatMemberDetailBinding)DataBindingUtil.<ActivityChatMemberDetailBinding>inflate(inflater, R.layout.activity_chat_member_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityChatMemberDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityChatMemberDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so layout parameters from a container are not applied, then
        // checks the tag in bind.
        return bind(inflater.inflate(R.layout.activity_chat_member_detail, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityChatMemberDetailBinding bind(@NonNull View view) {
        // Supplies the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityChatMemberDetailBinding bind(@NonNull View view,
                                                       @Nullable DataBindingComponent bindingComponent) {
        // Throws when the view tag is not "layout/activity_chat_member_detail_0"; for example, a
        // view from another layout reports its own tag in the message.
        if (!"layout/activity_chat_member_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityChatMemberDetailBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

}
