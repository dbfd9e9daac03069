/*
 * Drives the room member screens from start to finish. Each test logs in through the chat list,
 * opens a room and taps its operator button. It then works the member grid or the direct room's
 * config screen, checking both what the UI shows and what the server's store holds afterwards. A
 * second device for u2 is opened before each test and closed after it, so pushes the server sends
 * to that user can be counted with got. Grid cells are found by adapter position through the
 * layout manager, and awaitCells compares their name labels in order, using empty names for the
 * add and remove cells.
 */
package com.renletec.android.pizaiyang.ui.Chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Chat.MemberDetail.ChatMemberDetailActivity;
import com.renletec.android.pizaiyang.ui.Chat.MemberDetail.ChatPrivateConfigActivity;
import com.renletec.android.pizaiyang.ui.InviteChatFriend.InviteChatFragment;
import com.renletec.android.pizaiyang.ui.InviteChatFriend.InviteChatFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A room's members, the admin's removals and invites, and a direct room's block setting. */
public class ChatMembersTest extends AppTest {

    /**
     * Second device for u2, made fresh in setUp and disconnected in tearDown so its pushes never
     * carry into the next test.
     */
    private OtherMember chen;

    @Before
    public void setUp() throws Exception {
        chen = new OtherMember("u2");
    }

    @After
    public void tearDown() throws Exception {
        chen.leave();
    }

    @Test
    public void theAdminRemovesAMemberAndInvitesAContactFoundBySearch() throws Exception {
        // A device for u3 is needed to see the invite push; it is closed in the finally block
        // because tearDown only closes the u2 device.
        OtherMember su = new OtherMember("u3");
        try {
            // u2 joins s1 first so the grid has a second member to remove.
            chen.join("s1");
            ChatMessageListActivity chat = ChatRoomTest.openRoom("u1", "雨夜的来客");
            chat.findViewById(R.id.room_operator).performClick();
            final ChatMemberDetailActivity members = ChatListTest.open(ChatMemberDetailActivity.class).get();
            // u1 wrote the story: as admin it gets an add and a remove cell after the members.
            awaitCells(members, "林小溪", "陈默", "", "");

            // Position 3 is the remove cell, after two members and the add cell; tapping it puts
            // the grid into delete mode, which shows the delete badge on u2's cell.
            cell(members, 3).findViewById(R.id.user_img).performClick();
            AppTestSupport.await(() -> cell(members, 1).findViewById(R.id.delete_member).getVisibility() == View.VISIBLE);
            // The admin's own cell at position 0 keeps its badge hidden in delete mode.
            assertEquals(View.INVISIBLE, cell(members, 0).findViewById(R.id.delete_member).getVisibility());
            cell(members, 1).findViewById(R.id.delete_member).performClick();
            // Waiting for the kicked push on u2's device confirms the server acted before the
            // store is checked.
            AppTestSupport.await(() -> chen.got("kicked-from-room", "s1").size() == 1);
            awaitCells(members, "林小溪", "");
            assertFalse(StandInServer.store().rooms.get("s1").userIds.contains("u2"));

            // With u2 gone the grid holds the admin and one empty cell, and tapping that cell at
            // position 1 opens the invite screen.
            cell(members, 1).findViewById(R.id.user_img).performClick();
            // The started intent is peeked rather than taken, and kept so the invite's result can
            // be handed back to the member screen against the same request.
            Intent inviteIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            InviteChatFriendActivity invite = AppTestSupport.follow(InviteChatFriendActivity.class);
            final RecyclerView contacts = contactRows(invite);
            // Both contacts must be listed before searching, so the later drop to a single row
            // shows that the search filtered the list.
            AppTestSupport.await(() -> AppTestSupport.texts(contacts).containsAll(Arrays.asList("赵晴", "苏青")));
            EditText search = invite.findViewById(R.id.search_content);
            search.setText("苏青");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppTestSupport.await(() -> contacts.getChildCount() == 1);
            contacts.getChildAt(0).performClick();
            invite.findViewById(R.id.invite_button).performClick();
            // Tapping invite finishes the invite screen with a result, which is delivered to the
            // member screen by hand; the invite push and the store change are only awaited after
            // that delivery.
            assertTrue(invite.isFinishing());
            shadowOf(members).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());

            AppTestSupport.await(() -> su.got("invite-to-room", "s1").size() == 1);
            assertTrue(StandInServer.store().rooms.get("s1").userIds.contains("u3"));
            // Only the contact picked after the search joins the room; u5 does not.
            assertFalse(StandInServer.store().rooms.get("s1").userIds.contains("u5"));
        } finally {
            su.leave();
        }
    }

    @Test
    public void theWriterListedAfterAnotherAdminIsStillAdmin() throws Exception {
        chen.join("s1");
        // The store is changed while holding its lock, putting u2 ahead of u1 in the admin list;
        // the grid must still give u1 the add and remove cells, so u1 counts as admin even when it
        // is not the first admin id.
        synchronized (StandInServer.store()) {
            StandInServer.store().rooms.get("s1").adminUserIds.add(0, "u2");
        }
        ChatMessageListActivity chat = ChatRoomTest.openRoom("u1", "雨夜的来客");
        chat.findViewById(R.id.room_operator).performClick();
        ChatMemberDetailActivity members = ChatListTest.open(ChatMemberDetailActivity.class).get();
        awaitCells(members, "林小溪", "陈默", "", "");
    }

    @Test
    public void aMemberWhoIsNotAdminGetsNoRemoveCellAndCanLeave() throws Exception {
        // u2 joined the room of u1's story from its other device.
        chen.join("s1");
        // Opened as u2, a member but not an admin: the grid shows the two members and one extra
        // cell only.
        ChatMessageListActivity chat = ChatRoomTest.openRoom("u2", "雨夜的来客");
        chat.findViewById(R.id.room_operator).performClick();
        // Kept so the member screen's result can be handed back to the chat screen.
        Intent memberIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ChatMemberDetailActivity members = ChatListTest.open(ChatMemberDetailActivity.class).get();
        awaitCells(members, "林小溪", "陈默", "");

        // Quitting asks for confirmation; the dialog's negative button is the one pressed here,
        // and the store check below shows that u2 left.
        members.findViewById(R.id.quit_room).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.await(members::isFinishing);
        assertFalse(StandInServer.store().rooms.get("s1").userIds.contains("u2"));
        // The member screen's result is delivered to the chat by hand; the chat finishing on it
        // shows that quitting also closes the room.
        shadowOf(chat).receiveResult(memberIntent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void blockingInADirectRoomReachesTheOtherMember() throws Exception {
        // u2 creates the direct room with u1; the store checks below find it under the id u1-u2.
        chen.directRoomWith("u1");
        ChatMessageListActivity chat = ChatRoomTest.openRoom("u1", "陈默");
        chat.findViewById(R.id.room_operator).performClick();
        final ChatPrivateConfigActivity config = ChatListTest.open(ChatPrivateConfigActivity.class).get();
        final TextView label = config.findViewById(R.id.banned_textview);
        assertEquals("拉黑", label.getText().toString());

        // The first tap asks to confirm, and its negative button is pressed. The wait needs both
        // the blacklist push on u2's device and the label's new text, since the two arrive
        // separately.
        label.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.await(() -> chen.got("blacklist-user").size() == 1 && "解除拉黑".equals(label.getText().toString()));
        assertEquals(Arrays.asList("u2"), StandInServer.store().rooms.get("u1-u2").bannedUserIds);

        // A second tap unblocks without a dialog, the label returns to its first text, and the
        // room's banned list empties.
        label.performClick();
        AppTestSupport.await(() -> "拉黑".equals(label.getText().toString()));
        assertTrue(StandInServer.store().rooms.get("u1-u2").bannedUserIds.isEmpty());
    }

    /** The contacts tab's list. */
    private static RecyclerView contactRows(InviteChatFriendActivity invite) {
        // Searches the invite screen's fragments for the contacts tab, and fails the test by name
        // if none is there.
        for (Fragment fragment : invite.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InviteChatFragment) {
                return fragment.getView().findViewById(R.id.search_recyclerview);
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /**
     * Only positions the layout manager has laid out are found; a missing position fails the
     * assertion here.
     */
    private static View cell(ChatMemberDetailActivity members, int position) {
        RecyclerView grid = members.findViewById(R.id.chat_member_recyclerview);
        View cell = grid.getLayoutManager().findViewByPosition(position);
        assertNotNull(cell);
        return cell;
    }

    /** Waits until the grid shows these cells, by name ("" for the add and remove cells). */
    private static void awaitCells(final ChatMemberDetailActivity members, final String... names) throws Exception {
        // On timeout, the await's AssertionError is replaced by one listing the cells actually
        // shown beside the expected ones.
        final RecyclerView grid = members.findViewById(R.id.chat_member_recyclerview);
        try {
            AppTestSupport.await(() -> cellNames(grid).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            throw new AssertionError("cells " + cellNames(grid) + ", expected " + Arrays.asList(names));
        }
    }

    /**
     * Builds one entry per adapter item. A position with no laid-out view gives null, so such a
     * grid never equals the expected names and the wait goes on.
     */
    private static List<String> cellNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = grid.getLayoutManager().findViewByPosition(i);
            names.add(cell == null ? null : ((TextView) cell.findViewById(R.id.user_name)).getText().toString());
        }
        return names;
    }
}
