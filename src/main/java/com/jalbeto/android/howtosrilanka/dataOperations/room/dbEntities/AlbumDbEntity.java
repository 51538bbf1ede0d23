/*
 * Holds one album as a mutable bean with a getter and setter for each column of the Albums table.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities;

/**
 * A row of the Albums table.
 */
public class AlbumDbEntity {

    /**
     * Primary key, and its column is NOT NULL, so it has to be set before insert. Inserting a
     * second album with an existing id clashes on that key.
     */
    private String albumId;
    private String title;
    /**
     * May be null. AppDatabaseTest seeds every album with a null cover URL.
     */
    private String coverImageUrl;
    private String description;
    /**
     * Kept as text in the feed's format, for example "2020-05-01T10:15:00+0000". It is never
     * parsed into a date here.
     */
    private String publishedDate;
    /**
     * Stored as 0 or 1 and false by default. AppDatabaseTest sets it through the data object's
     * updateIsFavourite.
     */
    private boolean isFavourite;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
