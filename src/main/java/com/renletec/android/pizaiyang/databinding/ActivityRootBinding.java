/*
 * Ties the activity_root layout's views to a RootViewModel and keeps eight TextViews in step with
 * eight observable text fields of that model. The constructor fills one final field per view from
 * an index-addressed array, and a shared bit mask, mDirtyFlags, records which model fields (or the
 * model itself) changed. setRootViewModel and the per-field change handlers set bits under the
 * object lock and ask for a rebind. executeBindings takes and clears the mask, re-reads only the
 * affected ObservableFields, moves change listeners onto them and pushes their values into the
 * matching views. The static inflate and bind methods build an instance either from a fresh
 * inflation or from an existing root view tagged as this layout.
 */
package com.renletec.android.pizaiyang.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slots 0 to 8 of the view array hold the root and the seven TextViews that receive model values,
 * and slots 9 to 54 hold the views that are only reachable by id; a view moved between groups
 * needs its index changed in both the static map and the constructor.
 */
public class ActivityRootBinding extends android.databinding.ViewDataBinding {

    /**
     * No included layouts are mapped, so mapBindings receives null for them and only the id map
     * below drives the lookup.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps an Android view id to its slot in the array that mapBindings returns, which the
     * constructor then casts into the public fields.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Numbering starts at 9 because slots 0 to 8 are taken by views found through their tags,
        // whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        // Each index here must match the bindings[...] index read for the same field in the
        // constructor, or a field gets the wrong view or a ClassCastException.
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.container_top_view, 9);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_search_icon, 10);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_finish, 11);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_finish_touch_button, 12);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_user_image, 13);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.red_dot_image_view, 14);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.function_list, 15);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.chat_list_room, 16);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.chat_circle_imageView, 17);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.task_button, 18);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.task_circle_imageView, 19);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.feedback_image_view, 20);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.functionTextView, 21);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.task_pull_up_arrow, 22);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.constraintLayout2, 23);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_main, 24);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.container_fire, 25);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_fire, 26);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.show_task_imageView, 27);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.task_pull_down_arrow, 28);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_following_story, 29);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_title, 30);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.little_feedback_image_view, 31);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.little_feedback_text_view, 32);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.left_arrow_image_view, 33);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.right_arrow_image_view, 34);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.down_arrow_image_view, 35);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_buttom_bar, 36);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.root_content_creator_profile, 37);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_profile_image, 38);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_following_button, 39);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_following_button_click_view, 40);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_at_icon, 41);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_share_icon, 42);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_like_icon, 43);
        // Index 54 is the highest used, which is why the constructor asks mapBindings for an array
        // of 55 slots.
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_chat_icon, 44);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.guideline1, 45);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.guideline2, 46);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.guideline5, 47);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.guideline3, 48);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.guideline4, 49);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_root, 50);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_root_new_node, 51);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_root_new_story, 52);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.content_share_view, 53);
        sViewsWithIds.put(com.renletec.android.pizaiyang.R.id.task_guide_view, 54);
    }
    // views
    @NonNull
    public final android.widget.ImageView chatCircleImageView;
    @NonNull
    public final android.widget.ImageView chatListRoom;
    @NonNull
    public final android.support.constraint.ConstraintLayout constraintLayout2;
    @NonNull
    public final android.support.constraint.ConstraintLayout containerFire;
    @NonNull
    public final android.support.constraint.ConstraintLayout containerTopView;
    @NonNull
    public final android.widget.ImageView contentAtIcon;
    @NonNull
    public final android.support.constraint.ConstraintLayout contentButtomBar;
    @NonNull
    public final android.widget.ImageView contentChatIcon;
    /**
     * Receives rootViewModel.contentText, a SpannableString, whenever bit 0x1, 0x100 or 0x200 is
     * set.
     */
    @NonNull
    public final android.widget.TextView contentContentText;
    /**
     * Receives rootViewModel.creatorUsername, driven by bit 0x80.
     */
    @NonNull
    public final android.widget.TextView contentCreatorUsername;
    @NonNull
    public final android.widget.ImageButton contentFinish;
    @NonNull
    public final android.widget.ImageButton contentFinishTouchButton;
    @NonNull
    public final android.widget.ImageView contentFire;
    @NonNull
    public final android.widget.Button contentFollowingButton;
    @NonNull
    public final android.widget.Button contentFollowingButtonClickView;
    @NonNull
    public final android.widget.ImageView contentFollowingStory;
    @NonNull
    public final android.widget.ImageView contentLikeIcon;
    /**
     * Shows rootViewModel.creatorUpvotes (bit 0x4), despite the different wording of the two
     * names.
     */
    @NonNull
    public final android.widget.TextView contentLikeUpvotes;
    @NonNull
    public final android.support.constraint.ConstraintLayout contentMain;
    /**
     * Shows rootViewModel.popularity, driven by bit 0x2.
     */
    @NonNull
    public final android.widget.TextView contentPopularityText;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView contentProfileImage;
    @NonNull
    public final android.widget.LinearLayout contentRoot;
    @NonNull
    public final android.widget.Button contentRootNewNode;
    @NonNull
    public final android.widget.Button contentRootNewStory;
    @NonNull
    public final android.widget.ImageView contentSearchIcon;
    @NonNull
    public final android.widget.ImageView contentShareIcon;
    @NonNull
    public final android.support.constraint.ConstraintLayout contentShareView;
    @NonNull
    public final android.widget.TextView contentTitle;
    /**
     * Receives rootViewModel.titleText, a SpannableString, driven by bit 0x40.
     */
    @NonNull
    public final android.widget.TextView contentTitleText;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView contentUserImage;
    /**
     * Shows rootViewModel.maxLength as plain text, driven by bit 0x8.
     */
    @NonNull
    public final android.widget.TextView deepestLevelTextView;
    @NonNull
    public final android.widget.ImageView downArrowImageView;
    @NonNull
    public final android.widget.ImageView feedbackImageView;
    @NonNull
    public final android.support.constraint.ConstraintLayout functionList;
    @NonNull
    public final android.widget.TextView functionTextView;
    @NonNull
    public final android.support.constraint.Guideline guideline1;
    @NonNull
    public final android.support.constraint.Guideline guideline2;
    @NonNull
    public final android.support.constraint.Guideline guideline3;
    @NonNull
    public final android.support.constraint.Guideline guideline4;
    @NonNull
    public final android.support.constraint.Guideline guideline5;
    @NonNull
    public final android.widget.ImageView leftArrowImageView;
    @NonNull
    public final android.widget.ImageView littleFeedbackImageView;
    @NonNull
    public final android.widget.TextView littleFeedbackTextView;
    /**
     * Declared and cast as a TextView, so callers must treat it as text rather than an image.
     */
    @NonNull
    public final android.widget.TextView redDotImageView;
    @NonNull
    public final android.widget.ImageView rightArrowImageView;
    @NonNull
    public final android.support.constraint.ConstraintLayout rootContentCreatorProfile;
    /**
     * Slot 0 is the layout's root view; its tag is cleared in the constructor and then set again
     * by setRootTag.
     */
    @NonNull
    public final android.support.constraint.ConstraintLayout rootLayout;
    /**
     * Receives rootViewModel.leftRefreshText, driven by bit 0x20.
     */
    @NonNull
    public final android.widget.TextView rootLeftRefreshAnimationTextView;
    /**
     * Receives rootViewModel.rightRefreshText, driven by bit 0x10.
     */
    @NonNull
    public final android.widget.TextView rootRightRefreshAnimationTextView;
    @NonNull
    public final android.widget.ImageView showTaskImageView;
    @NonNull
    public final android.widget.ImageView taskButton;
    @NonNull
    public final android.widget.ImageView taskCircleImageView;
    @NonNull
    public final android.support.constraint.ConstraintLayout taskGuideView;
    @NonNull
    public final android.widget.ImageView taskPullDownArrow;
    @NonNull
    public final android.widget.ImageView taskPullUpArrow;
    // variables
    @Nullable
    private com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel mRootViewModel;
    /**
     * Bits 0x1 to 0x80 stand for the eight observable fields in the order of the local field ids,
     * 0x100 for a newly set view model and 0x200 for a full refresh. Every read and write happens
     * while holding this object's lock. The constructor's invalidateAll replaces the starting
     * value of -1 right away.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 8 passed to the base class is the number of observable slots this binding can listen to,
     * matching the local field ids 0 to 7 used by updateRegistration and onFieldChange.
     */
    public ActivityRootBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 8);
        // mapBindings walks the view tree once and returns 55 slots. Views with bindings are
        // placed by their layout tag, and the others by the id map, so every cast below relies on
        // that numbering.
        final Object[] bindings = mapBindings(bindingComponent, root, 55, sIncludes, sViewsWithIds);
        this.chatCircleImageView = (android.widget.ImageView) bindings[17];
        this.chatListRoom = (android.widget.ImageView) bindings[16];
        this.constraintLayout2 = (android.support.constraint.ConstraintLayout) bindings[23];
        this.containerFire = (android.support.constraint.ConstraintLayout) bindings[25];
        this.containerTopView = (android.support.constraint.ConstraintLayout) bindings[9];
        this.contentAtIcon = (android.widget.ImageView) bindings[41];
        this.contentButtomBar = (android.support.constraint.ConstraintLayout) bindings[36];
        this.contentChatIcon = (android.widget.ImageView) bindings[44];
        this.contentContentText = (android.widget.TextView) bindings[6];
        // Clearing the tag removes the marker that was used to locate this view, leaving the tag
        // free for other code.
        this.contentContentText.setTag(null);
        this.contentCreatorUsername = (android.widget.TextView) bindings[7];
        this.contentCreatorUsername.setTag(null);
        this.contentFinish = (android.widget.ImageButton) bindings[11];
        this.contentFinishTouchButton = (android.widget.ImageButton) bindings[12];
        this.contentFire = (android.widget.ImageView) bindings[26];
        this.contentFollowingButton = (android.widget.Button) bindings[39];
        this.contentFollowingButtonClickView = (android.widget.Button) bindings[40];
        this.contentFollowingStory = (android.widget.ImageView) bindings[29];
        this.contentLikeIcon = (android.widget.ImageView) bindings[43];
        this.contentLikeUpvotes = (android.widget.TextView) bindings[8];
        this.contentLikeUpvotes.setTag(null);
        this.contentMain = (android.support.constraint.ConstraintLayout) bindings[24];
        this.contentPopularityText = (android.widget.TextView) bindings[1];
        this.contentPopularityText.setTag(null);
        this.contentProfileImage = (de.hdodenhof.circleimageview.CircleImageView) bindings[38];
        this.contentRoot = (android.widget.LinearLayout) bindings[50];
        this.contentRootNewNode = (android.widget.Button) bindings[51];
        this.contentRootNewStory = (android.widget.Button) bindings[52];
        this.contentSearchIcon = (android.widget.ImageView) bindings[10];
        this.contentShareIcon = (android.widget.ImageView) bindings[42];
        this.contentShareView = (android.support.constraint.ConstraintLayout) bindings[53];
        this.contentTitle = (android.widget.TextView) bindings[30];
        this.contentTitleText = (android.widget.TextView) bindings[5];
        this.contentTitleText.setTag(null);
        this.contentUserImage = (de.hdodenhof.circleimageview.CircleImageView) bindings[13];
        this.deepestLevelTextView = (android.widget.TextView) bindings[2];
        this.deepestLevelTextView.setTag(null);
        this.downArrowImageView = (android.widget.ImageView) bindings[35];
        this.feedbackImageView = (android.widget.ImageView) bindings[20];
        this.functionList = (android.support.constraint.ConstraintLayout) bindings[15];
        this.functionTextView = (android.widget.TextView) bindings[21];
        this.guideline1 = (android.support.constraint.Guideline) bindings[45];
        this.guideline2 = (android.support.constraint.Guideline) bindings[46];
        this.guideline3 = (android.support.constraint.Guideline) bindings[48];
        this.guideline4 = (android.support.constraint.Guideline) bindings[49];
        this.guideline5 = (android.support.constraint.Guideline) bindings[47];
        this.leftArrowImageView = (android.widget.ImageView) bindings[33];
        this.littleFeedbackImageView = (android.widget.ImageView) bindings[31];
        this.littleFeedbackTextView = (android.widget.TextView) bindings[32];
        this.redDotImageView = (android.widget.TextView) bindings[14];
        this.rightArrowImageView = (android.widget.ImageView) bindings[34];
        this.rootContentCreatorProfile = (android.support.constraint.ConstraintLayout) bindings[37];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rootLeftRefreshAnimationTextView = (android.widget.TextView) bindings[3];
        this.rootLeftRefreshAnimationTextView.setTag(null);
        this.rootRightRefreshAnimationTextView = (android.widget.TextView) bindings[4];
        this.rootRightRefreshAnimationTextView.setTag(null);
        this.showTaskImageView = (android.widget.ImageView) bindings[27];
        this.taskButton = (android.widget.ImageView) bindings[18];
        this.taskCircleImageView = (android.widget.ImageView) bindings[19];
        this.taskGuideView = (android.support.constraint.ConstraintLayout) bindings[54];
        this.taskPullDownArrow = (android.widget.ImageView) bindings[28];
        this.taskPullUpArrow = (android.widget.ImageView) bindings[22];
        // Stores this binding on the root view so the data binding library can find the existing
        // binding for that view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes all eight TextViews, even
        // while no view model is set and the values are null.
        invalidateAll();
    }

    /**
     * Sets only bit 0x200, which is enough because every mask tested in executeBindings includes
     * it. For example, 0x200 & 0x301 is 0x200, which is nonzero, so the contentText block runs.
     * Assigning rather than OR-ing is harmless, since this bit already selects every block.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Reports true from any change or invalidation until executeBindings takes and clears the
     * mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only the BR.rootViewModel id. Any other id returns false and leaves the binding
     * unchanged, so callers can use the return value to see whether this layout declares that
     * variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.renletec.android.pizaiyang.BR.rootViewModel == variableId) {
            // The cast throws ClassCastException when a non-null object of another type is passed
            // for rootViewModel.
            setRootViewModel((com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null model is allowed. The next executeBindings then reads no fields, drops all eight
     * listener registrations and sets every bound TextView to null text.
     */
    public void setRootViewModel(@Nullable com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel RootViewModel) {
        // The reference is stored outside the lock. executeBindings copies it into a local at its
        // start, so a pass in progress keeps using one model.
        this.mRootViewModel = RootViewModel;
        synchronized(this) {
            // Bit 0x100 appears in every field mask, so a new model forces all eight fields to be
            // re-read and re-registered, not only those that changed.
            mDirtyFlags |= 0x100L;
        }
        // Notifies listeners of this binding that rootViewModel changed, then schedules the rebind.
        notifyPropertyChanged(com.renletec.android.pizaiyang.BR.rootViewModel);
        // Asks for executeBindings to run later. The base class decides when, so the views do not
        // change until that pass.
        super.requestRebind();
    }
    @Nullable
    public com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel getRootViewModel() {
        return mRootViewModel;
    }

    /**
     * localFieldId is the slot number that executeBindings passed to updateRegistration for that
     * field, so the case numbers here must stay aligned with those calls. The unchecked casts
     * depend on the same pairing. An unknown slot returns false and schedules nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRootViewModelContentText((android.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
            case 1 :
                return onChangeRootViewModelPopularity((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeRootViewModelCreatorUpvotes((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeRootViewModelMaxLength((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeRootViewModelRightRefreshText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeRootViewModelLeftRefreshText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeRootViewModelTitleText((android.databinding.ObservableField<android.text.SpannableString>) object, fieldId);
            case 7 :
                return onChangeRootViewModelCreatorUsername((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, which an ObservableField reports when its whole value is set, marks bit 0x1.
     * Any other property id is ignored and returns false, so no rebind is scheduled for it.
     */
    private boolean onChangeRootViewModelContentText(android.databinding.ObservableField<android.text.SpannableString> RootViewModelContentText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for slot 1, setting bit 0x2, which leads to contentPopularityText.
     */
    private boolean onChangeRootViewModelPopularity(android.databinding.ObservableField<java.lang.String> RootViewModelPopularity, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, setting bit 0x4, which leads to contentLikeUpvotes.
     */
    private boolean onChangeRootViewModelCreatorUpvotes(android.databinding.ObservableField<java.lang.String> RootViewModelCreatorUpvotes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3, setting bit 0x8, which leads to deepestLevelTextView.
     */
    private boolean onChangeRootViewModelMaxLength(android.databinding.ObservableField<java.lang.String> RootViewModelMaxLength, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, setting bit 0x10, which leads to rootRightRefreshAnimationTextView.
     */
    private boolean onChangeRootViewModelRightRefreshText(android.databinding.ObservableField<java.lang.String> RootViewModelRightRefreshText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5, setting bit 0x20, which leads to rootLeftRefreshAnimationTextView.
     */
    private boolean onChangeRootViewModelLeftRefreshText(android.databinding.ObservableField<java.lang.String> RootViewModelLeftRefreshText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6, setting bit 0x40, which leads to contentTitleText.
     */
    private boolean onChangeRootViewModelTitleText(android.databinding.ObservableField<android.text.SpannableString> RootViewModelTitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7, setting bit 0x80, which leads to contentCreatorUsername.
     */
    private boolean onChangeRootViewModelCreatorUsername(android.databinding.ObservableField<java.lang.String> RootViewModelCreatorUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Runs in two phases. It first gathers the new values for every dirty field, then writes
        // them into the views. Values that are not dirty stay null but are never written, because
        // each write uses the same mask as its read.
        long dirtyFlags = 0;
        // The mask is copied and reset in one locked step. A change that arrives while views are
        // being updated sets fresh bits and causes another pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String rootViewModelCreatorUpvotes = null;
        android.text.SpannableString rootViewModelContentText = null;
        // The view model is read once, so every field in this pass comes from the same model even
        // if setRootViewModel runs at the same time.
        com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel rootViewModel = mRootViewModel;
        java.lang.String rootViewModelRightRefreshText = null;
        java.lang.String rootViewModelPopularity = null;
        android.text.SpannableString rootViewModelTitleText = null;
        java.lang.String rootViewModelCreatorUsername = null;
        java.lang.String rootViewModelMaxLength = null;
        java.lang.String rootViewModelLeftRefreshText = null;
        android.databinding.ObservableField<android.text.SpannableString> rootViewModelContentText1 = null;
        android.databinding.ObservableField<java.lang.String> rootViewModelCreatorUpvotes1 = null;
        android.databinding.ObservableField<android.text.SpannableString> rootViewModelTitleText1 = null;
        android.databinding.ObservableField<java.lang.String> rootViewModelCreatorUsername1 = null;
        android.databinding.ObservableField<java.lang.String> rootViewModelPopularity1 = null;
        android.databinding.ObservableField<java.lang.String> rootViewModelMaxLength1 = null;
        android.databinding.ObservableField<java.lang.String> rootViewModelRightRefreshText1 = null;
        android.databinding.ObservableField<java.lang.String> rootViewModelLeftRefreshText1 = null;

        // 0x3ff covers all ten bits. With none set, nothing needs reading, and the write checks
        // below also fail.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // 0x301 combines the contentText bit 0x1 with 0x100 and 0x200. After setRootViewModel
            // the mask is 0x100, and 0x100 & 0x301 is nonzero, so contentText is re-read from the
            // new model.
            if ((dirtyFlags & 0x301L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.contentText
                        rootViewModelContentText1 = rootViewModel.getContentText();
                    }
                    // This runs even when the field is null. Passing null removes the old listener
                    // from slot 0, and passing a new ObservableField moves the listener to it, so
                    // later set() calls reach onChangeRootViewModelContentText.
                    updateRegistration(0, rootViewModelContentText1);


                    // A null ObservableField leaves the value null, which later clears the
                    // TextView's text.
                    if (rootViewModelContentText1 != null) {
                        // read RootViewModel.contentText.get()
                        rootViewModelContentText = rootViewModelContentText1.get();
                    }
            }
            // 0x302 is the popularity bit 0x2 plus the model and full-refresh bits, and slot 1 is
            // registered to match onFieldChange case 1.
            if ((dirtyFlags & 0x302L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.popularity
                        rootViewModelPopularity1 = rootViewModel.getPopularity();
                    }
                    updateRegistration(1, rootViewModelPopularity1);


                    if (rootViewModelPopularity1 != null) {
                        // read RootViewModel.popularity.get()
                        rootViewModelPopularity = rootViewModelPopularity1.get();
                    }
            }
            // 0x304 covers creatorUpvotes using slot 2. Its value goes to contentLikeUpvotes.
            if ((dirtyFlags & 0x304L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.creatorUpvotes
                        rootViewModelCreatorUpvotes1 = rootViewModel.getCreatorUpvotes();
                    }
                    updateRegistration(2, rootViewModelCreatorUpvotes1);


                    if (rootViewModelCreatorUpvotes1 != null) {
                        // read RootViewModel.creatorUpvotes.get()
                        rootViewModelCreatorUpvotes = rootViewModelCreatorUpvotes1.get();
                    }
            }
            // 0x308 covers maxLength using slot 3. The String is shown as text in
            // deepestLevelTextView, not applied as a length limit.
            if ((dirtyFlags & 0x308L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.maxLength
                        rootViewModelMaxLength1 = rootViewModel.getMaxLength();
                    }
                    updateRegistration(3, rootViewModelMaxLength1);


                    if (rootViewModelMaxLength1 != null) {
                        // read RootViewModel.maxLength.get()
                        rootViewModelMaxLength = rootViewModelMaxLength1.get();
                    }
            }
            // 0x310 covers rightRefreshText using slot 4.
            if ((dirtyFlags & 0x310L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.rightRefreshText
                        rootViewModelRightRefreshText1 = rootViewModel.getRightRefreshText();
                    }
                    updateRegistration(4, rootViewModelRightRefreshText1);


                    if (rootViewModelRightRefreshText1 != null) {
                        // read RootViewModel.rightRefreshText.get()
                        rootViewModelRightRefreshText = rootViewModelRightRefreshText1.get();
                    }
            }
            // 0x320 covers leftRefreshText using slot 5.
            if ((dirtyFlags & 0x320L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.leftRefreshText
                        rootViewModelLeftRefreshText1 = rootViewModel.getLeftRefreshText();
                    }
                    updateRegistration(5, rootViewModelLeftRefreshText1);


                    if (rootViewModelLeftRefreshText1 != null) {
                        // read RootViewModel.leftRefreshText.get()
                        rootViewModelLeftRefreshText = rootViewModelLeftRefreshText1.get();
                    }
            }
            // 0x340 covers titleText using slot 6, read as a SpannableString.
            if ((dirtyFlags & 0x340L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.titleText
                        rootViewModelTitleText1 = rootViewModel.getTitleText();
                    }
                    updateRegistration(6, rootViewModelTitleText1);


                    if (rootViewModelTitleText1 != null) {
                        // read RootViewModel.titleText.get()
                        rootViewModelTitleText = rootViewModelTitleText1.get();
                    }
            }
            // 0x380 covers creatorUsername using slot 7.
            if ((dirtyFlags & 0x380L) != 0) {
                    if (rootViewModel != null) {
                        // read RootViewModel.creatorUsername
                        rootViewModelCreatorUsername1 = rootViewModel.getCreatorUsername();
                    }
                    updateRegistration(7, rootViewModelCreatorUsername1);


                    if (rootViewModelCreatorUsername1 != null) {
                        // read RootViewModel.creatorUsername.get()
                        rootViewModelCreatorUsername = rootViewModelCreatorUsername1.get();
                    }
            }
        }
        // Each write uses the same mask as its read above, so a view is only touched when its
        // value was actually re-read in this pass.
        if ((dirtyFlags & 0x301L) != 0) {

            // The SpannableString is passed as a CharSequence, so any spans it carries reach the
            // TextView.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentContentText, rootViewModelContentText);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentCreatorUsername, rootViewModelCreatorUsername);
        }
        // The creatorUpvotes value lands in contentLikeUpvotes, not in a view named after upvotes
        // of the creator.
        if ((dirtyFlags & 0x304L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentLikeUpvotes, rootViewModelCreatorUpvotes);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentPopularityText, rootViewModelPopularity);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentTitleText, rootViewModelTitleText);
        }
        // maxLength reaches deepestLevelTextView under mask 0x308.
        if ((dirtyFlags & 0x308L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.deepestLevelTextView, rootViewModelMaxLength);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.rootLeftRefreshAnimationTextView, rootViewModelLeftRefreshText);
        }
        // The last write. The views are independent, so the order of these writes does not matter.
        if ((dirtyFlags & 0x310L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.rootRightRefreshAnimationTextView, rootViewModelRightRefreshText);
        }
    }
/**
 * Uses the app-wide default DataBindingComponent and leaves the choice of parent and attaching to
 * the caller.
 */
@NonNull
    public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflating through DataBindingUtil lets the library create this binding for the
        // activity_root layout and return it already typed.
        return android.databinding.DataBindingUtil.<ActivityRootBinding>inflate(inflater, com.renletec.android.pizaiyang.R.layout.activity_root, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout parameters from the layout file are not
        // resolved against any container.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then goes through bind, which checks
        // the root tag before building the binding.
        return bind(inflater.inflate(com.renletec.android.pizaiyang.R.layout.activity_root, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityRootBinding bind(@NonNull View view) {
        // Binds an already inflated view using the default component.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRootBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root of this layout carries the tag "layout/activity_root_0". Any other view,
        // including one with a null tag, fails here before any view lookup is attempted.
        if (!"layout/activity_root_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The constructor maps the views, stores the binding on the root and schedules the first
        // full pass.
        return new ActivityRootBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): rootViewModel.contentText
        flag 1 (0x2L): rootViewModel.popularity
        flag 2 (0x4L): rootViewModel.creatorUpvotes
        flag 3 (0x8L): rootViewModel.maxLength
        flag 4 (0x10L): rootViewModel.rightRefreshText
        flag 5 (0x20L): rootViewModel.leftRefreshText
        flag 6 (0x40L): rootViewModel.titleText
        flag 7 (0x80L): rootViewModel.creatorUsername
        flag 8 (0x100L): rootViewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
