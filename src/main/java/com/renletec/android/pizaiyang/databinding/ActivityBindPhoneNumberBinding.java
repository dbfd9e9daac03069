/*
 * Binds the phone-number binding layout by mapping its root ConstraintLayout and four views with
 * ids into typed fields: an inner ConstraintLayout, a country code picker from the hbb20 library,
 * a phone-number EditText and a confirm button. No binding variables exist, so executeBindings
 * only clears the dirty flag and setVariable stores nothing. Each static inflate and bind overload
 * reaches the constructor through a tag check on the root view.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renletec.android.pizaiyang.R;
import com.hbb20.CountryCodePicker;

public class ActivityBindPhoneNumberBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers 1 to 4 follow this insertion order, and slot 0 is the root.
        sViewsWithIds.put(R.id.constraintLayout, 1);
        sViewsWithIds.put(R.id.login_country_code_picker, 2);
        sViewsWithIds.put(R.id.login_phone_number, 3);
        sViewsWithIds.put(R.id.login_confirm_button, 4);
    }

    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final Button loginConfirmButton;
    @NonNull
    public final CountryCodePicker loginCountryCodePicker;
    @NonNull
    public final EditText loginPhoneNumber;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Only bit 0x1 is used; non-zero means bindings still need to run.
     */
    private long mDirtyFlags;

    public ActivityBindPhoneNumberBinding(@NonNull DataBindingComponent bindingComponent,
                                           @NonNull View root) {
        super(bindingComponent, root, 0);
        // All bits start set, then invalidateAll leaves only 0x1.
        this.mDirtyFlags = -1L;
        // The 5 slots are the root plus four views with ids; this count must match the size of the
        // map above.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.constraintLayout = (ConstraintLayout) bindings[1];
        this.loginConfirmButton = (Button) bindings[4];
        this.loginCountryCodePicker = (CountryCodePicker) bindings[2];
        this.loginPhoneNumber = (EditText) bindings[3];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's layout tag is removed here, so a second bind on this view throws.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass through requestRebind.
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
            // Checked under the lock so it does not race the reset in executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id, although no variable is kept.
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
            // Copies and clears the flags under the lock; since there are no expressions, nothing
            // else happens afterward.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityBindPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBindPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_bind_phone_number and returns this binding type.
        return (ActivityBindPhoneNumberBinding)DataBindingUtil.<ActivityBindPhoneNumberBinding>inflate(inflater, R.layout.activity_bind_phone_number, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityBindPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBindPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable DataBindingComponent bindingComponent) {
        // Inflated detached from any parent, then validated by bind.
        return bind(inflater.inflate(R.layout.activity_bind_phone_number, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityBindPhoneNumberBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBindPhoneNumberBinding bind(@NonNull View view,
                                                      @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag when the view did not come from this
        // layout.
        if (!"layout/activity_bind_phone_number_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBindPhoneNumberBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

}
