/*
 * Binds the activity_hot_rank layout to an object that exposes four child views as public fields:
 * an image view, an image button, an inner ConstraintLayout and a RecyclerView. The root layout
 * stays private. The static id table gives each of the four views a slot from 1 to 4, and the
 * constructor copies each slot into its field after mapBindings fills the array. inflate and bind
 * both lead to that constructor. The binding has no variables, so the dirty flag only records
 * whether a rebind is pending until executeBindings clears it.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renletec.android.pizaiyang.R;

public class ActivityHotRankBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot numbers here must match the indices read in the constructor, and the array size
        // passed to mapBindings must exceed the largest of them, 4.
        viewsWithIds.put(R.id.imageView, 1);
        viewsWithIds.put(R.id.content_finish_touch_button, 2);
        viewsWithIds.put(R.id.hot_rank_layout, 3);
        viewsWithIds.put(R.id.search_recyclerview, 4);
    }
    // views
    @NonNull
    public final android.widget.ImageButton contentFinishTouchButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout hotRankLayout;
    @NonNull
    public final android.widget.ImageView imageView;
    @NonNull
    private final android.support.constraint.ConstraintLayout rootView;
    @NonNull
    public final android.support.v7.widget.RecyclerView searchRecyclerview;

    public ActivityHotRankBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Size 5 covers slot 0 for the root plus slots 1 to 4 from the id table.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.contentFinishTouchButton = (android.widget.ImageButton) bindings[2];
        this.hotRankLayout = (android.support.constraint.ConstraintLayout) bindings[3];
        this.imageView = (android.widget.ImageView) bindings[1];
        this.rootView = (android.support.constraint.ConstraintLayout) bindings[0];
        // Drops the layout tag that bind checked, on the root, which sits at slot 0.
        this.rootView.setTag(null);
        this.searchRecyclerview = (android.support.v7.widget.RecyclerView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running it here, so
        // hasPendingBindings stays true until that runs.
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
            // Zeroing under the lock makes hasPendingBindings return false afterward; the layout
            // has no expressions, so no view is touched.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityHotRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Goes through DataBindingUtil, which attaches the inflated views to root when attachToRoot is
     * true, and casts its result to this class.
     */
    @NonNull
    public static ActivityHotRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityHotRankBinding) DataBindingUtil.inflate(inflater, R.layout.activity_hot_rank, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityHotRankBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityHotRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the XML layout parameters of the root are not resolved
        // against a container, then checks the tag in bind.
        return bind(inflater.inflate(R.layout.activity_hot_rank, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityHotRankBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityHotRankBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_hot_rank_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityHotRankBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
