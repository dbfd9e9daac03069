package com.renletec.android.pizaiyang;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.server.StandInServer;
import standin.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Users, stories and node trees made on the stand-in server for one test, and what an image view draws. */
public final class StoryFixtures {

    private static int phones;

    private StoryFixtures() {
    }

    /** A user who can log in by phone; with an avatar when avatarWidth > 0 (a PNG of that width in the object store). */
    public static Store.User user(String name, int avatarWidth) throws Exception {
        Store store = StandInServer.store();
        synchronized (store) {
            Store.User user = store.newUser(name);
            user.countryCode = "86";
            user.phoneNumber = String.valueOf(13900000000L + ++phones);
            if (avatarWidth > 0) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(avatarWidth, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                String file = user.userId + ".png";
                store.objects.put("/oss/avatars/" + file, png.toByteArray());
                store.objectTypes.put("/oss/avatars/" + file, "image/png");
                user.imgUrl = RuntimeEnvironment.getApplication().getString(R.string.oss_image_path) + file;
            }
            return user;
        }
    }

    /** A story with its root, written by the creator. */
    public static Store.Story story(Store.User creator, String title, String text) {
        Store store = StandInServer.store();
        synchronized (store) {
            Store.Story story = new Store.Story();
            story.storyId = store.newId("s");
            story.title = title;
            story.creatorId = creator.userId;
            story.createdAt = System.currentTimeMillis();
            store.stories.put(story.storyId, story);
            story.rootId = store.addNode(story, "", 1, text, creator.userId).nodeId;
            return story;
        }
    }

    public static Store.Node root(Store.Story story) {
        return StandInServer.store().nodes.get(story.rootId);
    }

    /** A node under the parent, upvoted by the given users. */
    public static Store.Node node(Store.Node parent, Store.User creator, String text, Store.User... upvoters) {
        Store store = StandInServer.store();
        synchronized (store) {
            Store.Node node = store.addNode(store.stories.get(parent.storyId), parent.nodeId, parent.level + 1, text, creator.userId);
            for (Store.User voter : upvoters) {
                node.upvoters.put(voter.userId, node.createdAt);
            }
            return node;
        }
    }

    /** Whether the image view draws the drawable resource. */
    public static boolean shows(ImageView view, int drawableId) {
        Drawable drawable = view.getDrawable();
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == drawableId;
    }
}
