/*
 * Persists album rows in the Albums table through Room and maps them back to AlbumDbEntity
 * objects. The constructor builds one adapter per entity write (insert-or-replace, delete by
 * AlbumId, full-row update) plus three reusable fixed statements, all tied to the single
 * RoomDatabase held in __db. Each write runs inside its own transaction that commits only after
 * setTransactionSuccessful, so a thrown exception rolls it back. Reads bind their parameters,
 * query through DBUtil, copy each cursor row into a fresh entity, and close the cursor and release
 * the query in finally. The IsFavourite flag is stored as 1 or 0 and splits the table into
 * favourites and the rest, which deleteSearchData removes and getSearchAlbumTitles lists.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlbumDataObject_Impl implements AlbumDataObject {
    // Database that owns every adapter and statement below; each write begins and ends its
    // transaction on it.
    private final RoomDatabase __db;

    // Writes a whole album with INSERT OR REPLACE, so an entity whose key clashes with a stored
    // row replaces that row instead of failing.
    private final EntityInsertionAdapter<AlbumDbEntity> __insertionAdapterOfAlbumDbEntity;

    // Deletes the row whose AlbumId equals the entity's AlbumId; the entity's other fields play no
    // part.
    private final EntityDeletionOrUpdateAdapter<AlbumDbEntity> __deletionAdapterOfAlbumDbEntity;

    // Rewrites every column of the row matched by the entity's AlbumId.
    private final EntityDeletionOrUpdateAdapter<AlbumDbEntity> __updateAdapterOfAlbumDbEntity;

    // Compiled once and reused for setting one album's favourite flag; each call acquires it and
    // releases it afterwards.
    private final SharedSQLiteStatement __preparedStmtOfUpdateIsFavourite;

    // Reusable statement that removes all rows not marked as favourite.
    private final SharedSQLiteStatement __preparedStmtOfDeleteSearchData;

    // Reusable statement that empties the Albums table.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AlbumDataObject_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAlbumDbEntity = new EntityInsertionAdapter<AlbumDbEntity>(__db) {
            @Override
            public String createQuery() {
                // The placeholders follow this column order, and bind below fills positions 1 to 6
                // in the same order, so adding a column means changing both together.
                return "INSERT OR REPLACE INTO `Albums` (`AlbumId`,`Title`,`CoverImageUrl`,`Description`,`PublishedDate`,`IsFavourite`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumDbEntity value) {
                // Each nullable String field is bound as SQL NULL rather than being passed as null
                // to bindString.
                if (value.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAlbumId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getCoverImageUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCoverImageUrl());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescription());
                }
                if (value.getPublishedDate() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPublishedDate());
                }
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1
                // and false 0, matching the isFavourite = 1 and = 0 filters in the queries below.
                _tmp = value.isFavourite() ? 1 : 0;
                stmt.bindLong(6, _tmp);
            }
        };
        this.__deletionAdapterOfAlbumDbEntity = new EntityDeletionOrUpdateAdapter<AlbumDbEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Albums` WHERE `AlbumId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumDbEntity value) {
                // A null AlbumId binds NULL, and since AlbumId = NULL is never true in SQL,
                // nothing is deleted.
                if (value.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAlbumId());
                }
            }
        };
        this.__updateAdapterOfAlbumDbEntity = new EntityDeletionOrUpdateAdapter<AlbumDbEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, if the new values clash with a unique constraint held by
                // another row, that row is removed so the update can go through; AlbumId is set to
                // the same value the WHERE clause matches, so the key itself stays unchanged.
                return "UPDATE OR REPLACE `Albums` SET `AlbumId` = ?,`Title` = ?,`CoverImageUrl` = ?,`Description` = ?,`PublishedDate` = ?,`IsFavourite` = ? WHERE `AlbumId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumDbEntity value) {
                if (value.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAlbumId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getCoverImageUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCoverImageUrl());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescription());
                }
                if (value.getPublishedDate() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPublishedDate());
                }
                final int _tmp;
                _tmp = value.isFavourite() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                // Position 7 feeds the WHERE clause and repeats the AlbumId from position 1; an
                // entity with AlbumId "a1" binds "a1" at both, so only row "a1" is rewritten.
                if (value.getAlbumId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAlbumId());
                }
            }
        };
        this.__preparedStmtOfUpdateIsFavourite = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite matches column names case-insensitively, so isFavourite here names the
                // IsFavourite column.
                final String _query = "UPDATE Albums SET isFavourite = ? WHERE AlbumId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteSearchData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row whose flag is 0, which is exactly the set getSearchAlbumTitles
                // returns; favourites are kept.
                final String _query = "DELETE FROM Albums WHERE isFavourite = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Albums";
                return _query;
            }
        };
    }

    @Override
    public void insert(AlbumDbEntity album) {
        // Room's check that this blocking call is not running inside a suspending transaction; it
        // comes before any database work.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        try {
            __insertionAdapterOfAlbumDbEntity.insert(album);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(AlbumDbEntity album) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the delete; an AlbumId with no stored row affects
            // nothing.
            __deletionAdapterOfAlbumDbEntity.handle(album);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(AlbumDbEntity album) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same transaction pattern as delete, using the full-row update statement.
            __updateAdapterOfAlbumDbEntity.handle(album);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateIsFavourite(final String albumId, final boolean isFavourite) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, which must be given back with release;
        // that happens in finally so a failed update does not leave it held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsFavourite.acquire();
        int _argIndex = 1;
        final int _tmp;
        _tmp = isFavourite ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // A null id binds NULL, which matches no row, so the call then changes nothing.
        if (albumId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, albumId);
        }
        __db.beginTransaction();
        try {
            // The count of changed rows returned here is discarded, so a missing album goes
            // unnoticed by the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returned to the shared statement even when the update threw.
            __preparedStmtOfUpdateIsFavourite.release(_stmt);
        }
    }

    @Override
    public void deleteSearchData() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSearchData.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteSearchData.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<String> getAlbumTitleList() {
        final String _sql = "SELECT Title FROM Albums";
        // The second argument is the number of bind parameters, 0 here because the SQL has no
        // placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount presizes the list to the number of rows.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Index 0 is Title, the only column selected.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AlbumDbEntity> getAlbumListByTitle(String albumTitle) {
        final String _sql = "SELECT * FROM Albums WHERE title LIKE ?";
        // 1 reserves one bind slot for the title pattern.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (albumTitle == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, albumTitle);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, and throw if the
            // result lacks any of them.
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "AlbumId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfCoverImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CoverImageUrl");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PublishedDate");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavourite");
            final List<AlbumDbEntity> _result = new ArrayList<AlbumDbEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AlbumDbEntity _item;
                // A new entity is filled per row through its setters; getString returns null for
                // NULL columns.
                _item = new AlbumDbEntity();
                final String _tmpAlbumId;
                _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
                _item.setAlbumId(_tmpAlbumId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpCoverImageUrl;
                _tmpCoverImageUrl = _cursor.getString(_cursorIndexOfCoverImageUrl);
                _item.setCoverImageUrl(_tmpCoverImageUrl);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpPublishedDate;
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
                _item.setPublishedDate(_tmpPublishedDate);
                final boolean _tmpIsFavourite;
                final int _tmp;
                // A stored 1 becomes true; any other non-zero value also counts as true, and NULL
                // reads as 0, giving false.
                _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                _tmpIsFavourite = _tmp != 0;
                _item.setFavourite(_tmpIsFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AlbumDbEntity> getFavouriteAlbumsList() {
        final String _sql = "SELECT * FROM Albums WHERE isFavourite = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "AlbumId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfCoverImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CoverImageUrl");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PublishedDate");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavourite");
            final List<AlbumDbEntity> _result = new ArrayList<AlbumDbEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AlbumDbEntity _item;
                _item = new AlbumDbEntity();
                final String _tmpAlbumId;
                _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
                _item.setAlbumId(_tmpAlbumId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpCoverImageUrl;
                _tmpCoverImageUrl = _cursor.getString(_cursorIndexOfCoverImageUrl);
                _item.setCoverImageUrl(_tmpCoverImageUrl);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpPublishedDate;
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
                _item.setPublishedDate(_tmpPublishedDate);
                final boolean _tmpIsFavourite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                _tmpIsFavourite = _tmp != 0;
                _item.setFavourite(_tmpIsFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public AlbumDbEntity getAlbumByAlbumId(String albumId) {
        final String _sql = "SELECT * FROM Albums WHERE AlbumId = ? LIMIT 1";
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
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "AlbumId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfCoverImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CoverImageUrl");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PublishedDate");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavourite");
            final AlbumDbEntity _result;
            // moveToFirst is false on an empty cursor, which selects the null branch.
            if(_cursor.moveToFirst()) {
                _result = new AlbumDbEntity();
                final String _tmpAlbumId;
                _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
                _result.setAlbumId(_tmpAlbumId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpCoverImageUrl;
                _tmpCoverImageUrl = _cursor.getString(_cursorIndexOfCoverImageUrl);
                _result.setCoverImageUrl(_tmpCoverImageUrl);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpPublishedDate;
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
                _result.setPublishedDate(_tmpPublishedDate);
                final boolean _tmpIsFavourite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                _tmpIsFavourite = _tmp != 0;
                _result.setFavourite(_tmpIsFavourite);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AlbumDbEntity> getSearchAlbumTitles() {
        final String _sql = "SELECT * FROM Albums WHERE isFavourite = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "AlbumId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
            final int _cursorIndexOfCoverImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CoverImageUrl");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
            final int _cursorIndexOfPublishedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PublishedDate");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavourite");
            final List<AlbumDbEntity> _result = new ArrayList<AlbumDbEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AlbumDbEntity _item;
                _item = new AlbumDbEntity();
                final String _tmpAlbumId;
                _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
                _item.setAlbumId(_tmpAlbumId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpCoverImageUrl;
                _tmpCoverImageUrl = _cursor.getString(_cursorIndexOfCoverImageUrl);
                _item.setCoverImageUrl(_tmpCoverImageUrl);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpPublishedDate;
                _tmpPublishedDate = _cursor.getString(_cursorIndexOfPublishedDate);
                _item.setPublishedDate(_tmpPublishedDate);
                final boolean _tmpIsFavourite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
                _tmpIsFavourite = _tmp != 0;
                _item.setFavourite(_tmpIsFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
