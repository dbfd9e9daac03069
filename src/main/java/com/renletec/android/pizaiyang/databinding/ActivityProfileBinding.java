/*
 * Fills the profile layout's text views from a ProfileViewModel in one direction only; no listener
 * writes edits back. Four plain getters supply the bonus, signature, pid and username text. They
 * are read only when the view model is set or everything is invalidated. Three observable fields
 * (totalFollowers, totalFollowing, totalUpvotes) are watched and refresh their own views when they
 * change. Bits 0x1, 0x2 and 0x4 stand for those fields, 0x8 for the view model and 0x10 for full
 * invalidation. executeBindings takes and clears the mask under the object's lock, then updates
 * only the views whose tested mask shares a bit with it.
 */
package com.renletec.android.pizaiyang.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.BR;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Profile.ProfileTabsLayout;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.noties.scrollable.ScrollableLayout;

public class ActivityProfileBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id but no binding expression go in slots 8 to 25. The root and the seven
        // bound text views use slots 0 to 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 8);
        sViewsWithIds.put(R.id.content_finish_touch_button, 9);
        sViewsWithIds.put(R.id.profile_settings_button, 10);
        sViewsWithIds.put(R.id.scrollable_layout, 11);
        sViewsWithIds.put(R.id.profile_scrollview, 12);
        sViewsWithIds.put(R.id.bonus_background, 13);
        sViewsWithIds.put(R.id.profile_image, 14);
        sViewsWithIds.put(R.id.content_pid, 15);
        sViewsWithIds.put(R.id.profile_editext, 16);
        sViewsWithIds.put(R.id.chat_room_button, 17);
        sViewsWithIds.put(R.id.profile_follow_button, 18);
        sViewsWithIds.put(R.id.profile_search_user_button, 19);
        sViewsWithIds.put(R.id.linearLayout2, 20);
        sViewsWithIds.put(R.id.profile_layout_fans, 21);
        sViewsWithIds.put(R.id.profile_layout_upvote, 22);
        sViewsWithIds.put(R.id.profile_layout_follow, 23);
        sViewsWithIds.put(R.id.profile_tabs, 24);
        sViewsWithIds.put(R.id.profile_view_pager, 25);
    }
    // views
    @NonNull
    public final ImageView bonusBackground;
    @NonNull
    public final TextView bonusLabel;
    @NonNull
    public final ImageView chatRoomButton;
    @NonNull
    public final ImageButton contentFinishTouchButton;
    @NonNull
    public final TextView contentPid;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final LinearLayout linearLayout2;
    /**
     * The root ConstraintLayout sits in slot 0. It is held so that its tag can be cleared.
     */
    @NonNull
    public final ConstraintLayout navigationView;
    @NonNull
    public final Button profileEditext;
    @NonNull
    public final TextView profileFansNumber;
    @NonNull
    public final ImageView profileFollowButton;
    @NonNull
    public final TextView profileFollowerNumber;
    @NonNull
    public final CircleImageView profileImage;
    @NonNull
    public final LinearLayout profileLayoutFans;
    @NonNull
    public final LinearLayout profileLayoutFollow;
    @NonNull
    public final LinearLayout profileLayoutUpvote;
    @NonNull
    public final EditText profileNameText;
    @NonNull
    public final TextView profilePidText;
    @NonNull
    public final ScrollView profileScrollview;
    @NonNull
    public final ImageView profileSearchUserButton;
    @NonNull
    public final TextView profileSettingsButton;
    @NonNull
    public final EditText profileSignatureText;
    @NonNull
    public final ProfileTabsLayout profileTabs;
    @NonNull
    public final TextView profileTotalUpvotesNumber;
    @NonNull
    public final ViewPager profileViewPager;
    @NonNull
    public final ScrollableLayout scrollableLayout;
    // variables
    @Nullable
    private ProfileViewModel mProfileViewModel;

    public ActivityProfileBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observable fields that can be watched, local ids 0 to 2. They map
        // to totalFollowers, totalFollowing and totalUpvotes in that order.
        super(bindingComponent, root, 3);
        // The array is sized 26, covering slots 0 to 25.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.bonusBackground = (ImageView) bindings[13];
        this.bonusLabel = (TextView) bindings[2];
        this.bonusLabel.setTag(null);
        this.chatRoomButton = (ImageView) bindings[17];
        this.contentFinishTouchButton = (ImageButton) bindings[9];
        this.contentPid = (TextView) bindings[15];
        this.imageView = (ImageView) bindings[8];
        this.linearLayout2 = (LinearLayout) bindings[20];
        this.navigationView = (ConstraintLayout) bindings[0];
        // Views that were found by their layout tags have those tags cleared after mapping. Views
        // found only by id keep their tags.
        this.navigationView.setTag(null);
        this.profileEditext = (Button) bindings[16];
        this.profileFansNumber = (TextView) bindings[5];
        this.profileFansNumber.setTag(null);
        this.profileFollowButton = (ImageView) bindings[18];
        this.profileFollowerNumber = (TextView) bindings[7];
        this.profileFollowerNumber.setTag(null);
        this.profileImage = (CircleImageView) bindings[14];
        this.profileLayoutFans = (LinearLayout) bindings[21];
        this.profileLayoutFollow = (LinearLayout) bindings[23];
        this.profileLayoutUpvote = (LinearLayout) bindings[22];
        this.profileNameText = (EditText) bindings[1];
        this.profileNameText.setTag(null);
        this.profilePidText = (TextView) bindings[4];
        this.profilePidText.setTag(null);
        this.profileScrollview = (ScrollView) bindings[12];
        this.profileSearchUserButton = (ImageView) bindings[19];
        this.profileSettingsButton = (TextView) bindings[10];
        this.profileSignatureText = (EditText) bindings[3];
        this.profileSignatureText.setTag(null);
        this.profileTabs = (ProfileTabsLayout) bindings[24];
        this.profileTotalUpvotesNumber = (TextView) bindings[6];
        this.profileTotalUpvotesNumber.setTag(null);
        this.profileViewPager = (ViewPager) bindings[25];
        this.scrollableLayout = (ScrollableLayout) bindings[11];
        setRootTag(root);
        // Schedules the first pass. Its 0x10 bit satisfies every mask in executeBindings, so all
        // seven views are filled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x10 replaces pending bits without losing work, because 0x10 alone
                // reaches every branch.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false and changes nothing.
        if (BR.profileViewModel == variableId) {
            setProfileViewModel((ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProfileViewModel(@Nullable ProfileViewModel ProfileViewModel) {
        this.mProfileViewModel = ProfileViewModel;
        synchronized(this) {
            // Bit 0x8 is included in 0x18, 0x19, 0x1a and 0x1c. A new view model, or a null one,
            // therefore refreshes every bound view and re-registers all three observable fields.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.profileViewModel);
        super.requestRebind();
    }
    @Nullable
    public ProfileViewModel getProfileViewModel() {
        return mProfileViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local ids follow the order of the updateRegistration calls. A true result makes the
        // base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeProfileViewModelTotalFollowers((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeProfileViewModelTotalFollowing((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeProfileViewModelTotalUpvotes((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProfileViewModelTotalFollowers(android.databinding.ObservableField<java.lang.String> ProfileViewModelTotalFollowers, int fieldId) {
        // field id 0 means the whole field changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProfileViewModelTotalFollowing(android.databinding.ObservableField<java.lang.String> ProfileViewModelTotalFollowing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProfileViewModelTotalUpvotes(android.databinding.ObservableField<java.lang.String> ProfileViewModelTotalUpvotes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and cleared in one locked step, so bits set during the pass are kept
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String profileViewModelTotalFollowersGet = null;
        java.lang.String profileViewModelBonusTextGet = null;
        java.lang.String profileViewModelSignatureTextGet = null;
        java.lang.String profileViewModelPidTextGet = null;
        java.lang.String profileViewModelTotalFollowingGet = null;
        java.lang.String profileViewModelUsernameTextGet = null;
        java.lang.String profileViewModelTotalUpvotesGet = null;
        android.databinding.ObservableField<java.lang.String> profileViewModelTotalFollowing = null;
        android.databinding.ObservableField<java.lang.String> profileViewModelTotalFollowers = null;
        com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel profileViewModel = mProfileViewModel;
        android.databinding.ObservableField<java.lang.String> profileViewModelTotalUpvotes = null;

        // The mask 0x1f covers all five bits. If none is set, both the reads and the view updates
        // are skipped.
        if ((dirtyFlags & 0x1fL) != 0) {


            // The mask 0x18 is 0x8 plus 0x10. The four getters are not observed, so a later change
            // to, for example, the username reaches the view only when the view model is set again
            // or invalidateAll runs.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (profileViewModel != null) {
                        // read profileViewModel.bonusText
                        profileViewModelBonusTextGet = profileViewModel.getBonusText();
                        // read profileViewModel.signatureText
                        profileViewModelSignatureTextGet = profileViewModel.getSignatureText();
                        // read profileViewModel.pidText
                        profileViewModelPidTextGet = profileViewModel.getPidText();
                        // read profileViewModel.usernameText
                        profileViewModelUsernameTextGet = profileViewModel.getUsernameText();
                    }
            }
            // The mask 0x19 adds the totalFollowers bit. For example, when only totalUpvotes fires
            // (0x4), 0x4 fails 0x18, 0x19 and 0x1a but passes 0x1c, so only
            // profileTotalUpvotesNumber is rewritten.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (profileViewModel != null) {
                        // read profileViewModel.totalFollowers
                        profileViewModelTotalFollowers = profileViewModel.getTotalFollowers();
                    }
                    // Registering runs even for a null field, which drops the listener on the
                    // previous view model's field. A non-null field is watched from here on.
                    updateRegistration(0, profileViewModelTotalFollowers);

                    if (profileViewModelTotalFollowers != null) {
                        // read profileViewModel.totalFollowers.get()
                        profileViewModelTotalFollowersGet = profileViewModelTotalFollowers.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (profileViewModel != null) {
                        // read profileViewModel.totalFollowing
                        profileViewModelTotalFollowing = profileViewModel.getTotalFollowing();
                    }
                    // Slot 1 now tracks the current totalFollowing field. Its later set calls
                    // arrive at onFieldChange as local id 1.
                    updateRegistration(1, profileViewModelTotalFollowing);

                    if (profileViewModelTotalFollowing != null) {
                        // read profileViewModel.totalFollowing.get()
                        profileViewModelTotalFollowingGet = profileViewModelTotalFollowing.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (profileViewModel != null) {
                        // read profileViewModel.totalUpvotes
                        profileViewModelTotalUpvotes = profileViewModel.getTotalUpvotes();
                    }
                    // Slot 2 is re-pointed at the current totalUpvotes field, or cleared when
                    // there is none.
                    updateRegistration(2, profileViewModelTotalUpvotes);

                    if (profileViewModelTotalUpvotes != null) {
                        // read profileViewModel.totalUpvotes.get()
                        profileViewModelTotalUpvotesGet = profileViewModelTotalUpvotes.get();
                    }
            }
        }
        // The username and signature go into EditTexts, but nothing copies typed text back. A
        // user's edit stays in the view until the next pass whose mask includes 0x8 or 0x10
        // overwrites it.
        if ((dirtyFlags & 0x18L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.bonusLabel, profileViewModelBonusTextGet);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileNameText, profileViewModelUsernameTextGet);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profilePidText, profileViewModelPidTextGet);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileSignatureText, profileViewModelSignatureTextGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // totalFollowers is shown in profileFansNumber.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileFansNumber, profileViewModelTotalFollowersGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // totalFollowing is shown in profileFollowerNumber.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileFollowerNumber, profileViewModelTotalFollowingGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // A null totalUpvotes field, or a null view model, leaves the value null for this
            // view.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.profileTotalUpvotesNumber, profileViewModelTotalUpvotesGet);
        }
    }

    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The layout is inflated into the given parent, and DataBindingUtil returns the binding
        // created for it.
        return (ActivityProfileBinding) DataBindingUtil.inflate(inflater, R.layout.activity_profile, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then relies on bind to check the root tag.
        return bind(inflater.inflate(R.layout.activity_profile, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProfileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root tag must name this layout. A mismatch or a missing tag throws, and the message
        // includes the tag that was found.
        if (!"layout/activity_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProfileBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): profileViewModel.totalFollowers
        flag 1 (0x2L): profileViewModel.totalFollowing
        flag 2 (0x4L): profileViewModel.totalUpvotes
        flag 3 (0x8L): profileViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
