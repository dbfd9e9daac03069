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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the app as a device would for the app tests: the stand-in server on 127.0.0.1 with its seed data,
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
        // Answers still on their way land now, while the databases still run inline.
        settle();
        if (PizaiyangSocketManager.getInstance() != null) {
            PizaiyangSocketManager.closeConnection();
            PizaiyangSocketManager.removeSocketListeners();
        }
        set(null, PizaiyangSocketManager.class, "singleInstance", null);
        set(null, ChatUtil.class, "instance", null);
        set(null, EventBus.class, "defaultInstance", null);
        set(null, Picasso.class, "singleton", null);
        set(null, android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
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

    /**
     * Logs the seed user in as the phone login does: the stand-in sends an SMS code, the code is
     * verified, and the server's answer goes through LoginViewModel (user row, token and userId prefs).
     */
    public static void logIn(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = StandInServer.store().users.get(userId).phoneNumber;
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        String server = app.getString(R.string.server_url);
        client.newCall(new okhttp3.Request.Builder().url(server + app.getString(R.string.send_sms_verification_code_url))
                .post(new okhttp3.FormBody.Builder().add("countryCode", "86").add("phone", phone).build())
                .build()).execute().close();
        okhttp3.Response verified = client.newCall(new okhttp3.Request.Builder()
                .url(server + app.getString(R.string.verify_sms_verification_code_url))
                .post(new okhttp3.FormBody.Builder().add("countryCode", "86").add("phone", phone)
                        .add("code", StandInServer.lastSmsCode(phone)).build())
                .build()).execute();
        new com.renletec.android.pizaiyang.viewmodel.Login.LoginViewModel(app).processJSON(verified.body().string());
    }

    /**
     * On a phone-number screen (login or bind): types the number, taps confirm and opens the code
     * screen the app starts once the stand-in has sent the SMS.
     */
    public static com.renletec.android.pizaiyang.ui.Login.ValidateSMSCodeActivity requestSmsCode(Activity screen, String phone) throws Exception {
        ((TextView) screen.findViewById(R.id.login_phone_number)).setText(phone);
        screen.findViewById(R.id.login_confirm_button).performClick();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        return follow(com.renletec.android.pizaiyang.ui.Login.ValidateSMSCodeActivity.class);
    }

    /** On the code screen: taps into the field, types the code and taps verify. */
    public static void verifySmsCode(com.renletec.android.pizaiyang.ui.Login.ValidateSMSCodeActivity validate, String code) {
        TextView edit = validate.findViewById(R.id.login_enter_verification_code_edit);
        edit.requestFocus();
        shadowOf(validate).setCurrentFocus(edit);
        edit.setText(code);
        validate.findViewById(R.id.login_verify_button).performClick();
    }

    /** The Weibo client that the screen started for a result signs the user in and returns, as Weibo does. */
    public static void weiboAnswers(Activity screen) {
        Intent client = shadowOf(screen).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(32973, started.requestCode);
        shadowOf(screen).receiveResult(client, Activity.RESULT_OK, new Intent());
    }

    /** Whether the app's chat socket is connected to the stand-in chat server. */
    public static boolean socketConnected() throws Exception {
        Field socket = PizaiyangSocketManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return ((io.socket.client.Socket) socket.get(PizaiyangSocketManager.getInstance())).connected();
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

    /** Lets answers still on their way from the server land before a test ends. */
    public static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * The user taps done, and again 3 s later while the server is slow (it answers once the test
     * lets go of its store); returns when the screen has closed and the answers have landed.
     */
    public static void tapTwiceWhileTheServerIsSlow(Activity screen, View done) throws Exception {
        synchronized (StandInServer.store()) {
            done.performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            done.performClick();
            Thread.sleep(300);
        }
        await(screen::isFinishing);
        settle();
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

    /** Taps the shown text as a user would: a click on its nearest ancestor that listens for clicks. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger drags up across the view by dy pixels, as a user scrolls a list towards its end. */
    public static void dragUp(View view, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 1;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, android.view.MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 550, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
