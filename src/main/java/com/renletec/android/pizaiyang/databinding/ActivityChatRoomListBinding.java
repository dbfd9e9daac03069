/*
 * Binds the activity_chat_room_list layout and exposes its title TextView and room RecyclerView as
 * fields. The static sViewsWithIds table maps each view id to a slot in the array that mapBindings
 * returns, and the constructor casts those slots into the fields. The root LinearLayout sits at
 * slot 0. After mapping, invalidateAll sets the dirty bit and requests a rebind, which
 * executeBindings answers by clearing the flags.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

/**
 * Binding for activity_chat_room_list; no variables, only views.
 */
public class ActivityChatRoomListBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view id to array slot: chat_title goes to slot 1 and chat_room_list_recyclerview to
        // slot 2, matching the casts in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_title, 1);
        sViewsWithIds.put(R.id.chat_room_list_recyclerview, 2);
    }

    @NonNull
    public final RecyclerView chatRoomListRecyclerview;
    @NonNull
    public final TextView chatTitle;
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags;

    public ActivityChatRoomListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Length 3 is the root plus the two registered views, one more than the highest slot, 2,
        // read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.chatRoomListRecyclerview = (RecyclerView) bindings[2];
        this.chatTitle = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores nothing and returns true for any variable id and value, including null.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

}
