/*
 * Holds one photo as a mutable bean with a getter and setter for each column of the Photos table.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities;

/**
 * A row of the Photos table.
 */
public class PhotoDbEntity {

    /**
     * Primary key, and its column is NOT NULL, so every photo needs its own id before it is
     * inserted.
     */
    private String photoId;
    /**
     * Names the owning album by its id. The tests read photos back for one album with
     * getPhotosByAlbumId.
     */
    private String albumId;
    /**
     * Primitive int in a NOT NULL column, so a photo whose objectId was never set is stored as 0.
     */
    private int objectId;
    private String description;
    private String imageUrl;
    private String publishedDate;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }
}
