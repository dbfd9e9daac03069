/*
 * Turns a layout resource id plus its inflated root view into the generated binding object for
 * that layout, and maps layout tags and small integer ids back to layout ids and names.
 * getDataBinder first checks that the root view of a registered layout carries a tag. It then
 * compares the tag with the single string expected for that layout and builds the binding, or
 * throws if the tag differs. getLayoutId resolves a tag string to a layout id through the same
 * InnerLayoutIdLookup map that getDataBinder consults, so the map keys and the strings in the
 * switch must agree for the two directions to round-trip. convertBrIdToString is a bounds-checked
 * array lookup, and both lookup tables are static, so no per-instance state exists.
 */
package android.databinding;

import android.view.View;

import com.renletec.android.pizaiyang.databinding.ActivityAtPeopleBinding;
import com.renletec.android.pizaiyang.databinding.ActivityBindPhoneNumberBinding;
import com.renletec.android.pizaiyang.databinding.ActivityChatMemberDetailBinding;
import com.renletec.android.pizaiyang.databinding.ActivityChatMessageListBinding;
import com.renletec.android.pizaiyang.databinding.ActivityChatPrivateConfigBinding;
import com.renletec.android.pizaiyang.databinding.ActivityChatRoomListBinding;
import com.renletec.android.pizaiyang.databinding.ActivityEnterPhoneNumberBinding;
import com.renletec.android.pizaiyang.databinding.ActivityFollowBinding;
import com.renletec.android.pizaiyang.databinding.ActivityGuideBinding;
import com.renletec.android.pizaiyang.databinding.ActivityHotRankBinding;
import com.renletec.android.pizaiyang.databinding.ActivityIntroduceBinding;
import com.renletec.android.pizaiyang.databinding.ActivityInviteChatFriendBinding;
import com.renletec.android.pizaiyang.databinding.ActivityNodeBinding;
import com.renletec.android.pizaiyang.databinding.ActivityPostNodeBinding;
import com.renletec.android.pizaiyang.databinding.ActivityPostStoryBinding;
import com.renletec.android.pizaiyang.databinding.ActivityProfileBinding;
import com.renletec.android.pizaiyang.databinding.ActivityRootBinding;
import com.renletec.android.pizaiyang.databinding.ActivitySearchAllBinding;
import com.renletec.android.pizaiyang.databinding.ActivitySearchBinding;
import com.renletec.android.pizaiyang.databinding.ActivitySearchPeopleBinding;
import com.renletec.android.pizaiyang.databinding.ActivityValidateSmsCodeBinding;
import com.renletec.android.pizaiyang.databinding.ActivityVoteBinding;
import com.renletec.android.pizaiyang.databinding.FragmentPostStoryBinding;
import com.renletec.android.pizaiyang.databinding.FragmentSearchPeopleBinding;
import com.renletec.android.pizaiyang.databinding.FragmentSearchStroyBinding;
import com.renletec.android.pizaiyang.databinding.FragmentSettingsBottomSheetDialogBinding;
import com.renletec.android.pizaiyang.databinding.FragmentUpLevelHistoryBinding;
import com.renletec.android.pizaiyang.databinding.ItemPostNodeBinding;
import com.renletec.android.pizaiyang.databinding.ToastCustomBinding;

import java.util.HashMap;

/**
 * Holds no fields, so one instance can serve any number of calls. All per-layout knowledge lives
 * in the switch below and in the two nested lookup classes.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Resolves a single-root layout to its binding; layoutId picks the case, and the view's tag must
   * then match that case's string exactly. For a layout id the switch does not list, the method
   * returns null rather than throwing, whatever the tag is. Example: R.layout.activity_root with
   * tag "layout/activity_root_0" yields a new ActivityRootBinding, while the same id with tag
   * "layout/activity_root_1" throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // The tag is read once and reused by both the null check and the comparison in the chosen
    // case. It is compared with String.equals, so a tag that is not a String never matches and
    // falls into that case's throw.
    final Object tag = view.getTag();
    // Only layouts this mapper knows about require a tag; unknown ones fall through to null.
    if(InnerLayoutIdLookup.sKeys.containsValue(layoutId)) {
      // Reached only for ids present among the map's values. containsValue scans the values one by
      // one, so this check grows with the number of registered layouts. A null tag stops here with
      // a RuntimeException, which is why the case branches below never see null for a mapped id.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Each case follows one pattern: the expected tag is "layout/" plus the layout name plus "_0",
    // and any other tag throws IllegalArgumentException carrying the received value. Every case
    // either returns or throws, so none falls through into the next.
    switch(layoutId) {
      case  com.renletec.android.pizaiyang.R.layout.fragment_up_level_history:
        if ("layout/fragment_up_level_history_0".equals(tag)) {
          return new FragmentUpLevelHistoryBinding(bindingComponent, view);
        }
        // Example: a view whose tag belongs to another layout, such as "layout/item_post_node_0",
        // passed with the fragment_up_level_history id reaches this throw, since only the exact
        // string above is accepted here.
        throw new IllegalArgumentException("The tag for fragment_up_level_history is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.item_post_node:
        if ("layout/item_post_node_0".equals(tag)) {
          return new ItemPostNodeBinding(bindingComponent, view);
        }
        // The message builds the tag in by string concatenation, so the tag object's toString text
        // is what appears in the exception.
        throw new IllegalArgumentException("The tag for item_post_node is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.toast_custom:
        if ("layout/toast_custom_0".equals(tag)) {
          return new ToastCustomBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for toast_custom is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_at_people:
        if ("layout/activity_at_people_0".equals(tag)) {
          return new ActivityAtPeopleBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_at_people is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_bind_phone_number:
        if ("layout/activity_bind_phone_number_0".equals(tag)) {
          return new ActivityBindPhoneNumberBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_bind_phone_number is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_chat_member_detail:
        if ("layout/activity_chat_member_detail_0".equals(tag)) {
          return new ActivityChatMemberDetailBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_chat_member_detail is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_chat_message_list:
        if ("layout/activity_chat_message_list_0".equals(tag)) {
          return new ActivityChatMessageListBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_chat_message_list is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_chat_private_config:
        if ("layout/activity_chat_private_config_0".equals(tag)) {
          return new ActivityChatPrivateConfigBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_chat_private_config is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_chat_room_list:
        if ("layout/activity_chat_room_list_0".equals(tag)) {
          return new ActivityChatRoomListBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_chat_room_list is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_enter_phone_number:
        if ("layout/activity_enter_phone_number_0".equals(tag)) {
          return new ActivityEnterPhoneNumberBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_enter_phone_number is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_follow:
        if ("layout/activity_follow_0".equals(tag)) {
          return new ActivityFollowBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_follow is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_guide:
        if ("layout/activity_guide_0".equals(tag)) {
          return new ActivityGuideBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_guide is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_hot_rank:
        if ("layout/activity_hot_rank_0".equals(tag)) {
          return new ActivityHotRankBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_hot_rank is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_introduce:
        if ("layout/activity_introduce_0".equals(tag)) {
          return new ActivityIntroduceBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_introduce is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_invite_chat_friend:
        if ("layout/activity_invite_chat_friend_0".equals(tag)) {
          return new ActivityInviteChatFriendBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_invite_chat_friend is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_node:
        if ("layout/activity_node_0".equals(tag)) {
          return new ActivityNodeBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_node is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_post_node:
        if ("layout/activity_post_node_0".equals(tag)) {
          return new ActivityPostNodeBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_post_node is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_post_story:
        if ("layout/activity_post_story_0".equals(tag)) {
          return new ActivityPostStoryBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_post_story is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_profile:
        if ("layout/activity_profile_0".equals(tag)) {
          return new ActivityProfileBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_root:
        if ("layout/activity_root_0".equals(tag)) {
          return new ActivityRootBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_root is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_search:
        if ("layout/activity_search_0".equals(tag)) {
          return new ActivitySearchBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_search_all:
        if ("layout/activity_search_all_0".equals(tag)) {
          return new ActivitySearchAllBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_search_all is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_search_people:
        if ("layout/activity_search_people_0".equals(tag)) {
          return new ActivitySearchPeopleBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_search_people is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_validate_sms_code:
        if ("layout/activity_validate_sms_code_0".equals(tag)) {
          return new ActivityValidateSmsCodeBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_validate_sms_code is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.activity_vote:
        if ("layout/activity_vote_0".equals(tag)) {
          return new ActivityVoteBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_vote is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.fragment_post_story:
        if ("layout/fragment_post_story_0".equals(tag)) {
          return new FragmentPostStoryBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_post_story is invalid. Received: " + tag);
      case  com.renletec.android.pizaiyang.R.layout.fragment_search_people:
        if ("layout/fragment_search_people_0".equals(tag)) {
          return new FragmentSearchPeopleBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search_people is invalid. Received: " + tag);
      // The string compared here must equal the key put into InnerLayoutIdLookup for this layout,
      // character for character as written there. Otherwise getLayoutId would return an id whose
      // tag this case then rejects.
      case  com.renletec.android.pizaiyang.R.layout.fragment_search_stroy:
        if ("layout/fragment_search_stroy_0".equals(tag)) {
          return new FragmentSearchStroyBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search_stroy is invalid. Received: " + tag);
      // Adding a layout means a case like this one plus a matching put in InnerLayoutIdLookup.
      // Without the map entry, a null tag for that layout would skip the RuntimeException above
      // and surface here as an IllegalArgumentException with "Received: null".
      case  com.renletec.android.pizaiyang.R.layout.fragment_settings_bottom_sheet_dialog:
        if ("layout/fragment_settings_bottom_sheet_dialog_0".equals(tag)) {
          return new FragmentSettingsBottomSheetDialogBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings_bottom_sheet_dialog is invalid. Received: " + tag);
    }
    // Reached only when layoutId matches no case. With the current tables such an id is also
    // absent from the map, so no tag was required, and callers get null rather than an exception.
    return null;
  }

  /**
   * Multi-root variant: returns null for every layout id and ignores both arguments, so no binding
   * is produced through this path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Inverse of the map, from tag string to layout id. 0 marks "no layout" and is returned both for
   * a null tag and for a tag with no entry. Example: "layout/activity_vote_0" returns
   * R.layout.activity_vote, while "layout/activity_vote_1" returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap.get accepts a null key, but returning here gives the same 0 result without touching
    // the map.
    if (tag == null) {
      return 0;
    }
    // The boxed Integer is checked before unboxing; returning it directly would throw
    // NullPointerException for any unknown tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a small integer id to its name by position in InnerBrLookup.sKeys. Valid ids run from 0
   * to the array length minus one, and anything else, including negatives, yields null. Example: 1
   * gives "nodeViewModel", 5 gives "rootViewModel", and 6 or -1 give null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Both bounds are needed: without the lower one a negative id throws
    // ArrayIndexOutOfBoundsException, and without the upper one so does any id of six or more.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
        return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  /**
   * The position of each string is the id it answers to, so reordering or inserting entries shifts
   * the name returned for every later id.
   */
  private static class InnerBrLookup {
    /**
     * Index 0 is "_all", and the view-model names follow from index 1 onward.
     */
    static String[] sKeys = new String[]{
      "_all"
      ,"nodeViewModel"
      ,"postNodeViewModel"
      ,"postStoryViewModel"
      ,"profileViewModel"
      ,"rootViewModel"};
  }

  /**
   * A nested holder, so the map is built by the static initializer below when this class is first
   * used. That happens on the first getDataBinder or getLayoutId call, not when the mapper is
   * constructed.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 53 is only the initial capacity passed to HashMap, and entries beyond it are still accepted.
     * The map is mutable and shared by every instance of the mapper.
     */
    static HashMap<String, Integer> sKeys = new HashMap<String, Integer>(53);
    static {
      // Each key is the tag string expected on a layout's root view and each value is that
      // layout's id. The keys must equal the strings compared in getDataBinder's cases for the
      // same layout.
      sKeys.put("layout/fragment_up_level_history_0", com.renletec.android.pizaiyang.R.layout.fragment_up_level_history);
      sKeys.put("layout/item_post_node_0", com.renletec.android.pizaiyang.R.layout.item_post_node);
      sKeys.put("layout/toast_custom_0", com.renletec.android.pizaiyang.R.layout.toast_custom);
      sKeys.put("layout/activity_at_people_0", com.renletec.android.pizaiyang.R.layout.activity_at_people);
      sKeys.put("layout/activity_bind_phone_number_0", com.renletec.android.pizaiyang.R.layout.activity_bind_phone_number);
      sKeys.put("layout/activity_chat_member_detail_0", com.renletec.android.pizaiyang.R.layout.activity_chat_member_detail);
      sKeys.put("layout/activity_chat_message_list_0", com.renletec.android.pizaiyang.R.layout.activity_chat_message_list);
      sKeys.put("layout/activity_chat_private_config_0", com.renletec.android.pizaiyang.R.layout.activity_chat_private_config);
      sKeys.put("layout/activity_chat_room_list_0", com.renletec.android.pizaiyang.R.layout.activity_chat_room_list);
      sKeys.put("layout/activity_enter_phone_number_0", com.renletec.android.pizaiyang.R.layout.activity_enter_phone_number);
      sKeys.put("layout/activity_follow_0", com.renletec.android.pizaiyang.R.layout.activity_follow);
      sKeys.put("layout/activity_guide_0", com.renletec.android.pizaiyang.R.layout.activity_guide);
      sKeys.put("layout/activity_hot_rank_0", com.renletec.android.pizaiyang.R.layout.activity_hot_rank);
      sKeys.put("layout/activity_introduce_0", com.renletec.android.pizaiyang.R.layout.activity_introduce);
      sKeys.put("layout/activity_invite_chat_friend_0", com.renletec.android.pizaiyang.R.layout.activity_invite_chat_friend);
      sKeys.put("layout/activity_node_0", com.renletec.android.pizaiyang.R.layout.activity_node);
      sKeys.put("layout/activity_post_node_0", com.renletec.android.pizaiyang.R.layout.activity_post_node);
      sKeys.put("layout/activity_post_story_0", com.renletec.android.pizaiyang.R.layout.activity_post_story);
      sKeys.put("layout/activity_profile_0", com.renletec.android.pizaiyang.R.layout.activity_profile);
      sKeys.put("layout/activity_root_0", com.renletec.android.pizaiyang.R.layout.activity_root);
      sKeys.put("layout/activity_search_0", com.renletec.android.pizaiyang.R.layout.activity_search);
      sKeys.put("layout/activity_search_all_0", com.renletec.android.pizaiyang.R.layout.activity_search_all);
      sKeys.put("layout/activity_search_people_0", com.renletec.android.pizaiyang.R.layout.activity_search_people);
      sKeys.put("layout/activity_validate_sms_code_0", com.renletec.android.pizaiyang.R.layout.activity_validate_sms_code);
      sKeys.put("layout/activity_vote_0", com.renletec.android.pizaiyang.R.layout.activity_vote);
      sKeys.put("layout/fragment_post_story_0", com.renletec.android.pizaiyang.R.layout.fragment_post_story);
      sKeys.put("layout/fragment_search_people_0", com.renletec.android.pizaiyang.R.layout.fragment_search_people);
      sKeys.put("layout/fragment_search_stroy_0", com.renletec.android.pizaiyang.R.layout.fragment_search_stroy);
      // put replaces any earlier value for an equal key without error, so a repeated tag string
      // would silently keep only the last id given for it.
      sKeys.put("layout/fragment_settings_bottom_sheet_dialog_0", com.renletec.android.pizaiyang.R.layout.fragment_settings_bottom_sheet_dialog);
    }
  }
}
