/*
 * Room database at schema version 1 holding only story_table. getDatabase builds a single
 * process-wide instance on its first call, backed by the file story_database, and storyDao returns
 * the DAO used to read and write stories.
 */
package com.renletec.android.pizaiyang.db.Story;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {Story.class}, version = 1, exportSchema = false)
public abstract class StoryRoomDatabase extends RoomDatabase {

    public abstract StoryDao storyDao();

    // volatile, so the double-checked locking in getDatabase never hands out a half-built
    // instance.
    private static volatile StoryRoomDatabase INSTANCE;

    public static StoryRoomDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (StoryRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so that the long-lived instance does not
                    // keep a caller's Activity alive.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            StoryRoomDatabase.class, "story_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
