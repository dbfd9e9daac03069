/*
 * Binds the activity_introduce layout, rooted at a ScrollView, to an object that exposes the root
 * and eleven child views as public fields. The static table gives each child id a slot from 1 to
 * 11, and mapBindings fills a twelve-slot array. The constructor then casts each slot to its
 * field's type. Both inflate paths end in bind or DataBindingUtil and then in the constructor. The
 * constructor leaves the binding marked dirty until executeBindings clears the flag.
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

public class ActivityIntroduceBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot order follows this table, not field order: for example, the first paragraph is slot
        // 2 and the know Button slot 3, and the constructor reads those same indices.
        viewsWithIds.put(R.id.introduce_linerlayout, 1);
        viewsWithIds.put(R.id.introduce_paragraph_first, 2);
        viewsWithIds.put(R.id.introduce_know, 3);
        viewsWithIds.put(R.id.introduce_paragraph_second, 4);
        viewsWithIds.put(R.id.introduce_agree, 5);
        viewsWithIds.put(R.id.introduce_paragraph_third, 6);
        viewsWithIds.put(R.id.introduce_login, 7);
        viewsWithIds.put(R.id.introduce_paragraph_fourth, 8);
        viewsWithIds.put(R.id.introduce_to_join, 9);
        viewsWithIds.put(R.id.yang_yang_rao, 10);
        viewsWithIds.put(R.id.introduce_go_play, 11);
    }
    // views
    @NonNull
    public final android.widget.Button introduceAgree;
    @NonNull
    public final com.renletec.android.pizaiyang.ui.Guide.ProgressButton introduceGoPlay;
    @NonNull
    public final android.widget.Button introduceKnow;
    @NonNull
    public final android.widget.LinearLayout introduceLinerlayout;
    @NonNull
    public final android.widget.Button introduceLogin;
    @NonNull
    public final android.widget.EditText introduceParagraphFirst;
    @NonNull
    public final android.widget.EditText introduceParagraphFourth;
    @NonNull
    public final android.widget.EditText introduceParagraphSecond;
    @NonNull
    public final android.widget.EditText introduceParagraphThird;
    @NonNull
    public final android.widget.ScrollView introduceScrollview;
    @NonNull
    public final android.widget.LinearLayout introduceToJoin;
    @NonNull
    public final android.widget.ImageView yangYangRao;

    public ActivityIntroduceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Array size 12 is one more than the largest slot, 11, leaving index 0 for the root
        // ScrollView.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, includes, viewsWithIds);
        this.introduceAgree = (android.widget.Button) bindings[5];
        // The cast to ProgressButton fails with ClassCastException if the view at slot 11 in the
        // inflated layout is of another type; the same holds for every cast here.
        this.introduceGoPlay = (com.renletec.android.pizaiyang.ui.Guide.ProgressButton) bindings[11];
        this.introduceKnow = (android.widget.Button) bindings[3];
        this.introduceLinerlayout = (android.widget.LinearLayout) bindings[1];
        this.introduceLogin = (android.widget.Button) bindings[7];
        this.introduceParagraphFirst = (android.widget.EditText) bindings[2];
        this.introduceParagraphFourth = (android.widget.EditText) bindings[8];
        this.introduceParagraphSecond = (android.widget.EditText) bindings[4];
        this.introduceParagraphThird = (android.widget.EditText) bindings[6];
        // The root is a public field in this binding, unlike the bindings that keep rootView
        // private, and its layout tag is cleared right after.
        this.introduceScrollview = (android.widget.ScrollView) bindings[0];
        this.introduceScrollview.setTag(null);
        this.introduceToJoin = (android.widget.LinearLayout) bindings[9];
        this.yangYangRao = (android.widget.ImageView) bindings[10];
        setRootTag(root);
        // Called last so that all fields are set and mDirtyFlags already holds its initial value
        // before it is replaced by 1.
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
            // Read under the same lock that invalidateAll and executeBindings use to write the
            // flag, so the check sees their latest value.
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
            dirtyFlags = mDirtyFlags;
            // Nothing is bound from the flags because the layout declares no variables; clearing
            // them is the only effect.
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ActivityIntroduceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityIntroduceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityIntroduceBinding) DataBindingUtil.inflate(inflater, R.layout.activity_introduce, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityIntroduceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityIntroduceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Detached inflation followed by bind means a layout whose root lacks the expected tag
        // throws rather than returning a binding.
        return bind(inflater.inflate(R.layout.activity_introduce, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityIntroduceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityIntroduceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Compares against the tag of the layout's default variant, index 0; a view from any other
        // layout, or one whose tag the constructor already cleared, fails.
        if (!"layout/activity_introduce_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityIntroduceBinding(bindingComponent, view);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
