/*
 * Declares Room access to photos: an insert that replaces any stored row with a clashing key, and
 * a lookup of every photo carrying a given album id.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;

import java.util.List;

@Dao
public interface PhotoDataObject {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PhotoDbEntity photo);

    @Query("SELECT * FROM Photos WHERE AlbumId = :albumId")
    List<PhotoDbEntity> getPhotosByAlbumId(String albumId);
}
