package com.renletec.android.pizaiyang;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the repositories' AsyncTasks and Room's query and LiveData work inline, on the thread that asks.
 * While background work runs, Room sees a worker thread; LiveData sees the main thread otherwise. Each
 * thread is tracked apart, and what another thread (okhttp's, the socket's) hands to the main thread waits
 * for the main looper, as on a device.
 */
public final class RoomTestSupport {

    private static final ThreadLocal<Boolean> inBackground = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    private RoomTestSupport() {
    }

    public static void runInline() {
        final Handler main = new Handler(Looper.getMainLooper());
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                run(true, runnable);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                if (main.getLooper().isCurrentThread()) {
                    run(false, runnable);
                } else {
                    main.post(runnable);
                }
            }

            @Override
            public boolean isMainThread() {
                return main.getLooper().isCurrentThread() && !inBackground.get();
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                run(true, runnable);
            }
        });
    }

    private static void run(boolean background, Runnable runnable) {
        boolean previous = inBackground.get();
        inBackground.set(background);
        try {
            runnable.run();
        } finally {
            inBackground.set(previous);
        }
    }

    /**
     * Closes and forgets the databases' singletons, which would otherwise keep the previous test's
     * Application.
     */
    public static void reset(Class<? extends RoomDatabase> database) throws Exception {
        shadowOf(getMainLooper()).idle();
        Field instance = database.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        RoomDatabase db = (RoomDatabase) instance.get(null);
        if (db != null) {
            db.close();
        }
        instance.set(null, null);
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Every value the LiveData delivers, in order.
     */
    public static <T> List<T> observe(LiveData<T> data) {
        final List<T> values = new ArrayList<>();
        data.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                values.add(value);
            }
        });
        return values;
    }

    public static <T> T last(List<T> values) {
        return values.get(values.size() - 1);
    }
}
