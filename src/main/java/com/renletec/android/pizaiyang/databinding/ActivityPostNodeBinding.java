/*
 * Binds the activity_post_node layout to a PostNodeViewModel in both directions. The model's
 * contentText field is written into the postNewNodeText edit box, and each edit in that box is
 * written back into the same field. Setting the model, or a change to contentText, sets bits in
 * mDirtyFlags and requests a rebind. executeBindings consumes the bits, re-registers on the
 * current field and updates the text. On passes that follow invalidateAll, it also attaches the
 * text watcher. The remaining views are exposed as plain references, and instances come from
 * inflate and bind after a tag check.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.BR;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.viewmodel.Post.PostNodeViewModel;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class ActivityPostNodeBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root ScrollView and slot 1 the bound edit box; both are found without this
    // table.
    sViewsWithIds.put(R.id.post_dismiss_button, 2);
    sViewsWithIds.put(R.id.post_node_done_button, 3);
    sViewsWithIds.put(R.id.levelText, 4);
    sViewsWithIds.put(R.id.post_new_node, 5);
  }

  // views
  @NonNull
  public final TextView levelText;
  @NonNull
  private final ScrollView rootScrollView;
  @NonNull
  public final ImageButton postDismissButton;
  @NonNull
  public final TextFieldBoxes postNewNode;
  @NonNull
  public final ExtendedEditText postNewNodeText;
  @NonNull
  public final Button postNodeDoneButton;
  // variables
  @Nullable
  private PostNodeViewModel mPostNodeViewModel;
  // Inverse Binding Event Handlers
  private InverseBindingListener postNewNodeTextandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // writes the edited text back into viewModel.contentText
      String text = TextViewBindingAdapter.getTextString(postNewNodeText);
      // localize variables for thread safety
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.contentText != null
      boolean viewModelContentTextJavaLangObjectNull = false;
      // viewModel
      PostNodeViewModel viewModel = mPostNodeViewModel;
      // viewModel.contentText
      ObservableField<String> viewModelContentText = null;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {

        viewModelContentText = viewModel.getContentText();

        viewModelContentTextJavaLangObjectNull = (viewModelContentText) != (null);
        if (viewModelContentTextJavaLangObjectNull) {

          viewModelContentText.set(text);
        }
      }
    }
  };
  /**
   * Bits follow the flag mapping at the end of the class. Starting at -1 leaves every bit set
   * until the first pass.
   */
  private long mDirtyFlags = -1L;

  public ActivityPostNodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // One observable slot, localFieldId 0, for contentText.
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
    this.levelText = (TextView) bindings[4];
    this.rootScrollView = (ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    this.postDismissButton = (ImageButton) bindings[2];
    this.postNewNode = (TextFieldBoxes) bindings[5];
    this.postNewNodeText = (ExtendedEditText) bindings[1];
    this.postNewNodeText.setTag(null);
    this.postNodeDoneButton = (Button) bindings[3];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 2 (0x4) alone. It lies inside the 0x7 mask, so the text is rewritten, and it is the
      // only bit that attaches the text watcher.
      mDirtyFlags = 4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.postNodeViewModel == variableId) {
      setPostNodeViewModel((PostNodeViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setPostNodeViewModel(@Nullable PostNodeViewModel PostNodeViewModel) {
    this.mPostNodeViewModel = PostNodeViewModel;
    synchronized (this) {
      // Bit 1 (0x2) makes the next pass re-read contentText from the new model and move the
      // listener to it. The watcher is not re-attached; it reads mPostNodeViewModel afresh at each
      // edit.
      mDirtyFlags |= 2L;
    }
    notifyPropertyChanged(BR.postNodeViewModel);
    super.requestRebind();
  }

  @Nullable
  public PostNodeViewModel getPostNodeViewModel() {
    return mPostNodeViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangePostNodeViewModelContentText((ObservableField<String>) object, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0, a change to the whole value, sets bit 0 (0x1) and asks for a rebind.
   */
  private boolean onChangePostNodeViewModelContentText(ObservableField<String> PostNodeViewModelContentText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String postNodeViewModelContentTextGet = null;
    PostNodeViewModel postNodeViewModel = mPostNodeViewModel;
    ObservableField<String> postNodeViewModelContentText = null;

    if ((dirtyFlags & 0x7L) != 0) {

        if (postNodeViewModel != null) {
          // read postNodeViewModel.contentText
          postNodeViewModelContentText = postNodeViewModel.getContentText();
        }
        // With a null field this removes the listener from any earlier contentText, so edits to a
        // replaced model's field no longer trigger rebinds.
        updateRegistration(0, postNodeViewModelContentText);

        if (postNodeViewModelContentText != null) {
          // read postNodeViewModel.contentText.get()
          postNodeViewModelContentTextGet = postNodeViewModelContentText.get();
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter.setText(this.postNewNodeText, postNodeViewModelContentTextGet);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      // Only the after-change listener is supplied; the three per-event callbacks are null.
      // Testing 0x4 rather than 0x7 means the watcher is attached on invalidation passes, not on
      // every text change.
      TextViewBindingAdapter.setTextWatcher(this.postNewNodeText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, postNewNodeTextandroidTextAttrChanged);
    }
  }
  @NonNull
  public static ActivityPostNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPostNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityPostNodeBinding>inflate(inflater, R.layout.activity_post_node, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityPostNodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPostNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, then applies the same tag check as bind.
    return bind(inflater.inflate(R.layout.activity_post_node, null, false), bindingComponent);
  }
  @NonNull
  public static ActivityPostNodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPostNodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Any tag other than layout/activity_post_node_0, including null, throws before the
    // constructor casts the view tree.
    if (!"layout/activity_post_node_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivityPostNodeBinding(bindingComponent, view);
  }
  /* flag mapping
      flag 0 (0x1L): postNodeViewModel.contentText
      flag 1 (0x2L): postNodeViewModel
      flag 2 (0x4L): null
    flag mapping end*/
}
