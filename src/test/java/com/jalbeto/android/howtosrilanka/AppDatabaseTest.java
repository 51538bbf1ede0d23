/*
 * Checks the album queries against real Room tables under Robolectric.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbeto.android.howtosrilanka.dataOperations.room.dataAccessObjects.AlbumDataObject;
import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbHelpers.SeedDataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Seeds three albums and one photo, then checks lookups, the favourite flag, the title search and
 * deleteSearchData in turn.
 */
public class AppDatabaseTest extends AppTestBase {

    @Test
    public void albumRulesThatFavouritesSearchAndClearingRestOn() {
        // This is the same shared instance that the app uses. AppTestBase closes it after the
        // test, so no rows carry over into other tests.
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        AlbumDataObject albums = database.albumDataObject();
        SeedDataHelper seed = new SeedDataHelper();
        // The three albums have null cover URLs and published dates that rise by one day each.
        albums.insert(seed.getAlbumDbEntityObject("a1", "Kandy Esala Perahera", null, "d1", "2020-05-01T10:15:00+0000"));
        albums.insert(seed.getAlbumDbEntityObject("a2", "Wedding saree styles", null, "d2", "2020-05-02T10:15:00+0000"));
        albums.insert(seed.getAlbumDbEntityObject("a3", "Avurudu games", null, "d3", "2020-05-03T10:15:00+0000"));
        // The photo belongs to a1 only through the matching album id string.
        database.photoDataObject().insert(seed.getPhotoDbEntityObject("a1", "p1", 0, "n", "http://x/p1.png", "t"));

        // An unknown id returns null instead of throwing.
        assertNull(albums.getAlbumByAlbumId("missing"));
        assertEquals("Kandy Esala Perahera", albums.getAlbumByAlbumId("a1").getTitle());
        List<PhotoDbEntity> photos = database.photoDataObject().getPhotosByAlbumId("a1");
        assertEquals("http://x/p1.png", photos.get(0).getImageUrl());

        albums.updateIsFavourite("a2", true);
        assertTrue(albums.getAlbumByAlbumId("a2").isFavourite());
        List<AlbumDbEntity> favourites = albums.getFavouriteAlbumsList();
        assertEquals(1, favourites.size());
        assertEquals("a2", favourites.get(0).getAlbumId());

        // The argument goes to LIKE unchanged, so the caller must add the % wildcards. "saree"
        // without wildcards only matches a title that is exactly "saree", and none is.
        assertEquals(1, albums.getAlbumListByTitle("%saree%").size());
        assertEquals(0, albums.getAlbumListByTitle("saree").size());
        assertEquals(3, albums.getAlbumTitleList().size());

        // Clears the search titles and removes the albums that are not favourites. In this case a1
        // goes, while the favourite a2 stays and can still be fetched.
        albums.deleteSearchData();
        assertEquals(0, albums.getSearchAlbumTitles().size());
        assertNull(albums.getAlbumByAlbumId("a1"));
        assertEquals("a2", albums.getAlbumByAlbumId("a2").getAlbumId());
    }
}
