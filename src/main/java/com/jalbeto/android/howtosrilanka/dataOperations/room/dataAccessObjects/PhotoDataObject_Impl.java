/*
 * Implements PhotoDataObject against the Photos table with one insert-or-replace adapter built in
 * the constructor and tied to the RoomDatabase held in __db. The insert runs in its own
 * transaction, committed only after setTransactionSuccessful and rolled back if it throws. The
 * read binds the album id, walks the cursor row by row building PhotoDbEntity objects, and always
 * closes the cursor and releases the pooled query in finally. Nothing else is shared between the
 * two methods beyond the database.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PhotoDataObject_Impl implements PhotoDataObject {
    private final RoomDatabase __db;

    // Binds the six Photos columns in placeholder order; a photo whose key clashes with a stored
    // row replaces it rather than failing.
    private final EntityInsertionAdapter<PhotoDbEntity> __insertionAdapterOfPhotoDbEntity;

    public PhotoDataObject_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPhotoDbEntity = new EntityInsertionAdapter<PhotoDbEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order here must match the positions 1 to 6 used in bind below.
                return "INSERT OR REPLACE INTO `Photos` (`PhotoId`,`AlbumId`,`ObjectId`,`Description`,`ImageUrl`,`PublishedDate`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoDbEntity value) {
                if (value.getPhotoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPhotoId());
                }
                if (value.getAlbumId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAlbumId());
                }
                // ObjectId comes back as a primitive with no null case, so it is bound straight as
                // an integer.
                stmt.bindLong(3, value.getObjectId());
                if (value.getDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescription());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImageUrl());
                }
                if (value.getPublishedDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPublishedDate());
                }
            }
        };
    }

    @Override
    public void insert(PhotoDbEntity photo) {
        // Room's check that this blocking call is not inside a suspending transaction, made before
        // the write starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPhotoDbEntity.insert(photo);
            __db.setTransactionSuccessful();
        } finally {
            // Without the earlier setTransactionSuccessful call, ending the transaction rolls the
            // insert back.
            __db.endTransaction();
        }
    }

    @Override
    public List<PhotoDbEntity> getPhotosByAlbumId(String albumId) {
        final String _sql = "SELECT * FROM Photos WHERE AlbumId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (albumId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, albumId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved by name once, before the loop, and throw if a column is
            // missing.
            final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoId");
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "AlbumId");
            final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjectId");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PublishedDate");
            final List<PhotoDbEntity> _result = new ArrayList<PhotoDbEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PhotoDbEntity _item;
                _item = new PhotoDbEntity();
                final String _tmpPhotoId;
                _tmpPhotoId = _cursor.getString(_cursorIndexOfPhotoId);
                _item.setPhotoId(_tmpPhotoId);
                final String _tmpAlbumId;
                _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
                _item.setAlbumId(_tmpAlbumId);
                final int _tmpObjectId;
                // Read with getInt, so a NULL ObjectId would arrive as 0.
                _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
                _item.setObjectId(_tmpObjectId);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.setImageUrl(_tmpImageUrl);
                final String _tmpPublishedDate;
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
                _item.setPublishedDate(_tmpPublishedDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and pooled query are freed even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
