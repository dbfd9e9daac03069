/*
 * Binds the at-people layout by mapping its root ConstraintLayout and three views with ids (search
 * field, finish text and results list) into typed fields. The layout declares no binding
 * variables, so setVariable and onFieldChange change nothing and executeBindings only clears the
 * dirty flag. Every static inflate and bind overload ends in the constructor, which accepts only a
 * view carrying this layout's tag.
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
import android.widget.EditText;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

public class ActivityAtPeopleBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each view id maps to its slot in the array returned by mapBindings; slot 0 is reserved
        // for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.search_user, 1);
        sViewsWithIds.put(R.id.finish_activity, 2);
        sViewsWithIds.put(R.id.search_recyclerview, 3);
    }

    @NonNull
    public final TextView finishActivity;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final RecyclerView searchRecyclerview;
    @NonNull
    public final EditText searchUser;
    /**
     * Bit 0 (0x1) is the only flag in use; any non-zero value means a rebind is pending, and
     * access is guarded by this object's lock.
     */
    private long mDirtyFlags;

    public ActivityAtPeopleBinding(@NonNull DataBindingComponent bindingComponent,
                                           @NonNull View root) {
        super(bindingComponent, root, 0);
        // Set to -1 first, which marks all bits, and invalidateAll below narrows it to 0x1.
        this.mDirtyFlags = -1L;
        // The 4 slots are the root plus three views with ids; changing the id list means updating
        // this count and the indices below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.finishActivity = (TextView) bindings[2];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's layout tag, so passing the same view to bind again fails the tag
        // check.
        this.rootLayout.setTag(null);
        this.searchRecyclerview = (RecyclerView) bindings[3];
        this.searchUser = (EditText) bindings[1];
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
            // Read under the lock because invalidateAll and executeBindings write the field from
            // within their own synchronized blocks.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for every variable id, even though nothing is stored.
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
            // Taking the flags and resetting them to 0 in one locked step makes hasPendingBindings
            // report false once a pass has started.
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityAtPeopleBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAtPeopleBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_at_people into the optional parent and builds this
        // binding from the result.
        return (ActivityAtPeopleBinding)DataBindingUtil.<ActivityAtPeopleBinding>inflate(inflater, R.layout.activity_at_people, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAtPeopleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAtPeopleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.activity_at_people, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityAtPeopleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAtPeopleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view not inflated from this layout throws; for example, an untagged view gives the
        // message ending in "view:null".
        if (!"layout/activity_at_people_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAtPeopleBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

}
