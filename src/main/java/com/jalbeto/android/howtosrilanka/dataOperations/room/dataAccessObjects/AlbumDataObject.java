/*
 * Declares the Room queries over album_entity: title listings, lookups by album_id or title, a
 * favourite flag, a searched_products flag, and insert, update and delete operations. Room
 * generates the implementation from these annotations.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;

import java.util.List;

@Dao
public interface AlbumDataObject {

    /**
     * Only rows flagged by a search (searched_products = 1) with a non-empty title, in title
     * order.
     */
    @Query("SELECT * FROM album_entity WHERE album_title is not null AND album_title is not '' AND searched_products = 1 ORDER BY album_title")
    List<AlbumDbEntity> getSearchAlbumTitles();

    /**
     * Clears search results by resetting the flag on every row; no rows are removed.
     */
    @Query("Update album_entity SET searched_products = 0")
    void deleteSearchData();

    @Query("SELECT distinct album_title FROM album_entity WHERE album_title is not null AND album_title is not '' ORDER BY album_title")
    List<String> getAlbumTitleList();

    @Query("SELECT * FROM album_entity WHERE album_id = :albumId LIMIT 1")
    AlbumDbEntity getAlbumByAlbumId(String albumId);

    @Query("SELECT * FROM album_entity WHERE album_title = :albumTitle order by album_title")
    List<AlbumDbEntity> getAlbumListByTitle(String albumTitle);

    /**
     * Matches on the id column, not album_id as getAlbumByAlbumId does.
     */
    @Query("Update album_entity SET is_favourite = :isFavourite WHERE id = :id")
    void updateIsFavourite(String id, boolean isFavourite);

    @Query("SELECT * FROM album_entity WHERE is_favourite = 1 ORDER BY album_title")
    List<AlbumDbEntity> getFavouriteAlbumsList();

    @Delete
    void delete(AlbumDbEntity album);

    @Query("Delete FROM album_entity")
    void deleteAll();

    /**
     * REPLACE deletes any row with a conflicting key and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AlbumDbEntity album);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(AlbumDbEntity album);
}
