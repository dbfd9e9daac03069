/*
 * Room database holding only the ChatMessage table at schema version 1, shared as one instance.
 */
package com.renletec.android.pizaiyang.db.ChatMessage;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {ChatMessage.class}, version = 1, exportSchema = false)
public abstract class ChatMessageDataBase extends RoomDatabase {

    public abstract ChatMessageDao chatMessageDao();

    private static volatile ChatMessageDataBase INSTANCE;

    // Double-checked locking: the volatile field lets the unlocked check skip the lock once the
    // database is built, and the inner check stops two racing threads from building two. The
    // application context is used so no activity is held.
    public static ChatMessageDataBase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (ChatMessageDataBase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            ChatMessageDataBase.class, "chat_message_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
