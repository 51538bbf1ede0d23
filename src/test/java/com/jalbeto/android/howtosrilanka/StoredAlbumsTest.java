/*
 * Tests the features built on the app's Room database of albums read from FeedServer: marking
 * favourites from a row's popup menu, searching stored titles, the home toolbar item, clearing
 * search data, the row's view, share and browser actions, and the Sinhala font setting. Rows are
 * read through the base class helpers. Database checks go through AppDatabase.getInstance, so they
 * see exactly what the app stored. Favourite and search state set in one step carries into the
 * later steps of the same test.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.jalbeto.android.howtosrilanka.domainEntity.Photos;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class StoredAlbumsTest extends AppTestBase {

    private static PopupMenu openRowMenu(MainActivity main, int position) {
        // The row's menu button opens a PopupMenu, which ShadowPopupMenu then returns as the
        // latest one.
        shownRow(main, position).findViewById(R.id.albumCoverImageMenuImageButton).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static String snackbarText(MainActivity main) {
        // The snackbar's text view is looked up in the decor view; until a snackbar is shown it is
        // null, and so is the result.
        TextView text = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void favouritesAreMarkedListedAndUnmarked() throws Exception {
        MainActivity main = startMainWithFeed();
        drawer(main, R.id.drawerItemFavourites);
        // Before any mark, the favourites list is empty and shows the no-records image.
        assertEquals(R.drawable.action_image_no_records_found, actionImage(main));
        drawer(main, R.id.drawerItemAll);
        // Switching back to All reloads the rows, so the test waits for them.
        idleUntil(() -> !rowTitles(main).isEmpty());

        PopupMenu menu = openRowMenu(main, 0);
        // An album that is not a favourite offers only Mark, never Unmark.
        assertTrue(menu.getMenu().findItem(R.id.thumbnailItemMarkAsFavourite).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.thumbnailItemUnMarkAsFavourite).isVisible());
        menu.getMenu().performIdentifierAction(R.id.thumbnailItemMarkAsFavourite, 0);
        // Row 0 is album14, and the mark is stored in the database at once.
        assertTrue(AppDatabase.getInstance(main).albumDataObject().getAlbumByAlbumId("album14").isFavourite());
        idleUntil(() -> main.getString(R.string.MainActivityMarkAsFavouriteSnackBarMessage).equals(snackbarText(main)));
        menu = openRowMenu(main, 0);
        assertTrue(menu.getMenu().findItem(R.id.thumbnailItemUnMarkAsFavourite).isVisible());

        drawer(main, R.id.drawerItemFavourites);
        assertEquals(Arrays.asList("Batik shirts for men"), rowTitles(main));
        openRowMenu(main, 0).getMenu().performIdentifierAction(R.id.thumbnailItemUnMarkAsFavourite, 0);
        // Unmarking in the favourites view removes the row straight away.
        assertTrue(rowTitles(main).isEmpty());
        assertFalse(AppDatabase.getInstance(main).albumDataObject().getAlbumByAlbumId("album14").isFavourite());
    }

    @Test
    public void searchListsStoredAlbumsWhoseTitleHoldsTheWords() throws Exception {
        MainActivity main = startMainWithFeed();
        SearchView search = searchView(main);
        // Passing true submits the query, which runs the search at once.
        search.setQuery("dress", true);
        assertEquals(Arrays.asList("Temple dress code"), rowTitles(main));

        search.setQuery("kiribath", true);
        // A word no stored title holds gives no rows and the no-records image.
        assertEquals(R.drawable.action_image_no_records_found, actionImage(main));
        assertTrue(rowTitles(main).isEmpty());

        // The next launch suggests the stored titles; picking one searches it.
        main.finish();
        MainActivity next = startMainWithFeed();
        SearchView.SearchAutoComplete field = searchView(next).findViewById(R.id.search_src_text);
        assertEquals(5, field.getAdapter().getCount());
        field.showDropDown();
        // Finds the suggestion's position by its text; it stays -1 if the title is missing, which
        // makes the later getView call fail.
        int paying = -1;
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals("Paying with LankaQR")) {
                paying = i;
            }
        }
        // A tap on the suggestion in the drop-down list.
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        popup.getListView().performItemClick(field.getAdapter().getView(paying, null, popup.getListView()), paying, paying);
        assertEquals(Arrays.asList("Paying with LankaQR"), rowTitles(next));
    }

    private static SearchView searchView(MainActivity main) {
        // The search view is the action view of the app toolbar's search item.
        Menu menu = ((Toolbar) main.findViewById(R.id.appToolbar)).getMenu();
        return (SearchView) menu.findItem(R.id.toolbarItemSearch).getActionView();
    }

    @Test
    public void homeClearsTheSearchAndShowsTheFirstPageAgain() throws Exception {
        MainActivity main = startMainWithFeed();
        // Moves the list with the Previous button, then waits for the rows it loads.
        main.findViewById(R.id.albumNavigationPreviousImageButton).performClick();
        idleUntil(() -> !rowTitles(main).isEmpty());
        searchView(main).setQuery("sarong", true);
        assertEquals(Arrays.asList("Choosing a sarong"), rowTitles(main));

        Menu menu = ((Toolbar) main.findViewById(R.id.appToolbar)).getMenu();
        menu.performIdentifierAction(R.id.toolbarItemHome, 0);
        // Home empties the query.
        assertEquals("", searchView(main).getQuery().toString());
        idleUntil(() -> !rowTitles(main).isEmpty());
        // The reloaded list starts again at the row numbered 1.
        assertEquals("1. Batik shirts for men", rowTitles(main).get(0));

        // A second case: home pressed while searching in favourites returns to the favourites
        // list, not to All.
        openRowMenu(main, 0).getMenu().performIdentifierAction(R.id.thumbnailItemMarkAsFavourite, 0);
        drawer(main, R.id.drawerItemFavourites);
        searchView(main).setQuery("Monsoon", true);
        menu.performIdentifierAction(R.id.toolbarItemHome, 0);
        assertEquals(Arrays.asList("Batik shirts for men"), rowTitles(main));
    }

    @Test
    public void clearSearchDataKeepsOnlyFavourites() throws Exception {
        MainActivity main = startMainWithFeed();
        openRowMenu(main, 0).getMenu().performIdentifierAction(R.id.thumbnailItemMarkAsFavourite, 0);
        drawer(main, R.id.drawerItemClearSearchData);
        // Clearing search data confirms with a success alert.
        assertEquals(main.getString(R.string.AlertDialogClearSearchDataSuccessInfoMessage),
                alertMessage());
        AppDatabase database = AppDatabase.getInstance(main);
        // Only the favourite album keeps its row; album13, not a favourite, is deleted.
        assertEquals(Arrays.asList("Batik shirts for men"), database.albumDataObject().getAlbumTitleList());
        assertNull(database.albumDataObject().getAlbumByAlbumId("album13"));
    }

    @Test
    public void rowViewShareAndBrowserActions() throws Exception {
        MainActivity main = startMainWithFeed();
        shownRow(main, 0).findViewById(R.id.albumCoverImageViewButton).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the album's photos as a Serializable under "Photos", inside a
        // bundle stored under the same key.
        Photos photos = (Photos)
                preview.getBundleExtra("Photos").getSerializable("Photos");
        assertEquals(2, photos.photos.size());
        // The first photo of album14 is photo141, which PreviewTest also relies on.
        assertEquals("photo141", photos.photos.get(0).getPhotoId());

        openRowMenu(main, 0).getMenu().performIdentifierAction(R.id.thumbnailItemShare, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the album's mobile web address, the same one the browser action
        // opens.
        assertEquals("https://m.facebook.com/123456789012345/albums/album14", share.getStringExtra(Intent.EXTRA_TEXT));

        openRowMenu(main, 0).getMenu().performIdentifierAction(R.id.thumbnailItemViewInWebBrowser, 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.facebook.com/123456789012345/albums/album14", browser.getDataString());

        // Offline, the browser action starts nothing and shows the no-connection alert.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openRowMenu(main, 0).getMenu().performIdentifierAction(R.id.thumbnailItemViewInWebBrowser, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.MainActivityNoInternetConnectivityInfoMessage),
                alertMessage());
    }

    @Test
    public void sinhalaSupportDrawsDescriptionsInTheFont() throws Exception {
        // commit() stores the switch synchronously before the activity starts, so the first rows
        // are drawn with it on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("enableSinhalaSupportSwitchPreference", true).commit();
        MainActivity main = startMainWithFeed();
        TextView description = row(main, 0).findViewById(R.id.albumCoverImageDescriptionTextView);
        // The description is 16sp; at a scaledDensity of 2 that is 32 pixels, compared within
        // 0.01.
        assertEquals(16f * main.getResources().getDisplayMetrics().scaledDensity, description.getTextSize(), 0.01f);
        // A typeface other than the default shows the Sinhala font was applied.
        assertFalse(Typeface.DEFAULT.equals(description.getTypeface()));
    }
}
