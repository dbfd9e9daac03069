package com.renletec.android.pizaiyang;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessageDataBase;
import com.renletec.android.pizaiyang.db.Node.NodeRoomDatabase;
import com.renletec.android.pizaiyang.db.Story.StoryRoomDatabase;
import com.renletec.android.pizaiyang.db.Subscription.SubscriptionRoomDatabase;
import com.renletec.android.pizaiyang.db.User.UserRoomDatabase;
import com.renletec.android.pizaiyang.util.ChatUtil;
import com.renletec.android.pizaiyang.util.SocketIO.PizaiyangSocketManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the app as a device would for the job tests: the stand-in server on 127.0.0.1 with its seed data,
 * the content providers that the libraries' manifests declare, Room and the AsyncTasks run inline, and the
 * app's and libraries' singletons cleared between tests (Robolectric keeps static state, but makes a new
 * Application for every test).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void setUp() throws Exception {
        StandInServer.reset();
        RoomTestSupport.runInline();
        Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "mRegistry", new LifecycleRegistry(owner));
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        ProcessLifecycleOwner.get().getLifecycle().addObserver((android.arch.lifecycle.LifecycleObserver) RuntimeEnvironment.getApplication());
    }

    public static void tearDown() throws Exception {
        shadowOf(getMainLooper()).idle();
        if (PizaiyangSocketManager.getInstance() != null) {
            PizaiyangSocketManager.closeConnection();
            PizaiyangSocketManager.removeSocketListeners();
        }
        set(null, PizaiyangSocketManager.class, "singleInstance", null);
        set(null, ChatUtil.class, "instance", null);
        set(null, EventBus.class, "defaultInstance", null);
        set(null, Picasso.class, "singleton", null);
        RoomTestSupport.reset(NodeRoomDatabase.class);
        RoomTestSupport.reset(StoryRoomDatabase.class);
        RoomTestSupport.reset(UserRoomDatabase.class);
        RoomTestSupport.reset(SubscriptionRoomDatabase.class);
        RoomTestSupport.reset(ChatMessageDataBase.class);
    }

    /** The app's login preferences, as the screens read them. */
    public static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.login_shared_preference), Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds: network answers arrive on okhttp's threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Bound views change on the next frame, so the clock moves on a frame at a time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, created and shown as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = app.getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no start of " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Every text a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
