/*
 * Robolectric tests of leaving a session, either through logout in the profile settings sheet or
 * when the server no longer knows the token. Both tests log in as u1, open u1's own
 * ProfileActivity and reach a sheet row through tapRow. Results are checked in shared preferences,
 * in the local story and node repositories, in the started-activity queue, in the socket state and
 * in the server store.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import android.app.Application;
import android.content.Intent;

import com.renletec.android.pizaiyang.AppTest;
import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.repo.NodeRepository;
import com.renletec.android.pizaiyang.repo.StoryRepository;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from the settings sheet, and a session the server no longer knows. */
public class LogoutTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.logIn("u1");
    }

    @Test
    public void logoutClearsTheLoginAndTheTablesAndOpensThePhoneLogin() throws Exception {
        // A local story and node are stored first, so the test can prove that logout empties those
        // tables.
        Story story = new Story();
        story.setStoryId("s1");
        new StoryRepository(app).insert(story);
        Node node = new Node();
        node.setNodeId("n1");
        node.setStoryId("s1");
        new NodeRepository(app).insert(node);
        ProfileActivity profile = openOwnProfile();
        // Waiting for the socket to connect lets the last check show that logout disconnects it.
        AppTestSupport.await(() -> AppTestSupport.socketConnected());

        tapRow(profile, R.id.profile_settings_bottom_sheet_logout);
        AppTestSupport.follow(EnterPhoneNumberActivity.class);
        assertTrue(profile.isFinishing());
        assertNull(AppTestSupport.prefs().getString(app.getString(R.string.login_userId), null));
        assertNull(AppTestSupport.prefs().getString(app.getString(R.string.login_token), null));
        // Read with a default of true, so the test fails if logout removed the key instead of
        // leaving it false.
        assertFalse(AppTestSupport.prefs().getBoolean(app.getString(R.string.first_login), true));
        assertNull(new StoryRepository(app).get("s1"));
        assertNull(new NodeRepository(app).get("n1"));
        AppTestSupport.await(() -> !AppTestSupport.socketConnected());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsToThePhoneLogin() throws Exception {
        Store store = StandInServer.store();
        // The tokens are cleared under the store's lock, so the server rejects the token u1 still
        // has saved in preferences.
        synchronized (store) {
            store.tokens.clear();
            store.users.get("u1").token = null;
        }
        ProfileActivity profile = openOwnProfile();
        // A single await pass lets the profile's startup work run. Opening the profile alone must
        // not send the user to the login.
        AppTestSupport.await(() -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());
        tapRow(profile, R.id.profile_settings_bottom_sheet_weibo);
        // weiboAnswers completes the Weibo step. The bind request that follows fails on the
        // unknown token, and the app opens the phone login.
        AppTestSupport.weiboAnswers(profile);
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(EnterPhoneNumberActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The uid is still empty, so the server did not store a binding for the rejected session.
        assertEquals("", store.users.get("u1").weiboUid);
    }

    private ProfileActivity openOwnProfile() {
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra(app.getString(R.string.login_userId), "u1");
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static void tapRow(ProfileActivity profile, int id) {
        profile.findViewById(R.id.profile_settings_button).performClick();
        // The latest dialog is the bottom sheet that the settings button has just opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
