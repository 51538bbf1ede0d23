/*
 * Holds one lazily opened Room database per process. It hands out the album and photo data
 * objects, and tests can close it and open it again through destroyInstance.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.AlbumDataObject;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.PhotoDataObject;

/**
 * The app's Room database of albums and their photos, shared as one instance. Callers query it on
 * the main thread. Room.databaseBuilder loads its implementation, AppDatabase_Impl, by name.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * The SQLite file name, created in the app's databases folder.
     */
    private static final String DatabaseName = "howto-srilanka.db";
    private static AppDatabase instance;

    public abstract AlbumDataObject albumDataObject();

    public abstract PhotoDataObject photoDataObject();

    /**
     * Synchronized so that two threads cannot build two instances. Passing the application context
     * keeps the shared instance from holding on to an activity.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Without allowMainThreadQueries, Room throws IllegalStateException for any query run
            // on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DatabaseName)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    /**
     * Closes the shared instance; the next getInstance opens it again.
     */
    public static synchronized void destroyInstance() {
        // The null check makes a second call, or a call before any getInstance, do nothing.
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
