/*
 * Builds the one Room database file holding user_table, lazily on the first call, and gives access
 * to its UserDao.
 */
package com.renletec.android.pizaiyang.db.User;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class UserRoomDatabase extends RoomDatabase {

    public abstract UserDao userDao();

    private static volatile UserRoomDatabase INSTANCE;

    public static UserRoomDatabase getDatabase(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock. The second
        // check inside the lock stops two threads that both saw null from building two databases.
        if (INSTANCE == null) {
            synchronized (UserRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context lets this process-wide instance live without holding
                    // on to whichever activity called first.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            UserRoomDatabase.class, "user_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
