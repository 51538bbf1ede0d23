/*
 * Turns a JSON feed string into a JsonFeed of albums and their photos, then sorts, renumbers and
 * records paging links. deserialize walks the "data" array and builds an Album for each entry with
 * an id and created time. It fills the album with Photos that have an id and image URL, sorts
 * albums newest first and rewrites every album and photo object id to its final position. A null
 * string returns an empty JsonFeed; malformed JSON or a missing "data" array throws JSONException.
 */
package com.jalbeto.android.howtosrilanka.core;

import com.jalbeto.android.howtosrilanka.domainEntity.Album;
import com.jalbeto.android.howtosrilanka.domainEntity.JsonFeed;
import com.jalbeto.android.howtosrilanka.domainEntity.Photo;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOperations {

    public JsonFeed deserialize(String json) throws JSONException {
        JsonFeed feedDataSource = new JsonFeed();

        if (json != null) {
            JSONObject rootJsonObject = new JSONObject(json);

            JSONArray rootJsonObjectChildArray = rootJsonObject.getJSONArray("data");

            // Kept across iterations: a missing value falls back to the previous entry's one
            String createdTime = null;
            // These two also carry over between photos and between albums, so a photo without
            // "imageUrl" or "created_time" reuses the last value seen anywhere earlier in the
            // feed.
            String imageUrl = null;
            String photoCreatedTime = null;

            for (int i = 0; i < rootJsonObjectChildArray.length(); i++) {
                String id = null;
                String description = null;

                JSONObject childAlbum = rootJsonObjectChildArray.getJSONObject(i);

                if (childAlbum.has("id")) {
                    id = childAlbum.getString("id");
                } else {
                    // Entries without an id are skipped entirely, photos included.
                    continue;
                }
                if (childAlbum.has("description")) {
                    description = childAlbum.getString("description");
                }
                if (childAlbum.has("created_time")) {
                    createdTime = childAlbum.getString("created_time");
                }

                Album newAlbum = null;

                // An album is built only when both the id and a created time, its own or carried
                // over, are non-empty.
                if (id != null && !id.isEmpty() && createdTime != null && !createdTime.isEmpty()) {
                    newAlbum = new Album(id, createdTime);
                    newAlbum.setTitle(description);
                    newAlbum.setObjectId(i);
                }

                if (newAlbum != null && childAlbum.has("photos")) {
                    JSONArray childPhotoArray = childAlbum.getJSONArray("photos");

                    for (int j = 0; j < childPhotoArray.length(); j++) {
                        JSONObject childPhoto = childPhotoArray.getJSONObject(j);

                        if (childPhoto.has("id")) {
                            id = childPhoto.getString("id");
                        } else {
                            continue;
                        }
                        if (childPhoto.has("name")) {
                            description = childPhoto.getString("name");
                        } else {
                            // Unlike the album loop, a photo's missing name is reset to null so it
                            // never inherits the previous photo's name.
                            description = null;
                        }
                        if (childPhoto.has("created_time")) {
                            photoCreatedTime = childPhoto.getString("created_time");
                        }
                        if (childPhoto.has("imageUrl")) {
                            imageUrl = childPhoto.getString("imageUrl");
                        }

                        // A photo whose id is empty, or for which no image URL has been seen yet,
                        // is dropped.
                        if (id != null && !id.isEmpty() && imageUrl != null && !imageUrl.isEmpty()) {
                            Photo newPhoto = new Photo(id, imageUrl);
                            newPhoto.setDescription(description);
                            newPhoto.setPublishedDate(photoCreatedTime);
                            newPhoto.setObjectId(j);

                            newAlbum.photos.add(newPhoto);
                        }
                    }
                }
                if (newAlbum != null) {
                    feedDataSource.albums.add(newAlbum);
                }
            }
            //Organize albums and photos
            if (feedDataSource.albums != null && feedDataSource.albums.size() > 0) {
                Collections.sort(feedDataSource.albums, new Comparator<Album>() {

                    @Override
                    public int compare(final Album album1, final Album album2) {
                        // Comparing album2 against album1 makes the sort descending by published
                        // date.
                        return album2.getPublishedDate().compareTo(album1.getPublishedDate());
                    }
                });

                // Sorting breaks the data-array indices set earlier, so ids are reassigned: if
                // entries 0 and 2 survive and 2 is newer, it becomes 0 and entry 0 becomes 1;
                // photo ids restart at 0 per album, closing gaps left by skipped photos.
                int albumIndex = -1;
                for (Album album : feedDataSource.albums) {
                    ++albumIndex;
                    album.setObjectId(albumIndex);

                    int photoIndex = -1;
                    for (Photo photo : album.photos) {
                        ++photoIndex;
                        photo.setObjectId(photoIndex);
                    }
                }
            }
            if (rootJsonObject.has("paging")) {
                JSONObject pagingJsonObject = rootJsonObject.getJSONObject("paging");
                if (pagingJsonObject.has("next")) {
                    // Paging links are stored as given; absent keys leave them unset.
                    feedDataSource.setNextPageUrl(pagingJsonObject.getString("next"));
                }
                if (pagingJsonObject.has("previous")) {
                    feedDataSource.setPreviousPageUrl(pagingJsonObject.getString("previous"));
                }
            }
        }
        return feedDataSource;
    }
}
