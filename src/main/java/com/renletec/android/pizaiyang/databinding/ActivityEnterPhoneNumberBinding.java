/*
 * Binds the activity_enter_phone_number layout, exposing its eight registered views, from a
 * country code picker and phone number field to four buttons, as public final fields. A static
 * table assigns each id a slot in the array that mapBindings fills, and the constructor casts
 * every slot into its field, with slot 0 being the root LinearLayout. Once mapped, invalidateAll
 * marks the binding dirty and requests a rebind. executeBindings only resets mDirtyFlags, since no
 * variables or expressions are bound here.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.hbb20.CountryCodePicker;

/**
 * Binding for activity_enter_phone_number; no variables, only views.
 */
public class ActivityEnterPhoneNumberBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 1 to 8 follow the order of the put calls; for example login_weibo maps to 8, so
        // the constructor reads the weibo button from bindings[8].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.login_country_code_picker, 1);
        sViewsWithIds.put(R.id.login_phone_number, 2);
        sViewsWithIds.put(R.id.phone_valid_hint_image_view, 3);
        sViewsWithIds.put(R.id.login_confirm_button, 4);
        sViewsWithIds.put(R.id.content_login_label, 5);
        sViewsWithIds.put(R.id.login_wechat, 6);
        sViewsWithIds.put(R.id.login_tencent, 7);
        sViewsWithIds.put(R.id.login_weibo, 8);
    }

    @NonNull
    public final TextView contentLoginLabel;
    @NonNull
    public final Button loginConfirmButton;
    @NonNull
    public final CountryCodePicker loginCountryCodePicker;
    @NonNull
    public final EditText loginPhoneNumber;
    @NonNull
    public final Button loginTencent;
    @NonNull
    public final Button loginWechat;
    @NonNull
    public final Button loginWeibo;
    @NonNull
    public final ImageView phoneValidHintImageView;
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags;

    public ActivityEnterPhoneNumberBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Length 9 covers the root at slot 0 plus the eight registered views at slots 1 to 8.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.contentLoginLabel = (TextView) bindings[5];
        this.loginConfirmButton = (Button) bindings[4];
        // Each cast must match the class of the view found at that id, otherwise construction
        // throws ClassCastException.
        this.loginCountryCodePicker = (CountryCodePicker) bindings[1];
        this.loginPhoneNumber = (EditText) bindings[2];
        this.loginTencent = (Button) bindings[7];
        this.loginWechat = (Button) bindings[6];
        this.loginWeibo = (Button) bindings[8];
        this.phoneValidHintImageView = (ImageView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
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
                // True from construction until the next executeBindings, since invalidateAll
                // always leaves bit 0 set.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

}
