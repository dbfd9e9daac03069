/*
 * Binds the activity_invite_chat_friend layout to an object whose public fields hold the root
 * ConstraintLayout, named mainView, and five child views. Among the children are an EditText, a
 * ViewPager and a plain View. The id table assigns the children slots 1 to 5. The constructor
 * reads a six-slot array filled by mapBindings and casts each entry. invalidateAll,
 * hasPendingBindings and executeBindings share the flag logic, which only tracks whether a rebind
 * is pending. Callers reach the constructor through inflate or bind.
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

public class ActivityInviteChatFriendBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the array index the constructor reads, with go_back at 1 and invite_button
        // at 5, so an id added here needs a new index and a larger count in mapBindings.
        viewsWithIds.put(R.id.go_back, 1);
        viewsWithIds.put(R.id.indicator, 2);
        viewsWithIds.put(R.id.search_content, 3);
        viewsWithIds.put(R.id.search_view_pager, 4);
        viewsWithIds.put(R.id.invite_button, 5);
    }
    // views
    @NonNull
    public final android.widget.ImageView goBack;
    @NonNull
    public final android.view.View indicator;
    @NonNull
    public final android.widget.TextView inviteButton;
    @NonNull
    public final android.support.constraint.ConstraintLayout mainView;
    @NonNull
    public final android.widget.EditText searchContent;
    @NonNull
    public final android.support.v4.view.ViewPager searchViewPager;

    public ActivityInviteChatFriendBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: index 0 for the root, and 1 to 5 for the table entries.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includes, viewsWithIds);
        this.goBack = (android.widget.ImageView) bindings[1];
        // Typed as plain View, so whatever view class the layout uses at this id casts without
        // error.
        this.indicator = (android.view.View) bindings[2];
        this.inviteButton = (android.widget.TextView) bindings[5];
        this.mainView = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the root's layout tag after it has been checked, so the tag check in bind cannot
        // pass again for this view.
        this.mainView.setTag(null);
        this.searchContent = (android.widget.EditText) bindings[3];
        this.searchViewPager = (android.support.v4.view.ViewPager) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0; executeBindings zeroes it, so between the two calls
                // hasPendingBindings returns true.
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observed fields to super, so no field change reaches this
        // method to mark the binding dirty.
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

    @NonNull
    public static ActivityInviteChatFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil; the four-argument overload does the
        // inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityInviteChatFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityInviteChatFriendBinding) DataBindingUtil.inflate(inflater, R.layout.activity_invite_chat_friend, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityInviteChatFriendBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityInviteChatFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_invite_chat_friend, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityInviteChatFriendBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityInviteChatFriendBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view not inflated from this layout's default variant, including one with a null tag,
        // makes this throw, with the tag shown in the message.
        if (!"layout/activity_invite_chat_friend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityInviteChatFriendBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
