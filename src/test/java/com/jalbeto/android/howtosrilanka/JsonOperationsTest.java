/*
 * Parses one hand-written feed page and checks the filtering, ordering, numbering, photo handling
 * and paging links that deserialize applies.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalbeto.android.howtosrilanka.core.JsonOperations;
import com.jalbeto.android.howtosrilanka.domainEntity.Album;
import com.jalbeto.android.howtosrilanka.domainEntity.JsonFeed;

import org.json.JSONException;
import org.junit.Test;

public class JsonOperationsTest extends AppTestBase {

    @Test
    public void feedIsSortedNewestFirstRenumberedAndKeepsItsLinks() throws JSONException {
        // The album with no id and the photo with no id are dropped. The two kept albums are "old"
        // from January 2020 and "new" from June 2020.
        JsonFeed feed = new JsonOperations().deserialize("{\"data\":["
                + "{\"id\":\"old\",\"description\":\"Old\",\"created_time\":\"2020-01-01T00:00:00+0000\",\"photos\":["
                + "{\"name\":\"no id\",\"imageUrl\":\"http://x/0.png\"},"
                + "{\"id\":\"p1\",\"name\":\"First\",\"imageUrl\":\"http://x/1.png\"},"
                + "{\"id\":\"p2\"}]},"
                + "{\"description\":\"No id\",\"created_time\":\"2021-01-01T00:00:00+0000\"},"
                + "{\"id\":\"new\",\"description\":\"New\",\"created_time\":\"2020-06-01T00:00:00+0000\"}],"
                + "\"paging\":{\"next\":\"http://x/?page=2\"}}");

        // Two of the three albums remain, because the one without an id is skipped even though it
        // is the newest.
        assertEquals(2, feed.albums.size());
        Album newest = feed.albums.get(0);
        Album oldest = feed.albums.get(1);
        assertEquals("New", newest.getTitle());
        // objectId is given after sorting: "new" gets 0 and "old" gets 1, the reverse of their
        // order in the input.
        assertEquals(0, newest.getObjectId());
        assertEquals(1, oldest.getObjectId());
        // Of three photos, p1 and p2 remain. p2 is numbered 1 by its place among the kept photos.
        assertEquals(2, oldest.photos.size());
        assertEquals(1, oldest.photos.get(1).getObjectId());
        // A photo without its own image URL keeps the previous photo's; its missing name stays empty.
        assertEquals("http://x/1.png", oldest.photos.get(1).getImageUrl());
        assertNull(oldest.photos.get(1).getDescription());
        // The album title comes from its own description. The album description is the name of its
        // first kept photo, "First".
        assertEquals("First", oldest.getDescription());
        assertEquals("http://x/?page=2", feed.getNextPageUrl());
        // The paging object has only "next", so the previous link stays null.
        assertNull(feed.getPreviousPageUrl());
    }
}
