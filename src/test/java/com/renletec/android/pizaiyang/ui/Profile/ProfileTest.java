package com.renletec.android.pizaiyang.ui.Profile;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.repo.UserRepository;
import com.renletec.android.pizaiyang.ui.Chat.ChatMessageListActivity;
import com.renletec.android.pizaiyang.ui.Follow.FollowActivity;
import com.renletec.android.pizaiyang.ui.Search.SearchPeopleActivity;
import com.renletec.android.pizaiyang.ui.Vote.VoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One's own profile and another user's, the edits, the avatar upload, follow, chat and the lists it opens. */
public class ProfileTest extends AppTest {

    /**
     * Used for every string-resource lookup of intent extra keys and for the cache and files
     * directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = StandInServer.store();

    /** The profile as the feed opens it (token and userId extras); others open it with the userId alone. */
    private ProfileActivity open(String userId, boolean withToken) {
        Intent intent = new Intent(app, ProfileActivity.class);
        if (withToken) {
            // The token is read from the prefs that logIn fills, so logIn must run before open;
            // without a stored token the extra is null.
            intent.putExtra(app.getString(R.string.login_token), AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
        }
        intent.putExtra(app.getString(R.string.login_userId), userId);
        // setup() runs the activity through create, start and resume, so its views exist on
        // return; server loads may still be pending, which is why tests await before most checks.
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static List<String> shown(Activity activity) {
        // Tests compare this whole list, so every text view under the scroll view counts, in
        // layout order.
        return AppTestSupport.texts(activity.findViewById(R.id.profile_scrollview));
    }

    private static int icon(ImageView view) {
        // Yields the resource id the drawable was inflated from, which is how the follow button's
        // ic_follow and ic_followed states are told apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ownProfileShowsTheServersCountsAndSavesEdits() throws Exception {
        AppTestSupport.logIn("u1");
        final ProfileActivity profile = open("u1", true);
        // 3 fans, 6 upvotes on u1's paragraphs, 2 followed users
        assertEquals(Arrays.asList("林小溪", "30", "PID：", "xiaoxi", "修改", "3", "粉丝", "6", "获赞", "2", "关注"), shown(profile));
        // On one's own profile the follow and chat buttons are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_follow_button).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.chat_room_button).getVisibility());

        EditText name = profile.findViewById(R.id.profile_name_text);
        name.setText("林溪");
        // The send action on each field is what saves it; the request completes asynchronously, so
        // the test awaits the Store rather than asserting at once.
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        EditText signature = profile.findViewById(R.id.profile_signature_text);
        signature.setText("只写开头");
        signature.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppTestSupport.await(() -> store.users.get("u1").username.equals("林溪") && store.users.get("u1").signature.equals("只写开头"));
        // The local repository is updated too, so the cached user agrees with the server.
        assertEquals("林溪", new UserRepository(app).get("u1").getUsername());
    }

    private void changePid(ProfileActivity profile, String pid) {
        // Tapping this control opens the PID dialog, which is then the latest dialog.
        profile.findViewById(R.id.profile_editext).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's edit field is found by type, taking the first EditText in a depth-first
        // walk of its decor view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(pid);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTakenPidShowsTheServersErrorAndAFreeOneIsKept() throws Exception {
        AppTestSupport.logIn("u1");
        final ProfileActivity profile = open("u1", true);
        // chenmo is u2's PID, so the server refuses it; its error text appears as a toast and the
        // shown PID keeps the old value.
        changePid(profile, "chenmo");
        AppTestSupport.await(() -> "该PID已被占用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("xiaoxi", ((TextView) profile.findViewById(R.id.profile_pid_text)).getText().toString());

        // linxi is free, so both the Store and the local repository take it.
        changePid(profile, "linxi");
        AppTestSupport.await(() -> ((TextView) profile.findViewById(R.id.profile_pid_text)).getText().toString().equals("linxi"));
        assertEquals("linxi", store.users.get("u1").pid);
        assertEquals("linxi", new UserRepository(app).get("u1").getPid());
    }

    @Test
    public void aPickedImageIsUploadedAndBecomesTheAvatar() throws Exception {
        AppTestSupport.logIn("u1");
        final ProfileActivity profile = open("u1", true);
        File png = new File(app.getCacheDir(), "avatar.png");
        // A 12×7 image, so a width of 12 later identifies this bitmap as the one shown.
        ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "png", png);

        pick(profile, png);

        final String url = app.getString(R.string.aliyun_endpoint) + "/avatars/u1/avatar.png";
        AppTestSupport.await(() -> store.users.get("u1").imgUrl.equals(url));
        // Objects are keyed by their path with an /oss prefix; equal sizes mean the whole file was
        // uploaded.
        assertEquals(Files.size(png.toPath()), store.objects.get("/oss/avatars/u1/avatar.png").length);
        final ImageView avatar = profile.findViewById(R.id.profile_image);
        // Waits until the avatar is a bitmap of width 12, that is the uploaded image itself and
        // not the drawable shown before it.
        AppTestSupport.await(() -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 12;
        });
    }

    @Test
    public void twoUsersPhotosOfTheSameNameStayTheirOwn() throws Exception {
        // Both files are named avatar.png but differ in size, 12×7 against 30×30, so their bytes
        // differ.
        File first = new File(app.getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "png", first);
        File second = new File(app.getFilesDir(), "avatar.png");
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", second);
        AppTestSupport.logIn("u1");
        pick(open("u1", true), first);
        AppTestSupport.await(() -> store.users.get("u1").imgUrl.endsWith("avatar.png"));
        AppTestSupport.logIn("u2");
        pick(open("u2", true), second);
        AppTestSupport.await(() -> store.users.get("u2").imgUrl.endsWith("avatar.png"));

        // u1's photo is still the one u1 picked
        String path = store.users.get("u1").imgUrl.substring(app.getString(R.string.aliyun_endpoint).length());
        // Stripping the endpoint gives the path, for example /avatars/u1/avatar.png, and the /oss
        // prefix turns it into the object key; had both uploads used one key, u2's bytes would be
        // found here.
        assertArrayEquals(Files.readAllBytes(first.toPath()), store.objects.get("/oss" + path));
    }

    /** The user taps the avatar and picks the file in the system's document chooser. */
    private static void pick(ProfileActivity profile, File file) {
        profile.findViewById(R.id.profile_image).performClick();
        ShadowActivity shadow = shadowOf(profile);
        // The tap must start a chooser for a result, which is what this asserts.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Delivers RESULT_OK with the file's Uri, as if the user had picked that file.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void anUnknownUsersProfileFollowsAndOpensTheDirectChat() throws Exception {
        AppTestSupport.logIn("u4");
        // u2 is not in the local repository, so the profile must load it from the server with the
        // userId alone.
        assertNull(new UserRepository(app).get("u2"));
        // opened as a match message opens it: userId only, the user not yet stored
        final ProfileActivity profile = open("u2", false);
        // Nine texts against eleven on one's own profile: the following count and its label are
        // absent here.
        assertEquals(Arrays.asList("陈默", "20", "PID：", "chenmo", "修改", "0", "粉丝", "4", "获赞"), shown(profile));
        // Name and PID are read-only on another user's profile.
        assertFalse(profile.findViewById(R.id.profile_name_text).isEnabled());
        assertFalse(profile.findViewById(R.id.profile_editext).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_settings_button).getVisibility());
        final ImageView follow = profile.findViewById(R.id.profile_follow_button);
        // ic_follow because u4 does not yet follow u2.
        assertEquals(R.drawable.ic_follow, icon(follow));

        follow.performClick();
        AppTestSupport.await(() -> icon(follow) == R.drawable.ic_followed);
        // The follow reaches the server and the repository then holds u2 marked as followed.
        assertTrue(store.follows("u4", "u2"));
        assertTrue(new UserRepository(app).get("u2").getIsFollowed());

        profile.findViewById(R.id.chat_room_button).performClick();
        // The chat opens only after an asynchronous step, so the test waits until any start is
        // recorded.
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatMessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The room id comes from Store.directRoomId for the pair, and the room must exist on the
        // server.
        assertEquals(Store.directRoomId("u2", "u4"), chat.getStringExtra(app.getString(R.string.room_id)));
        assertTrue(store.rooms.containsKey(Store.directRoomId("u2", "u4")));
    }

    @Test
    public void theCountsOpenUpvotersFansAndFollowingAndTheSearchOpens() throws Exception {
        AppTestSupport.logIn("u1");
        ProfileActivity profile = open("u1", true);
        profile.findViewById(R.id.profile_layout_upvote).performClick();
        // The upvote count opens VoteActivity at once, passing the profile's userId.
        Intent votes = shadowOf(app).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), votes.getComponent().getClassName());
        assertEquals("u1", votes.getStringExtra(app.getString(R.string.login_userId)));

        // fans: u2, u3 and u5 follow u1; u1 follows u3 and u5 back
        profile.findViewById(R.id.profile_layout_fans).performClick();
        final FollowActivity fans = AppTestSupport.follow(FollowActivity.class);
        AppTestSupport.await(() -> AppTestSupport.texts(fans.getWindow().getDecorView()).containsAll(Arrays.asList("赵晴", "苏青", "陈默")));
        final View chenmo = row(fans, "陈默");
        // ic_follow in the fans list means u1 does not follow u2; after the tap the button becomes
        // ic_follow_between, the mutual state.
        assertEquals(R.drawable.ic_follow, shadowOf(chenmo.findViewById(R.id.vote_follow_btn).getBackground()).getCreatedFromResId());
        chenmo.findViewById(R.id.vote_follow_btn).performClick();
        AppTestSupport.await(() -> store.follows("u1", "u2"));
        // The row is looked up again because the list may rebind its views after the change.
        AppTestSupport.await(() -> shadowOf(row(fans, "陈默").findViewById(R.id.vote_follow_btn).getBackground()).getCreatedFromResId() == R.drawable.ic_follow_between);

        profile.findViewById(R.id.profile_layout_follow).performClick();
        final FollowActivity following = AppTestSupport.follow(FollowActivity.class);
        // the user just followed comes first
        AppTestSupport.await(() -> AppTestSupport.texts(following.getWindow().getDecorView()).equals(Arrays.asList("陈默", "赵晴", "苏青")));
        // Tapping a row opens that user's profile; 苏青 is u3.
        row(following, "苏青").performClick();
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("u3", other.getStringExtra(app.getString(R.string.login_userId)));

        profile.findViewById(R.id.profile_search_user_button).performClick();
        assertEquals(SearchPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUsersFansShowTheViewersFollowState() throws Exception {
        AppTestSupport.logIn("u1");
        ProfileActivity profile = open("u3", true);
        // Another user's profile hides the following count.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_layout_follow).getVisibility());
        // u1 and u4 follow u3; u1 does not follow u4
        profile.findViewById(R.id.profile_layout_fans).performClick();
        final FollowActivity fans = AppTestSupport.follow(FollowActivity.class);
        AppTestSupport.await(() -> AppTestSupport.texts(fans.getWindow().getDecorView()).equals(Arrays.asList("王一舟", "林小溪")));
        // The button reflects the viewer, u1, who does not follow u4.
        assertEquals(R.drawable.ic_follow, shadowOf(row(fans, "王一舟").findViewById(R.id.vote_follow_btn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void zeroCountsOpenNoList() throws Exception {
        // Clearing the upvoters of every node u4 created brings u4's upvote count to 0; u4 already
        // has no fans.
        for (Store.Node n : store.nodes.values()) {
            if (n.creatorId.equals("u4")) {
                n.upvoters.clear();
            }
        }
        AppTestSupport.logIn("u5");
        ProfileActivity profile = open("u4", true);
        assertEquals(Arrays.asList("王一舟", "0", "PID：", "yizhou", "修改", "0", "粉丝", "0", "获赞"), shown(profile));
        profile.findViewById(R.id.profile_layout_upvote).performClick();
        profile.findViewById(R.id.profile_layout_fans).performClick();
        // Taps on zero counts start nothing, so no started activity is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static View row(Activity list, String name) {
        // Only rows that are laid out are children of the RecyclerView, so a row off screen is not
        // found.
        android.support.v7.widget.RecyclerView rv = list.findViewById(R.id.follow_recyclerview);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppTestSupport.texts(rv.getChildAt(i)).contains(name)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match in child order, or null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
