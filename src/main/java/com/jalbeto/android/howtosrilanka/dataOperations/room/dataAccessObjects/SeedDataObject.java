/*
 * Declares bulk inserts that take any number of albums or photos in one call; under the REPLACE
 * strategy a row whose key clashes with a stored one overwrites it rather than failing.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;

@Dao
public interface SeedDataObject {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void initAlbums(AlbumDbEntity... albums);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void initPhotos(PhotoDbEntity... photos);
}
