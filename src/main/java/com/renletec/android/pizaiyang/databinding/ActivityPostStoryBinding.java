/*
 * Links the post-story layout to a PostStoryViewModel in both directions. The view model's
 * titleText and contentText observable fields are written into the two ExtendedEditText views, and
 * edits in those views are written back into the same fields. Setters and field-change callbacks
 * set bits in a dirty-flag mask and request a rebind. executeBindings later takes and clears that
 * mask under the object's lock and refreshes only the views whose bits are set. Instances come
 * from the static inflate and bind factories, and bind first checks the root view's tag.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.renletec.android.pizaiyang.BR;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.viewmodel.Post.PostStoryViewModel;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ActivityPostStoryBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get slots 3 to 6 in the bindings array
        // so that mapBindings can place them. The root and the two bound text fields use slots 0
        // to 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.post_dismiss_button, 3);
        sViewsWithIds.put(R.id.post_done_button, 4);
        sViewsWithIds.put(R.id.post_new_title, 5);
        sViewsWithIds.put(R.id.post_new_story, 6);
    }
    // views
    @NonNull
    public final ImageButton postDismissButton;
    @NonNull
    public final Button postDoneButton;
    @NonNull
    public final TextFieldBoxes postNewStory;
    @NonNull
    public final ExtendedEditText postNewStoryText;
    @NonNull
    public final TextFieldBoxes postNewTitle;
    @NonNull
    public final ExtendedEditText postNewTitleText;
    /**
     * The root ScrollView is kept only so that the constructor can clear its tag. No binding
     * writes to it.
     */
    @NonNull
    private final ScrollView mboundView0;
    // variables
    @Nullable
    private PostStoryViewModel mPostStoryViewModel;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener postNewStoryTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when the story field's text changes. It reads the view's current text and stores it
        // into viewModel.contentText. If no view model is set, or its contentText is null, the
        // edit is dropped and no state changes.
        @Override
        public void onChange() {
            // Inverse of viewModel.contentText.get()
            //         is viewModel.contentText.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(postNewStoryText);
            // localize variables for thread safety
            // viewModel.contentText
            android.databinding.ObservableField<java.lang.String> viewModelContentText = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.renletec.android.pizaiyang.viewmodel.Post.PostStoryViewModel viewModel = mPostStoryViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelContentText = viewModel.getContentText();

                boolean viewModelContentTextJavaLangObjectNull = false;

                viewModelContentTextJavaLangObjectNull = (viewModelContentText) != (null);
                if (viewModelContentTextJavaLangObjectNull) {




                    // Setting the field notifies its observers, which leads to
                    // onChangePostStoryViewModelContentText, bit 0x2 and another pass that writes
                    // the same text back. TextViewBindingAdapter.setText leaves a view alone when
                    // the contents are unchanged, so the round trip stops there.
                    viewModelContentText.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener postNewTitleTextandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // This is the same write-back path as the story listener, but it reads postNewTitleText
        // and stores into viewModel.titleText.
        @Override
        public void onChange() {
            // Inverse of viewModel.titleText.get()
            //         is viewModel.titleText.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(postNewTitleText);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.titleText
            android.databinding.ObservableField<java.lang.String> viewModelTitleText = null;
            // viewModel
            com.renletec.android.pizaiyang.viewmodel.Post.PostStoryViewModel viewModel = mPostStoryViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelTitleText = viewModel.getTitleText();

                boolean viewModelTitleTextJavaLangObjectNull = false;

                viewModelTitleTextJavaLangObjectNull = (viewModelTitleText) != (null);
                if (viewModelTitleTextJavaLangObjectNull) {




                    viewModelTitleText.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public ActivityPostStoryBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observable fields this binding can watch. It matches local ids 0
        // (titleText) and 1 (contentText), which are used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        // The bindings array is sized 7, covering slots 0 to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.mboundView0 = (ScrollView) bindings[0];
        // The tags that located these views are cleared once they are mapped. setRootTag then tags
        // the root with this binding.
        this.mboundView0.setTag(null);
        this.postDismissButton = (ImageButton) bindings[3];
        this.postDoneButton = (Button) bindings[4];
        this.postNewStory = (TextFieldBoxes) bindings[6];
        this.postNewStoryText = (ExtendedEditText) bindings[2];
        this.postNewStoryText.setTag(null);
        this.postNewTitle = (TextFieldBoxes) bindings[5];
        this.postNewTitleText = (ExtendedEditText) bindings[1];
        this.postNewTitleText.setTag(null);
        setRootTag(root);
        // The first pass is scheduled here, so the views are filled and the watchers attached
        // without any caller action.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns 0x8 rather than ORing it in. Pending bits are therefore replaced,
                // which loses nothing, because every mask tested in executeBindings includes 0x8.
                // A full invalidation therefore re-reads both fields and re-attaches the watchers.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value that exists
            // before the constructor's invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown variable id returns false and leaves the binding unchanged.
        if (BR.postStoryViewModel == variableId) {
            setPostStoryViewModel((PostStoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPostStoryViewModel(@Nullable PostStoryViewModel PostStoryViewModel) {
        // Bit 0x4 is included in both 0xd and 0xe, so a new view model causes both fields to be
        // re-read and re-registered. A null view model results in both views being given null
        // text.
        this.mPostStoryViewModel = PostStoryViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.postStoryViewModel);
        super.requestRebind();
    }
    @Nullable
    public PostStoryViewModel getPostStoryViewModel() {
        return mPostStoryViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateRegistration. A true result tells the base
        // class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePostStoryViewModelTitleText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangePostStoryViewModelContentText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePostStoryViewModelTitleText(android.databinding.ObservableField<java.lang.String> PostStoryViewModelTitleText, int fieldId) {
        // field id 0 means the whole field changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePostStoryViewModelContentText(android.databinding.ObservableField<java.lang.String> PostStoryViewModelContentText, int fieldId) {
        // Field ids other than 0 return false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared in one locked step. A change that arrives during the pass
        // sets fresh bits and gets its own later pass rather than being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String postStoryViewModelTitleTextGet = null;
        com.renletec.android.pizaiyang.viewmodel.Post.PostStoryViewModel postStoryViewModel = mPostStoryViewModel;
        java.lang.String postStoryViewModelContentTextGet = null;
        android.databinding.ObservableField<java.lang.String> postStoryViewModelTitleText = null;
        android.databinding.ObservableField<java.lang.String> postStoryViewModelContentText = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // The mask 0xd is 0x1, 0x4 and 0x8 combined. For example, when only contentText fires,
            // the mask is 0x2: 0x2 & 0xd is 0, so the title is skipped, while 0x2 & 0xe is 2, so
            // only the story text is refreshed.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (postStoryViewModel != null) {
                        // read postStoryViewModel.titleText
                        postStoryViewModelTitleText = postStoryViewModel.getTitleText();
                    }
                    // Registration runs even when the view model is null. Passing null unregisters
                    // the previously watched field, so an old view model's field stops triggering
                    // passes.
                    updateRegistration(0, postStoryViewModelTitleText);

                    if (postStoryViewModelTitleText != null) {
                        // read postStoryViewModel.titleText.get()
                        postStoryViewModelTitleTextGet = postStoryViewModelTitleText.get();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                    if (postStoryViewModel != null) {
                        // read postStoryViewModel.contentText
                        postStoryViewModelContentText = postStoryViewModel.getContentText();
                    }
                    // Slot 1 now watches the current contentText, so its later set calls come back
                    // through onFieldChange as local id 1.
                    updateRegistration(1, postStoryViewModelContentText);

                    if (postStoryViewModelContentText != null) {
                        // read postStoryViewModel.contentText.get()
                        postStoryViewModelContentTextGet = postStoryViewModelContentText.get();
                    }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.postNewStoryText, postStoryViewModelContentTextGet);
        }
        // The text watchers are attached only on a full invalidation (bit 0x8). Setting a new view
        // model refreshes the text but does not re-attach them.
        if ((dirtyFlags & 0x8L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.postNewStoryText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, postNewStoryTextandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.postNewTitleText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, postNewTitleTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.postNewTitleText, postStoryViewModelTitleTextGet);
        }
    }

    @NonNull
    public static ActivityPostStoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPostStoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding for it.
        return (ActivityPostStoryBinding) DataBindingUtil.inflate(inflater, R.layout.activity_post_story, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityPostStoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPostStoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind so that the root tag is checked.
        return bind(inflater.inflate(R.layout.activity_post_story, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityPostStoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPostStoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. Any other view, including one with no tag, makes
        // bind throw a RuntimeException that shows the tag it found.
        if (!"layout/activity_post_story_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityPostStoryBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): postStoryViewModel.titleText
        flag 1 (0x2L): postStoryViewModel.contentText
        flag 2 (0x4L): postStoryViewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
