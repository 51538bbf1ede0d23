/*
 * Domain model for one photo, built from an id and an image URL, with object id, description and
 * date set later. It builds its public page URL from a fixed page id and checks a stored database
 * row for changes.
 */
package com.jalbeto.android.howtosrilanka.domainEntity;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;

import java.io.Serializable;

public class Photo implements Serializable {

    private final String PageId = "123456789012345";
    private final String PhotoUrlFormat = "https://m.facebook.com/%s/photos/%s/?type=1&theater";

    private int objectId;
    private String photoId;
    private String imageUrl;
    private String description;
    private String publishedDate;
    private String photoUrl;

    public Photo(String photoId, String imageUrl) {
        this.photoId = photoId;
        this.imageUrl = imageUrl;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getPhotoId() {
        return photoId;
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

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getPhotoUrl() {
        // Fills the format with the fixed page id and photoId, then stores the result in photoUrl
        // on each call.
        photoUrl = String.format(PhotoUrlFormat, PageId, photoId);
        return photoUrl;
    }

    public boolean isEqual(PhotoDbEntity photoDbEntity) {
        // Compares only description, image URL and published date; photoId and objectId play no
        // part. The row's values are dereferenced directly.
        return photoDbEntity.getDescription().equals(getDescription())
                && photoDbEntity.getImageUrl().equals(getImageUrl())
                && photoDbEntity.getPublishedDate().equals(getPublishedDate());
    }
}
