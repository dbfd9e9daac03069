/*
 * Declares the subscription database at schema version 1, with Subscription as its only entity,
 * and keeps a single process-wide instance stored in the file subscription_database.
 */
package com.renletec.android.pizaiyang.db.Subscription;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {Subscription.class}, version = 1, exportSchema = false)
public abstract class SubscriptionRoomDatabase  extends RoomDatabase {

    public abstract SubscriptionDao subscriptionDao();

    private static volatile SubscriptionRoomDatabase INSTANCE;

    // Double-checked locking on the volatile INSTANCE builds the database only once. The
    // application context is passed so the singleton never holds an Activity or other short-lived
    // context.
    public static SubscriptionRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (SubscriptionRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            SubscriptionRoomDatabase.class, "subscription_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
