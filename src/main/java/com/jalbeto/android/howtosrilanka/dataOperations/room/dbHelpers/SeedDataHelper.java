/*
 * Builds Room entity objects from plain field values, one factory method per entity type, so seed
 * rows need no repeated setter calls. Each call returns a new instance, and the class holds no
 * state.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dbHelpers;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;

public class SeedDataHelper {

    public AlbumDbEntity getAlbumDbEntityObject(String albumId, String title, String coverImageUrl, String description, String publishedDate) {
        AlbumDbEntity albumDbEntity = new AlbumDbEntity();
        albumDbEntity.setAlbumId(albumId);
        albumDbEntity.setTitle(title);
        albumDbEntity.setCoverImageUrl(coverImageUrl);
        albumDbEntity.setDescription(description);
        albumDbEntity.setPublishedDate(publishedDate);
        // New albums always start unfavourited, because callers have no parameter for this flag.
        albumDbEntity.setFavourite(false);

        return albumDbEntity;
    }

    /**
     * Copies every argument as given, including objectId. Unlike the album factory, it sets no
     * favourite flag.
     */
    public PhotoDbEntity getPhotoDbEntityObject(String albumId, String photoId, int objectId, String description, String imageUrl, String publishedDate) {
        PhotoDbEntity photoDbEntity = new PhotoDbEntity();
        photoDbEntity.setAlbumId(albumId);
        photoDbEntity.setPhotoId(photoId);
        photoDbEntity.setObjectId(objectId);
        photoDbEntity.setDescription(description);
        photoDbEntity.setImageUrl(imageUrl);
        photoDbEntity.setPublishedDate(publishedDate);

        return photoDbEntity;
    }
}
