/*
 * Creates the Albums and Photos tables at schema version 1 and hands out one data object for each.
 * RoomOpenHelper calls the delegate: createAllTables runs when the file is new, and onOpen runs on
 * every open, when it stores the database and starts the invalidation tracker. The two data
 * objects are created on first use and then reused.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.AlbumDataObject;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.AlbumDataObject_Impl;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.PhotoDataObject;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.PhotoDataObject_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * What Room's annotation processor would generate for AppDatabase: the Albums and Photos tables
 * with the columns that AlbumDataObject_Impl and PhotoDataObject_Impl use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Volatile so that an instance built on one thread is visible to the others. Each getter
    // creates its object on first call.
    private volatile AlbumDataObject _albumDataObject;

    private volatile PhotoDataObject _photoDataObject;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed here is the schema version that Room stores in the file and compares on
        // later opens.
        final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AlbumId is the primary key and must not be null. IsFavourite stores the boolean
                // as 0 or 1, and every other column may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Albums` (`AlbumId` TEXT NOT NULL, `Title` TEXT, `CoverImageUrl` TEXT, `Description` TEXT, `PublishedDate` TEXT, `IsFavourite` INTEGER NOT NULL, PRIMARY KEY(`AlbumId`))");
                // AlbumId links a photo to its album by value only, because there is no foreign
                // key. Deleting an album therefore leaves its photos in place.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Photos` (`PhotoId` TEXT NOT NULL, `AlbumId` TEXT, `ObjectId` INTEGER NOT NULL, `Description` TEXT, `ImageUrl` TEXT, `PublishedDate` TEXT, PRIMARY KEY(`PhotoId`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Albums`");
                _db.execSQL("DROP TABLE IF EXISTS `Photos`");
            }

            // Nothing needs to run after the tables are first created.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase has to be set before the invalidation tracker starts, because the
                // tracker works through it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Always reports success, so an existing file is accepted without its columns
                // being checked.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The name comes from the configuration, which here is the file name that AppDatabase
        // gives to databaseBuilder.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, "howto-srilanka-v1", "howto-srilanka-v1"))
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no views or shadow tables, so both maps are empty. Only Albums and Photos are
        // observed for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Albums", "Photos");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Both deletes run in one transaction, so they are committed together or not at all.
        // endTransaction in the finally block rolls back if either delete throws.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Albums`");
            _db.execSQL("DELETE FROM `Photos`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    // Hands out one AlbumDataObject_Impl bound to this database and reuses it on later calls.
    @Override
    public AlbumDataObject albumDataObject() {
        if (_albumDataObject == null) {
            _albumDataObject = new AlbumDataObject_Impl(this);
        }
        return _albumDataObject;
    }

    @Override
    public PhotoDataObject photoDataObject() {
        if (_photoDataObject == null) {
            _photoDataObject = new PhotoDataObject_Impl(this);
        }
        return _photoDataObject;
    }
}
