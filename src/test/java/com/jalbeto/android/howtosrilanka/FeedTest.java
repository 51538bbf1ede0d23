/*
 * Drives MainActivity against a local feed server and checks what users see and what is stored. It
 * covers the first page, paging to the feed's end, a failed load with retry, no network, category
 * filters from the drawer and dates the app cannot show.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.jalbeto.android.howtosrilanka.stubs.FeedServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class FeedTest extends AppTestBase {

    /**
     * Checks only VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstPageIsFetchedStoredAndShownNewestFirst() throws Exception {
        MainActivity main = startMainWithFeed();
        // Five rows per page, newest first, each numbered from 1 by its place in the list.
        assertEquals(Arrays.asList("1. Batik shirts for men", "2. Monsoon travel tips", "3. Almsgiving at home",
                "4. Temple dress code", "5. Paying with LankaQR"), rowTitles(main));
        View first = row(main, 0);
        assertEquals("Reading the pattern", ((TextView) first.findViewById(R.id.albumCoverImageDescriptionTextView)).getText().toString());
        // Only the year is checked, so the date's format and locale can change without breaking
        // the test.
        assertTrue(((TextView) first.findViewById(R.id.albumCoverImagePublishedDateTextView)).getText().toString().contains("2020"));
        ImageView cover = first.findViewById(R.id.albumCoverImageView);
        // The cover passes once it is a BitmapDrawable not built from a resource, meaning a
        // downloaded image has replaced any placeholder.
        idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable && shadowOf(cover.getDrawable()).getCreatedFromResId() <= 0);

        AppDatabase database = AppDatabase.getInstance(main);
        // Titles in the database have no number prefix: row "1. Batik shirts for men" is stored as
        // album14 with the bare title.
        assertEquals("Batik shirts for men", database.albumDataObject().getAlbumByAlbumId("album14").getTitle());
        assertEquals(2, database.photoDataObject().getPhotosByAlbumId("album14").size());
        // After the first page only, the table holds exactly that page's five albums.
        assertEquals(5, database.albumDataObject().getAlbumTitleList().size());
        // On the first page only "previous", toward older albums, is offered. "Next" shows only
        // once there are newer pages.
        assertTrue(visible(main, R.id.albumNavigationPreviousImageButton));
        assertFalse(visible(main, R.id.albumNavigationNextImageButton));
    }

    @Test
    public void navigationButtonsPageThroughTheFeedAndStopAtItsEnd() throws Exception {
        MainActivity main = startMainWithFeed();
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        // Numbering carries on across pages, so the second page starts at 6, not 1.
        assertEquals("6. Vesak lantern etiquette", rowTitles(main).get(0));
        assertTrue(visible(main, R.id.albumNavigationNextImageButton));

        main.findViewById(R.id.albumNavigationNextImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        assertEquals("1. Batik shirts for men", rowTitles(main).get(0));

        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        // The third page holds the last four of the fourteen stub albums, 11 to 14.
        assertEquals(Arrays.asList("11. Reading a bus timetable", "12. Avurudu table etiquette",
                "13. Wearing a saree the Kandyan way", "14. Sri Lanka at a glance"), rowTitles(main));
        assertTrue(visible(main, R.id.albumNavigationPreviousImageButton));

        // Past the last page the feed answers its end: the last page comes back without the button.
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        assertEquals("11. Reading a bus timetable", rowTitles(main).get(0));
        assertFalse(visible(main, R.id.albumNavigationPreviousImageButton));
        assertTrue(visible(main, R.id.albumNavigationNextImageButton));
    }

    @Test
    public void failedLoadShowsRetryAndTheTapLoadsAgain() throws Exception {
        MainActivity main = startMainWithFeed();
        // The port is saved so that a server restarted on it still matches the URL property set at
        // start.
        int port = feedServer.getPort();
        feedServer.stop();
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        // The failed load shows the retry image. The list is hidden, so rowTitles returns empty.
        idleUntil(() -> visible(main, R.id.actionImageView) && actionImage(main) == R.drawable.action_image_retry);
        assertTrue(rowTitles(main).isEmpty());

        // The restarted server must be stored in feedServer so that teardown stops it.
        feedServer = new FeedServer(FeedServer.StubsFolder.resolve("feed-albums.json"), port).start();
        // Tapping retry asks again for the page that failed, the second one, so its first row is
        // "6.".
        main.findViewById(R.id.actionImageView).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        assertEquals("6. Vesak lantern etiquette", rowTitles(main).get(0));
        assertFalse(visible(main, R.id.actionImageView));
    }

    @Test
    public void noNetworkShowsRetryAndTheNoConnectionAlert() {
        // A null active network makes the app see no connection. No server is started because
        // nothing should be fetched.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        // The retry image and the alert are already in place when startMain returns, without
        // idling the looper.
        assertEquals(R.drawable.action_image_retry, actionImage(main));
        assertEquals(main.getString(R.string.MainActivityNoInternetConnectivityInfoMessage),
                alertMessage());
    }

    @Test
    public void categoriesFromTheDrawerAskTheFeedForTheirAlbums() throws Exception {
        MainActivity main = startMainWithFeed();
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        // A category starts again from its own first page, even though All was showing its second
        // page.
        drawer(main, R.id.drawerItemClothing);
        idleUntil(() -> !rowTitles(main).isEmpty());
        List<String> clothing = Arrays.asList("1. Batik shirts for men", "2. Temple dress code", "3. Office wear in Colombo",
                "4. Choosing a sarong", "5. Wearing a saree the Kandyan way");
        assertEquals(clothing, rowTitles(main));

        // Clothing's second page is the feed's end, not the second page that All showed before.
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        assertEquals(clothing, rowTitles(main));

        drawer(main, R.id.drawerItemAll);
        idleUntil(() -> !rowTitles(main).isEmpty());
        // Switching back to All shows its first page again, so row two is "2. Monsoon travel
        // tips".
        assertEquals("2. Monsoon travel tips", rowTitles(main).get(1));
    }

    @Test
    public void dateWithALetterZoneShowsNoDateAndCategoryWithoutAlbumsShowsNoRecords() throws Exception {
        // The file holds a single album with category 1, one photo and a created_time ending in
        // "Z".
        Path clothingOnly = Files.createTempFile("feed", ".json");
        Files.writeString(clothingOnly, "[{\"category\":1,\"id\":\"c1\",\"description\":\"Sarong\",\"created_time\":\"2020-05-01T10:15:00Z\","
                + "\"photos\":[{\"id\":\"p1\",\"name\":\"Knot\",\"imageUrl\":\"{base}/photos/p1.png\"}]}]");
        MainActivity main = startMainWithFeed(clothingOnly);
        // A time with a "Z" zone cannot be shown, so the date text stays empty while the row still
        // appears.
        assertEquals("", ((TextView) row(main, 0).findViewById(R.id.albumCoverImagePublishedDateTextView)).getText().toString());
        drawer(main, R.id.drawerItemCelebrationEtiquette);
        // This file has no album in Celebration etiquette, so the app shows the no-records image
        // and hides the list.
        idleUntil(() -> actionImage(main) == R.drawable.action_image_no_records_found);
        assertTrue(visible(main, R.id.actionImageView));
        assertTrue(rowTitles(main).isEmpty());
    }
}
