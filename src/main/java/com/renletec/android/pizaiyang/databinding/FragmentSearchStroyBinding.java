/*
 * Binds the fragment_search_stroy layout, whose sole mapped view is the LinearLayout root. The
 * constructor fills a one-slot array from mapBindings, tags the root with this binding and calls
 * invalidateAll. That call flags a pending rebind and asks the base class to schedule it.
 * executeBindings answers by clearing mDirtyFlags; with no variables or observed fields, nothing
 * else changes on the views.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Binding for fragment_search_stroy; no variables and no views beyond the root.
 */
public class FragmentSearchStroyBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Null because, apart from the root, there are no views with ids, so mapBindings is asked
        // for one slot.
        sViewsWithIds = null;
    }

    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags;

    public FragmentSearchStroyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Called last so the scheduled rebind only runs once the root field and tag are set.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id without storing the value.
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
