/*
 * Holds direct references to the views of the activity_node layout and keeps four of its TextViews
 * in step with a NodeViewModel. Setting the view model, or a change in one of its four observable
 * fields, sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes and clears
 * those bits under the object lock. It re-reads only the affected fields, moves its listeners onto
 * them and writes their values into the title, content, username and upvote views. Instances come
 * from the static inflate and bind methods, which check the root view's tag before constructing.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.BR;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.viewmodel.Content.NodeViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityNodeBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Maps each view id to its slot in the array that mapBindings fills. Slots 0 to 4 are not
    // listed here; the constructor takes them from that array and clears their tags.
    sViewsWithIds.put(R.id.content_finish, 5);
    sViewsWithIds.put(R.id.content_finish_touch_button, 6);
    sViewsWithIds.put(R.id.content_title, 7);
    sViewsWithIds.put(R.id.content_level, 8);
    sViewsWithIds.put(R.id.content_following_story, 9);
    sViewsWithIds.put(R.id.node_left_arrow_image_view, 10);
    sViewsWithIds.put(R.id.node_right_arrow_image_view, 11);
    sViewsWithIds.put(R.id.node_main, 12);
    sViewsWithIds.put(R.id.little_feedback_image_view, 13);
    sViewsWithIds.put(R.id.little_feedback_text_view, 14);
    sViewsWithIds.put(R.id.node_up_arrow_image_view, 15);
    sViewsWithIds.put(R.id.node_down_arrow_image_view, 16);
    sViewsWithIds.put(R.id.node_buttom_bar, 17);
    sViewsWithIds.put(R.id.node_content_creator_profile, 18);
    sViewsWithIds.put(R.id.node_profile_image, 19);
    sViewsWithIds.put(R.id.content_following_button, 20);
    sViewsWithIds.put(R.id.content_following_button_click_view, 21);
    sViewsWithIds.put(R.id.node_at_icon, 22);
    sViewsWithIds.put(R.id.node_chat_icon, 23);
    sViewsWithIds.put(R.id.node_share_icon, 24);
    sViewsWithIds.put(R.id.node_like_icon, 25);
    sViewsWithIds.put(R.id.guideline1, 26);
    sViewsWithIds.put(R.id.guideline2, 27);
    sViewsWithIds.put(R.id.guideline3, 28);
    sViewsWithIds.put(R.id.guideline4, 29);
    sViewsWithIds.put(R.id.node_post_new_node, 30);
    sViewsWithIds.put(R.id.new_node_button, 31);
    sViewsWithIds.put(R.id.content_share_view, 32);
    sViewsWithIds.put(R.id.task_guide_view, 33);
  }

  // views
  @NonNull
  public final ImageButton contentFinish;
  @NonNull
  public final ImageButton contentFinishTouchButton;
  @NonNull
  public final Button contentFollowingButton;
  @NonNull
  public final Button contentFollowingButtonClickView;
  @NonNull
  public final ImageButton contentFollowingStory;
  @NonNull
  public final TextView contentLevel;
  @NonNull
  public final TextView contentLikeUpvotes;
  @NonNull
  public final ConstraintLayout contentShareView;
  @NonNull
  public final TextView contentTitle;
  @NonNull
  public final Guideline guideline1;
  @NonNull
  public final Guideline guideline2;
  @NonNull
  public final Guideline guideline3;
  @NonNull
  public final Guideline guideline4;
  @NonNull
  public final ImageView littleFeedbackImageView;
  @NonNull
  public final TextView littleFeedbackTextView;
  @NonNull
  public final Button newNodeButton;
  @NonNull
  public final ImageView nodeAtIcon;
  @NonNull
  public final ConstraintLayout nodeButtomBar;
  @NonNull
  public final ImageView nodeChatIcon;
  @NonNull
  public final ConstraintLayout nodeContentCreatorProfile;
  @NonNull
  public final TextView nodeContentText;
  @NonNull
  public final TextView nodeCreatorUsername;
  @NonNull
  public final ImageView nodeDownArrowImageView;
  @NonNull
  public final ImageView nodeLeftArrowImageView;
  @NonNull
  public final ImageView nodeLikeIcon;
  @NonNull
  public final ConstraintLayout nodeMain;
  @NonNull
  public final LinearLayout nodePostNewNode;
  @NonNull
  public final CircleImageView nodeProfileImage;
  @NonNull
  public final ImageView nodeRightArrowImageView;
  @NonNull
  public final ImageView nodeShareIcon;
  @NonNull
  public final TextView nodeTitle;
  @NonNull
  public final ImageView nodeUpArrowImageView;
  @NonNull
  public final ConstraintLayout taskGuideView;
  /**
   * Root ConstraintLayout of the layout, taken from slot 0 of the bindings array.
   */
  @NonNull
  private final ConstraintLayout mboundView0;
  // variables
  @Nullable
  private NodeViewModel mNodeViewModel;

  /**
   * One bit per entry in the flag mapping at the end of the class. It starts at -1, with all bits
   * set, so hasPendingBindings reports pending work until the first executeBindings clears it.
   */
  private long mDirtyFlags = -1L;

  public ActivityNodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The 4 given to the superclass is the count of observable field slots, matching localFieldId
    // 0 to 3 as used by updateRegistration and onFieldChange.
    super(bindingComponent, root, 4);
    // Returns 34 slots, indices 0 to 33; the casts below depend on each view sitting at the index
    // given here or in the layout.
    final Object[] bindings = mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds);
    this.contentFinish = (ImageButton) bindings[5];
    this.contentFinishTouchButton = (ImageButton) bindings[6];
    this.contentFollowingButton = (Button) bindings[20];
    this.contentFollowingButtonClickView = (Button) bindings[21];
    this.contentFollowingStory = (ImageButton) bindings[9];
    this.contentLevel = (TextView) bindings[8];
    this.contentLikeUpvotes = (TextView) bindings[4];
    // Only the four bound TextViews and the root have their tags cleared after lookup; the plain
    // views keep theirs.
    this.contentLikeUpvotes.setTag(null);
    this.contentShareView = (ConstraintLayout) bindings[32];
    this.contentTitle = (TextView) bindings[7];
    this.guideline1 = (Guideline) bindings[26];
    this.guideline2 = (Guideline) bindings[27];
    this.guideline3 = (Guideline) bindings[28];
    this.guideline4 = (Guideline) bindings[29];
    this.littleFeedbackImageView = (ImageView) bindings[13];
    this.littleFeedbackTextView = (TextView) bindings[14];
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.newNodeButton = (Button) bindings[31];
    this.nodeAtIcon = (ImageView) bindings[22];
    this.nodeButtomBar = (ConstraintLayout) bindings[17];
    this.nodeChatIcon = (ImageView) bindings[23];
    this.nodeContentCreatorProfile = (ConstraintLayout) bindings[18];
    this.nodeContentText = (TextView) bindings[2];
    this.nodeContentText.setTag(null);
    this.nodeCreatorUsername = (TextView) bindings[3];
    this.nodeCreatorUsername.setTag(null);
    this.nodeDownArrowImageView = (ImageView) bindings[16];
    this.nodeLeftArrowImageView = (ImageView) bindings[10];
    this.nodeLikeIcon = (ImageView) bindings[25];
    this.nodeMain = (ConstraintLayout) bindings[12];
    this.nodePostNewNode = (LinearLayout) bindings[30];
    this.nodeProfileImage = (CircleImageView) bindings[19];
    this.nodeRightArrowImageView = (ImageView) bindings[11];
    this.nodeShareIcon = (ImageView) bindings[24];
    this.nodeTitle = (TextView) bindings[1];
    this.nodeTitle.setTag(null);
    this.nodeUpArrowImageView = (ImageView) bindings[15];
    this.taskGuideView = (ConstraintLayout) bindings[33];
    setRootTag(root);
    // Marks everything dirty and schedules the first executeBindings, so the text views are
    // written even when no view model is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Sets only bit 5 (0x20). Every mask tested in executeBindings includes 0x20, so this single
      // bit refreshes all four text views; while no model is set, each is set to null.
      mDirtyFlags = 32L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any remaining bit means executeBindings has not yet consumed a change.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any id other than nodeViewModel's returns false so the caller can try a different binding.
    if (BR.nodeViewModel == variableId) {
      setNodeViewModel((NodeViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Stores the model before setting bit 4 (0x10). That bit is in all four field masks, so a new
   * model makes every field be re-read and re-registered on the next pass.
   */
  public void setNodeViewModel(@Nullable NodeViewModel NodeViewModel) {
    this.mNodeViewModel = NodeViewModel;
    synchronized (this) {
      mDirtyFlags |= 16L;
    }
    notifyPropertyChanged(BR.nodeViewModel);
    super.requestRebind();
  }

  @Nullable
  public NodeViewModel getNodeViewModel() {
    return mNodeViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration: 0 content text, 1 upvotes, 2 title, 3
    // username. A true result tells the superclass to request a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeNodeViewModelContentText((ObservableField<SpannableString>) object, fieldId);
      case 1 :
        return onChangeNodeViewModelCreatorUpvotes((ObservableField<String>) object, fieldId);
      case 2 :
        return onChangeNodeViewModelTitleText((ObservableField<String>) object, fieldId);
      case 3 :
        return onChangeNodeViewModelCreatorUsername((ObservableField<String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeNodeViewModelContentText(ObservableField<SpannableString> NodeViewModelContentText, int fieldId) {
    // Only fieldId 0, the id for a change to the whole value, sets bit 0 (0x1); any other id
    // returns false and changes nothing.
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeNodeViewModelCreatorUpvotes(ObservableField<String> NodeViewModelCreatorUpvotes, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeNodeViewModelTitleText(ObservableField<String> NodeViewModelTitleText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeNodeViewModelCreatorUsername(ObservableField<String> NodeViewModelCreatorUsername, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Reads and clears the bits in one locked step. A change arriving during the update sets fresh
    // bits and schedules another pass instead of being wiped out.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    NodeViewModel nodeViewModel = mNodeViewModel;
    ObservableField<SpannableString> nodeViewModelContentText = null;
    SpannableString nodeViewModelContentTextGet = null;
    ObservableField<String> nodeViewModelCreatorUpvotes = null;
    String nodeViewModelCreatorUpvotesGet = null;
    ObservableField<String> nodeViewModelTitleText = null;
    String nodeViewModelTitleTextGet = null;
    ObservableField<String> nodeViewModelCreatorUsername = null;
    String nodeViewModelCreatorUsernameGet = null;

    // 0x3f covers every flag. Each inner mask is one field's own bit plus 0x30 (model replaced or
    // all invalidated). For example, a new upvote value sets only 0x2, so dirtyFlags = 0x2 passes
    // only the 0x32 test and only contentLikeUpvotes is rewritten.
    if ((dirtyFlags & 0x3fL) != 0) {
        if ((dirtyFlags & 0x31L) != 0) {
              if (nodeViewModel != null) {
                // read nodeViewModel.contentText
                nodeViewModelContentText = nodeViewModel.getContentText();
              }
              // Called even when the field is null, so the listener on a previous model's field is
              // dropped. Otherwise it moves to the current field, so its later set() calls reach
              // onFieldChange.
              updateRegistration(0, nodeViewModelContentText);
              if (nodeViewModelContentText != null) {
                // read nodeViewModel.contentText.get()
                nodeViewModelContentTextGet = nodeViewModelContentText.get();
              }
        }
        if ((dirtyFlags & 0x32L) != 0) {
              if (nodeViewModel != null) {
                // read nodeViewModel.creatorUpvotes
                nodeViewModelCreatorUpvotes = nodeViewModel.getCreatorUpvotes();
              }
              updateRegistration(1, nodeViewModelCreatorUpvotes);
              if (nodeViewModelCreatorUpvotes != null) {
                // read nodeViewModel.creatorUpvotes.get()
                nodeViewModelCreatorUpvotesGet = nodeViewModelCreatorUpvotes.get();
              }
        }
        if ((dirtyFlags & 0x34L) != 0) {
              if (nodeViewModel != null) {
                // read nodeViewModel.titleText
                nodeViewModelTitleText = nodeViewModel.getTitleText();
              }
              updateRegistration(2, nodeViewModelTitleText);
              if (nodeViewModelTitleText != null) {
                // read nodeViewModel.titleText.get()
                nodeViewModelTitleTextGet = nodeViewModelTitleText.get();
              }
        }
        if ((dirtyFlags & 0x38L) != 0) {
              if (nodeViewModel != null) {
                // read nodeViewModel.creatorUsername
                nodeViewModelCreatorUsername = nodeViewModel.getCreatorUsername();
              }
              updateRegistration(3, nodeViewModelCreatorUsername);
              if (nodeViewModelCreatorUsername != null) {
                // read nodeViewModel.creatorUsername.get()
                nodeViewModelCreatorUsernameGet = nodeViewModelCreatorUsername.get();
              }
        }
    }
    // The writes use the same masks as the reads above, so a field that was not re-read never has
    // its null local written into its view.
    if ((dirtyFlags & 0x32L) != 0) {
      TextViewBindingAdapter.setText(this.contentLikeUpvotes, nodeViewModelCreatorUpvotesGet);
    }
    if ((dirtyFlags & 0x31L) != 0) {
      // The SpannableString is passed as a CharSequence, so spans in the content text reach the
      // view.
      TextViewBindingAdapter.setText(this.nodeContentText, nodeViewModelContentTextGet);
    }
    if ((dirtyFlags & 0x38L) != 0) {
      TextViewBindingAdapter.setText(this.nodeCreatorUsername, nodeViewModelCreatorUsernameGet);
    }
    if ((dirtyFlags & 0x34L) != 0) {
      TextViewBindingAdapter.setText(this.nodeTitle, nodeViewModelTitleTextGet);
    }
  }
  @NonNull
  public static ActivityNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. The layout is inflated against root and attached to it
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityNodeBinding>inflate(inflater, R.layout.activity_node, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityNodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and then goes through bind, so the same tag check applies as for an
    // existing view.
    return bind(inflater.inflate(R.layout.activity_node, null, false), bindingComponent);
  }
  @NonNull
  public static ActivityNodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityNodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Calling equals on the literal also handles a null tag. Any tag other than
    // layout/activity_node_0 throws before any cast in the constructor can run.
    if (!"layout/activity_node_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivityNodeBinding(bindingComponent, view);
  }
  /* flag mapping
      flag 0 (0x1L): nodeViewModel.contentText
      flag 1 (0x2L): nodeViewModel.creatorUpvotes
      flag 2 (0x4L): nodeViewModel.titleText
      flag 3 (0x8L): nodeViewModel.creatorUsername
      flag 4 (0x10L): nodeViewModel
      flag 5 (0x20L): null
    flag mapping end*/
}
