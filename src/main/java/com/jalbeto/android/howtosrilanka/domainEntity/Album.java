/*
 * Domain model for one album, built from an id and a published date, with the other fields set
 * afterwards. The public photos list drives several getters: when it has entries, its first photo
 * supplies the cover image URL and the description, and overwrites the stored values. Albums sort
 * by published date string in reverse order. isEqual checks whether a stored database row still
 * matches this album.
 */
package com.jalbeto.android.howtosrilanka.domainEntity;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable, Comparable<Album> {

    private final String PageId = "123456789012345";
    private final String AlbumUrlFormat = "https://m.facebook.com/%s/albums/%s";

    private int objectId;
    private String albumId;
    private String title;
    private String coverImageUrl;
    private String description;
    private String publishedDate;
    private String albumUrl;
    private boolean isFavourite;
    public ArrayList<Photo> photos = new ArrayList<>();

    public Album(String albumId, String publishedDate) {
        this.albumId = albumId;
        this.publishedDate = publishedDate;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prefixes the position number only when objectId is positive. For example, objectId 3 and
     * title Tea give "3. Tea", while objectId 0 returns the bare title.
     */
    public String getFullTitle() {
        String fullTitle = title;
        if (objectId > 0) {
            fullTitle = objectId + ". " + title;
        }
        return fullTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    /**
     * Writes the first photo's URL into the field, so once a photo is present the value from
     * setCoverImageUrl is replaced, even if the photos are later removed.
     */
    public String getCoverImageUrl() {
        Photo coverImage = getCoverImage();
        if (coverImage != null) {
            coverImageUrl = coverImage.getImageUrl();
        }
        return coverImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        Photo coverImage = getCoverImage();
        if (coverImage != null) {
            description = coverImage.getDescription();
        }
        return description;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    private Photo getCoverImage() {
        if (photos != null && photos.size() > 0)
            return photos.get(0);
        else
            return null;
    }

    public String getAlbumUrl() {
        // Fills the format with the fixed page id and this albumId, then stores the result in
        // albumUrl on every call.
        albumUrl = String.format(AlbumUrlFormat, PageId, albumId);
        return albumUrl;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    @Override
    public int compareTo(Album album) {
        // Compares the argument's date against this one, which reverses natural String order, so
        // greater date strings sort first.
        return album.publishedDate.compareTo(publishedDate);
    }

    /**
     * A null description or cover URL in the row counts as a match, but the row's title and date
     * are dereferenced directly. It calls the getters, so photo-derived values are the ones
     * compared.
     */
    public boolean isEqual(AlbumDbEntity albumDbEntity) {
        return albumDbEntity.getTitle().equals(getTitle())
                && (albumDbEntity.getDescription() == null || albumDbEntity.getDescription().equals(getDescription()))
                && (albumDbEntity.getCoverImageUrl() == null || albumDbEntity.getCoverImageUrl().equals(getCoverImageUrl()))
                && albumDbEntity.getPublishedDate().equals(getPublishedDate());
    }
}
