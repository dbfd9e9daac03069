/*
 * Holds one process-wide Room database named node_database, whose single entity is Node and whose
 * DAO comes from nodeDao.
 */
package com.renletec.android.pizaiyang.db.Node;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {Node.class}, version = 1, exportSchema = false)
public abstract class NodeRoomDatabase extends RoomDatabase {

    public abstract NodeDao nodeDao();

    private static volatile NodeRoomDatabase INSTANCE;

    public static NodeRoomDatabase getDatabase(Context context) {
        // Double-checked locking on the volatile field builds the database once, even under
        // concurrent first calls; the application context avoids retaining a caller's context.
        if (INSTANCE == null) {
            synchronized (NodeRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            NodeRoomDatabase.class, "node_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
