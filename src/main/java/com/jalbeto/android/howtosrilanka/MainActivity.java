/*
 * Shows the main screen, which pages through albums downloaded as JSON for the chosen category and
 * also offers a favourites view and a title search, both served from the local Room database.
 * Drawer items, toolbar items and the paging buttons set selectedAppJsonFeedUrl and
 * selectedViewIndex and call refreshAlbums, which starts a JsonAsyncTask for the page's URL. The
 * task takes the page from globalJsonContentCache or downloads it. onPostExecute then parses it,
 * caches it under the current index, stores new or changed albums and photos through getAlbumData,
 * and sets the list adapter and paging buttons. Favourites and search skip the network and reuse
 * showAlbumListView. actionImageView serves as the loading, retry and no-records indicator, and
 * its ActionButtonType tag decides whether a tap reloads.
 */
package com.jalbeto.android.howtosrilanka;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.navigation.NavigationView;
import com.jalbeto.android.howtosrilanka.controls.albumListView.AlbumListViewAdapter;
import com.jalbeto.android.howtosrilanka.core.JsonManager;
import com.jalbeto.android.howtosrilanka.core.JsonOperations;
import com.jalbeto.android.howtosrilanka.dataOperations.isolatedStorage.AppDataOperations;
import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.PhotoDbEntity;
import com.jalbeto.android.howtosrilanka.domainEntity.Album;
import com.jalbeto.android.howtosrilanka.domainEntity.AppDetails;
import com.jalbeto.android.howtosrilanka.domainEntity.JsonFeed;
import com.jalbeto.android.howtosrilanka.domainEntity.Photo;
import com.jalbeto.android.howtosrilanka.domainEntity.cache.JsonContentCache;
import com.jalbeto.android.howtosrilanka.domainEntity.data.welcome.WelcomeData;
import com.jalbeto.android.howtosrilanka.domainEntity.enums.AlbumCategories;
import com.jalbeto.android.howtosrilanka.domainEntity.enums.ViewNavigationMode;
import com.jalbeto.android.howtosrilanka.helpers.BaseHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in initDrawerLayout, so every drawer choice
 * arrives in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate before initialize, because initialize reaches refreshAlbums and the ad
     * setup, and both use it for connectivity checks, alerts or logging.
     */
    BaseHelper baseHelper;
    /**
     * Index of the first page; higher indexes are pages reached with the Previous button.
     */
    final int FirstViewIndex = 0;
    /**
     * Used both as the intent extra name and as the entry name inside the bundle, so the welcome
     * screen reads it back with the same key at both levels.
     */
    public static final String WelcomeDataBundleKey = "WelcomeDataBundle";
    private ListView albumListView;
    private ImageButton albumNavigationNextImageButton;
    private ImageButton albumNavigationPreviousImageButton;
    private ProgressBar mainProgressBar;
    private ImageView actionImageView;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchAutoComplete;
    /**
     * URL of the page being shown or loaded; null or empty tells refreshAlbums to start again from
     * the category's default URL.
     */
    private String selectedAppJsonFeedUrl;
    /**
     * URL that was on screen before the last Previous step, kept so the Last mode can return to it
     * when that step hits the end of the feed.
     */
    private String previousAppJsonFeedUrl;
    /**
     * Parsed page currently shown; set to null while a load runs, so Next and Previous taps do
     * nothing until the new page arrives.
     */
    private JsonFeed appJsonFeed;
    /**
     * 0 on the first page, raised by one per Previous step and lowered by one per Next step; it is
     * the cache key and the base for album object ids.
     */
    private int selectedViewIndex = FirstViewIndex;
    /**
     * Its ordinal is passed to AppDetails to choose the feed URL, so the order of the enum
     * constants matters.
     */
    private AlbumCategories selectedAlbumCategory = AlbumCategories.All;
    // Read by the feed's background task while the main thread adds to it or clears it.
    private List<JsonContentCache> globalJsonContentCache = new CopyOnWriteArrayList<>();
    /**
     * Passed to the album list adapter and checked by the Home item to pick between reloading
     * favourites and reloading the feed.
     */
    private boolean isInFavouritesView = false;

    /**
     * Indicates whether the end of Json feed has been reached.
     * Since page next URL is not provided with the next page information in end of Json feed,
     * identifying that the end has been reached in navigation is not possible.
     */
    private boolean isEndOfJsonFeed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        initDrawerLayout(toolbar);
        // Must exist before initialize runs, since setControlListeners calls refreshAlbums, and
        // that method asks this helper whether the internet is available.
        baseHelper = new BaseHelper(this, this);
        // Runs on every creation of the activity, not only on first launch.
        baseHelper.subscribeToNewHowToAlbumTopic();
        initialize();
    }

    /**
     * @param toolbar Application toolbar
     */
    private void initDrawerLayout(Toolbar toolbar) {
        DrawerLayout drawer = findViewById(R.id.appDrawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.ApplicationNavigationDrawerOpen,
                R.string.ApplicationNavigationDrawerClose);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.appNavigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initialize() {
        this.albumListView = findViewById(R.id.albumListView);
        this.albumNavigationNextImageButton = findViewById(R.id.albumNavigationNextImageButton);
        this.albumNavigationPreviousImageButton = findViewById(R.id.albumNavigationPreviousImageButton);
        this.mainProgressBar = findViewById(R.id.mainProgressBar);
        this.actionImageView = findViewById(R.id.actionImageView);
        // Shows the loading image right away, before the first page request starts.
        this.actionImageView.setImageResource(R.drawable.action_image_loading);
        this.actionImageView.setVisibility(View.VISIBLE);
        // setControlListeners ends by requesting the first page, so the network load starts before
        // the ads and the welcome screen are set up.
        setControlListeners();
        setMobileAds();
        showWelcomeDialog();
    }

    private void setControlListeners() {
        this.albumNavigationNextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAlbums(ViewNavigationMode.Next);
            }
        });
        this.albumNavigationPreviousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAlbums(ViewNavigationMode.Previous);
            }
        });
        this.actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the action image itself, and a view's findViewById returns the view when
                // its own id matches, so this gives back the same ImageView.
                ImageView actionImageView = v.findViewById(R.id.actionImageView);
                // The tag is set by displayMainProgressBar, showRetryAction and
                // showNoRecordsFoundAction.
                ActionButtonType actionButtonType = (ActionButtonType) actionImageView.getTag();
                // Only the retry state reloads; while loading or showing no records the tag is
                // None and a tap is ignored.
                if (actionButtonType == ActionButtonType.Retry) {
                    refreshAlbums(ViewNavigationMode.Current);
                }
            }
        });
        refreshAlbums(ViewNavigationMode.Current);
    }

    @SuppressWarnings({"deprecation"})
    private void setMobileAds() {
        // Any failure in the ad setup is logged and swallowed, so the rest of initialize still
        // runs.
        try {
            List<String> testDeviceIds = new ArrayList<>();

            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");

            testDeviceIds.add("28C574EE276F26C8AFD2DC47E713026F");

            // The Mobile Ads SDK serves test ads to requests from devices listed here.
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.initialize(getApplicationContext());
            MobileAds.setRequestConfiguration(configuration);
            AdView adMobAdView = findViewById(R.id.adMobAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobAdView.loadAd(adRequest);
        } catch (Exception e) {
            baseHelper.logExceptionInformation(e, false);
        }
    }

    /**
     * Shows welcome dialog on application first run.
     */
    private void showWelcomeDialog() {
        // This method only reads the flag, so the tips screen keeps opening on each creation until
        // the flag is stored as true.
        AppDataOperations fileOperations = new AppDataOperations(this);
        boolean hasShownWelcome = fileOperations.getIsWelcomed();
        if (!hasShownWelcome) {
            showTips();
        }
    }

    private void showTips() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // A fresh WelcomeData is wrapped in a Bundle and the Bundle is put in the intent, so the
        // receiver first reads the bundle extra and then the serializable entry.
        WelcomeData data = new WelcomeData();
        Bundle bundleObject = new Bundle();
        bundleObject.putSerializable(WelcomeDataBundleKey, data);
        intent.putExtra(WelcomeDataBundleKey, bundleObject);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main_toolbar, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.toolbarItemSearch);
        // The toolbar's search item is inflated with a SearchView as its action view; the rest of
        // this method styles that view and wires it.
        searchView = (SearchView) searchMenuItem.getActionView();
        String queryHint = getString(R.string.MainActivityToolBarSearchViewQueryHintText);
        searchView.setQuery("", false);
        searchView.setQueryHint(queryHint);
        // search_plate and search_src_text are the appcompat SearchView's own inner views, looked
        // up to recolor the text area and its suggestion drop-down.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.ApplicationToolbarBackgroundColor));
        searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setDropDownBackgroundResource(R.color.colorBlack);
        searchAutoComplete.setDropDownHorizontalOffset(0);
        searchAutoComplete.setDropDownVerticalOffset(0);
        // Suggestions come from the album titles stored when the menu is created, so titles stored
        // later are not offered until the menu is built again.
        updateSearchAutoComplete();
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String searchKeyword = (String) parent.getItemAtPosition(position);
                // Copies the chosen suggestion into the text field before searching, so the field
                // shows the term that was searched.
                searchAutoComplete.setText(searchKeyword);
                if (searchKeyword != null && !searchKeyword.isEmpty()) {
                    search(searchKeyword);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && !query.isEmpty()) {
                    search(query);
                }
                // Returning false leaves the SearchView's default submit handling in place after
                // the search has run.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks typing as handled, so nothing searches on each keystroke;
                // suggestions still come from the autocomplete adapter.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home clears the search and goes back to the first page of whichever view is active:
        // favourites stay in favourites, the feed reloads the category's first page.
        if (itemId == R.id.toolbarItemHome) {
            // Resets the search field to empty and unfocused before the page is reloaded.
            searchView.setIconified(false);
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setFocusable(false);
            // With the URL cleared and the index set to 0, refreshAlbums starts from the
            // category's default URL and empties the page cache.
            selectedAppJsonFeedUrl = null;
            selectedViewIndex = FirstViewIndex;
            if (isInFavouritesView) {
                showFavourites();
            } else {
                refreshAlbums(ViewNavigationMode.Current);
            }
            return true;
        } else if (itemId == R.id.toolbarItemSearch) {
            // Consumed here, since the search item works through its expanded action view.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Read once and passed to the helper calls that open dialogs or other screens.
        boolean isFinishing = isFinishing();
        // Every item clears the flag first, including items that open other screens; the
        // favourites branch sets it again inside showFavourites.
        isInFavouritesView = false;
        if (id == R.id.drawerItemAll) {
            // Category items clear the URL and reset the index, so refreshAlbums loads the new
            // category's first page and drops the old category's cached pages.
            selectedAppJsonFeedUrl = null;
            selectedViewIndex = FirstViewIndex;
            selectedAlbumCategory = AlbumCategories.All;
            refreshAlbums(ViewNavigationMode.Current);
        } else if (id == R.id.drawerItemFavourites) {
            // Favourites keep the current feed URL, because that view reads only the database.
            selectedViewIndex = FirstViewIndex;
            showFavourites();
        } else if (id == R.id.drawerItemCelebrationEtiquette) {
            selectedAppJsonFeedUrl = null;
            selectedViewIndex = FirstViewIndex;
            selectedAlbumCategory = AlbumCategories.CelebrationEtiquette;
            refreshAlbums(ViewNavigationMode.Current);
        } else if (id == R.id.drawerItemClothing) {
            selectedAppJsonFeedUrl = null;
            selectedViewIndex = FirstViewIndex;
            selectedAlbumCategory = AlbumCategories.Clothing;
            refreshAlbums(ViewNavigationMode.Current);
        } else if (id == R.id.drawerItemSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.drawerItemClearSearchData) {
            this.baseHelper.clearSearchData();
        } else if (id == R.id.drawerItemReview) {
            this.baseHelper.onReview(isFinishing);
        } else if (id == R.id.drawerItemViewMoreApps) {
            this.baseHelper.onViewMoreApps(isFinishing);
        } else if (id == R.id.drawerItemSendToFriend) {
            this.baseHelper.onSendToFriend();
        } else if (id == R.id.drawerItemViewFacebookFanPage) {
            this.baseHelper.onViewFacebookFanPage(isFinishing);
        } else if (id == R.id.drawerItemTips) {
            showTips();
        } else if (id == R.id.drawerItemAbout) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        DrawerLayout drawer = findViewById(R.id.appDrawerLayout);
        // The drawer closes after any item, whether or not it changed the list.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the shared database instance that this screen's queries used.
        AppDatabase.destroyInstance();
        super.onDestroy();
    }

    /**
     * Refreshes album content.
     *
     * @param viewNavigationMode View navigation mode (Current, Next, Previous and Last view.)
     */
    private void refreshAlbums(ViewNavigationMode viewNavigationMode) {
        int category = selectedAlbumCategory.ordinal();
        // The list and both paging buttons stay hidden during a load; onPostExecute shows them
        // again according to the new page's paging data.
        albumNavigationNextImageButton.setVisibility(View.INVISIBLE);
        albumNavigationPreviousImageButton.setVisibility(View.INVISIBLE);
        albumListView.setVisibility(View.INVISIBLE);
        boolean isInternetAvailable = this.baseHelper.isInternetAvailable();
        // With no connection, no task starts: the retry image and an alert are shown instead.
        if (isInternetAvailable) {
            AppDetails appDetails = new AppDetails(category);
            String currentAppJsonFeedUrl;
            String previousAppJsonFeedUrl;
            String nextAppJsonFeedUrl;
            switch (viewNavigationMode) {
                case Current:
                    // A null or empty URL means a fresh start for the selected category, so the
                    // category's default feed URL from AppDetails is used and stored, and the pages
                    // cached for the category shown before are dropped.
                    if (selectedAppJsonFeedUrl == null || selectedAppJsonFeedUrl.isEmpty()) {
                        globalJsonContentCache.clear();
                        currentAppJsonFeedUrl = appDetails.getAppJsonFeedUrl();
                        selectedAppJsonFeedUrl = currentAppJsonFeedUrl;
                    } else {
                        currentAppJsonFeedUrl = selectedAppJsonFeedUrl;
                    }
                    // Clearing the parsed page blocks Next and Previous until this load finishes.
                    appJsonFeed = null;
                    displayMainProgressBar(true);
                    new JsonAsyncTask(this).execute(currentAppJsonFeedUrl);
                    break;
                // Next moves toward the first page, using the feed's previous-page link. From
                // index 2 it goes to index 1; at index 0 the index stays 0.
                case Next:
                    if (appJsonFeed != null) {
                        nextAppJsonFeedUrl = appJsonFeed.getPreviousPageUrl();
                        if (selectedViewIndex > FirstViewIndex) {
                            selectedViewIndex--;
                        }
                        selectedAppJsonFeedUrl = nextAppJsonFeedUrl;
                        appJsonFeed = null;
                        displayMainProgressBar(true);
                        new JsonAsyncTask(this).execute(nextAppJsonFeedUrl);
                    }
                    break;
                case Previous:
                    // Previous moves away from the first page, using the feed's next-page link.
                    // From index 0 it goes to index 1 and keeps the current URL in the field so
                    // Last can return to it.
                    if (appJsonFeed != null) {
                        previousAppJsonFeedUrl = appJsonFeed.getNextPageUrl();
                        selectedViewIndex++;
                        // The local variable shadows the field of the same name, so this. is
                        // needed to write the field.
                        this.previousAppJsonFeedUrl = selectedAppJsonFeedUrl;
                        selectedAppJsonFeedUrl = previousAppJsonFeedUrl;
                        appJsonFeed = null;
                        displayMainProgressBar(true);
                        new JsonAsyncTask(this).execute(previousAppJsonFeedUrl);
                    }
                    break;
                // Reached only when a Previous step returned the end-of-feed response. For
                // example, Previous from index 3 to 4 returns the empty feed, so Last sets the
                // index back to 3 and reloads the URL saved for index 3.
                case Last:
                    selectedViewIndex--;
                    displayMainProgressBar(true);
                    this.selectedAppJsonFeedUrl = this.previousAppJsonFeedUrl;
                    new JsonAsyncTask(this).execute(this.previousAppJsonFeedUrl);
                    break;
                default:
                    break;
            }
        } else {
            displayMainProgressBar(false);
            showRetryAction();
            this.baseHelper.displayAlertDialog(isFinishing(),
                    this.baseHelper.getStringValue(R.string.AlertDialogTitle),
                    this.baseHelper.getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
        }
    }

    /**
     * JSON content Async task.
     */
    private static class JsonAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Weak, so a pending download does not keep a closed activity in memory; each callback
         * checks get() and does nothing once it is null.
         */
        private WeakReference<MainActivity> staticContext;

        JsonAsyncTask(MainActivity context) {
            staticContext = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonFeedUrl = params[0];
            // Stays empty if the activity is gone or the fetch fails, and onPostExecute treats an
            // empty result as a failure and shows retry.
            String result = "";
            JsonManager jsonManager = new JsonManager();
            if (staticContext != null && staticContext.get() != null) {
                MainActivity mainActivity = staticContext.get();
                try {
                    // Cache entries are keyed only by selectedViewIndex; the cache holds one
                    // category's pages, as a fresh start clears it.
                    // The first page is always fetched again even when cached. Other pages are
                    // read from the cache when an entry for that index exists.
                    if (mainActivity.isInJsonContentCache()) {
                        if (mainActivity.isInFirstPage()) {
                            result = jsonManager.getJsonFeed(jsonFeedUrl);
                        } else {
                            result = mainActivity.getJsonContentFromCache();
                        }
                    } else {
                        result = jsonManager.getJsonFeed(jsonFeedUrl);
                    }
                } catch (IOException ignored) {

                } catch (Exception exception) {
                    mainActivity.baseHelper.logExceptionInformation(exception, false);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonFeed) {
            JsonOperations operations = new JsonOperations();
            boolean retry = false;
            if (staticContext != null && staticContext.get() != null) {
                MainActivity mainActivity = staticContext.get();

                // When no JSON feed returned.
                if (jsonFeed == null || jsonFeed.isEmpty()) {
                    mainActivity.displayMainProgressBar(false);
                    mainActivity.showRetryAction();
                    return;
                }

                /* This block is for handling end of Json feed which is returned as
                   {"data":"","paging":{}}; */
                if (jsonFeed.equals("{\"data\":\"\",\"paging\":{}}")) {
                    mainActivity.displayMainProgressBar(false);
                    mainActivity.isEndOfJsonFeed = true;
                    // Sets the flag first, so the reload started by Last hides the Previous button
                    // on the page it shows.
                    mainActivity.refreshAlbums(ViewNavigationMode.Last);
                    return;
                }

                /* This block is for handling end of search results.
                   {"data":"","paging":{"next":""}} */
                if (jsonFeed.equals("{\"data\":\"\",\"paging\":{\"next\":\"\"}}")) {
                    mainActivity.displayMainProgressBar(false);
                    mainActivity.showNoRecordsFoundAction();
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(jsonFeed);
                    // Only a response with more than one top-level key, such as data plus paging,
                    // is treated as a page; anything else shows retry.
                    if (obj.length() > 1) {
                        mainActivity.appJsonFeed = operations.deserialize(jsonFeed);
                        // A page is cached only when it has albums and no entry exists for this
                        // index yet, so a refetched first page does not add a second entry.
                        if (mainActivity.appJsonFeed.albums.size() > 0 && !mainActivity.isInJsonContentCache()) {
                            JsonContentCache jsonContentCache = new JsonContentCache();
                            jsonContentCache.setViewIndex(mainActivity.selectedViewIndex);
                            jsonContentCache.setJsonContent(jsonFeed);
                            mainActivity.globalJsonContentCache.add(jsonContentCache);
                        }

                        // getAlbumData also writes new or changed albums to the database here, on
                        // the main thread, before the list is shown.
                        ArrayList<Album> albums = mainActivity.getAlbumData(mainActivity.appJsonFeed);
                        AlbumListViewAdapter adapter =
                                new AlbumListViewAdapter(mainActivity, albums, mainActivity.isInFavouritesView);
                        mainActivity.albumListView.setAdapter(adapter);
                        mainActivity.albumListView.setVisibility(View.VISIBLE);
                        boolean isInFirstPage = mainActivity.isInFirstPage();
                        // If paging is missing, getJSONObject throws and retry is shown, even
                        // though the list was already made visible.
                        JSONObject pagingObj = obj.getJSONObject("paging");
                        // The Next button appears only when the feed gives a previous link and the
                        // view is past the first page.
                        if (pagingObj.has("previous")) {
                            if (isInFirstPage) {
                                mainActivity.albumNavigationNextImageButton.setVisibility(View.INVISIBLE);
                            } else {
                                mainActivity.albumNavigationNextImageButton.setVisibility(View.VISIBLE);
                            }
                        }

                        // The end-of-feed flag hides Previous for one page only and is then
                        // cleared.
                        if (mainActivity.isEndOfJsonFeed) {
                            mainActivity.albumNavigationPreviousImageButton.setVisibility(View.INVISIBLE);
                            mainActivity.isEndOfJsonFeed = false;
                        } else {
                            // Previous appears whenever the feed gives a next link.
                            if (pagingObj.has("next")) {
                                mainActivity.albumNavigationPreviousImageButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        retry = true;
                    }
                } catch (JSONException exception) {
                    mainActivity.baseHelper.logExceptionInformation(exception, false);
                    retry = true;
                } catch (Exception exception) {
                    mainActivity.baseHelper.logExceptionInformation(exception, false);
                    retry = true;
                } finally {
                    // The progress bar always goes away, and retry shows only if parsing or
                    // display failed.
                    mainActivity.displayMainProgressBar(false);
                    if (retry) {
                        mainActivity.showRetryAction();
                    }
                }
            }
        }
    }

    private void showFavourites() {
        // Hides whatever loading or retry image a feed load left behind.
        actionImageView.setVisibility(View.INVISIBLE);
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        isInFavouritesView = true;
        // Reads favourites from the database only, with no network call.
        List<AlbumDbEntity> favouriteAlbumsList = appDatabase.albumDataObject().getFavouriteAlbumsList();
        if (favouriteAlbumsList != null && favouriteAlbumsList.size() > 0) {
            showAlbumListView(favouriteAlbumsList);
        } else {
            showNoRecordsFoundAction();
        }
    }

    private void search(String parameter) {
        actionImageView.setVisibility(View.INVISIBLE);
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        // The text is wrapped in %, the SQL LIKE wildcard, before the title query.
        parameter = "%" + parameter + "%";
        List<AlbumDbEntity> albumList = appDatabase.albumDataObject().getAlbumListByTitle(parameter);
        if (albumList != null && albumList.size() > 0) {
            showAlbumListView(albumList);
        } else {
            showNoRecordsFoundAction();
        }
    }

    /**
     * Shows album list view.
     *
     * @param albumDbEntityList Album database entity list which contains information to be displayed.
     */
    private void showAlbumListView(List<AlbumDbEntity> albumDbEntityList) {
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        ArrayList<Album> albums = new ArrayList<>();
        // Turns each stored album, with its stored photos, back into a domain Album; null entries
        // are skipped, and photos are looked up only when the album id is non-empty.
        for (int albumIndex = 0; albumIndex <= albumDbEntityList.size() - 1; albumIndex++) {
            AlbumDbEntity albumEntity = albumDbEntityList.get(albumIndex);
            if (albumEntity != null) {
                Album album = new Album(albumEntity.getAlbumId(), albumEntity.getPublishedDate());
                album.setTitle(albumEntity.getTitle());
                album.setCoverImageUrl(albumEntity.getCoverImageUrl());
                album.setDescription(albumEntity.getDescription());
                album.setFavourite(albumEntity.isFavourite());
                if (album.getAlbumId() != null && !album.getAlbumId().isEmpty()) {
                    List<PhotoDbEntity> photoDbEntityList = appDatabase.photoDataObject().getPhotosByAlbumId(album.getAlbumId());
                    for (int photoIndex = 0; photoIndex <= photoDbEntityList.size() - 1; photoIndex++) {
                        PhotoDbEntity photoEntity = photoDbEntityList.get(photoIndex);
                        if (photoEntity != null) {
                            Photo photo = new Photo(photoEntity.getPhotoId(), photoEntity.getImageUrl());
                            photo.setObjectId(photoEntity.getObjectId());
                            photo.setDescription(photoEntity.getDescription());
                            photo.setPublishedDate(photoEntity.getPublishedDate());
                            album.photos.add(photo);
                        }
                    }
                }
                albums.add(album);
            }
        }
        // If no usable album was built, the list is left as it was. Paging buttons are hidden
        // because database results are shown as a single page.
        if (albums.size() > 0) {
            AlbumListViewAdapter adapter = new AlbumListViewAdapter(MainActivity.this, albums, isInFavouritesView);
            albumListView.setAdapter(adapter);
            albumListView.setVisibility(View.VISIBLE);
            albumNavigationNextImageButton.setVisibility(View.INVISIBLE);
            albumNavigationPreviousImageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSearchAutoComplete() {
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        List<String> albumTitleList = appDatabase.albumDataObject().getAlbumTitleList();
        // The adapter is set only when titles exist and the search field has been created by
        // onCreateOptionsMenu.
        if (albumTitleList != null && albumTitleList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, albumTitleList);
            if (searchAutoComplete != null) {
                searchAutoComplete.setAdapter(adapter);
            }
        }
    }

    /**
     * Returns a bool value indicating whether the user view is in first page.
     *
     * @return Is user view in first page.
     */
    private boolean isInFirstPage() {
        return selectedViewIndex == FirstViewIndex;
    }

    /**
     * Returns Json content from global cache.
     *
     * @return Json feed content string.
     */
    private String getJsonContentFromCache() {
        String jsonContent = "";
        // Scans the whole cache and returns the last entry with the current index, or an empty
        // string when none exists.
        for (JsonContentCache jsonContentCache : globalJsonContentCache) {
            if (jsonContentCache.getViewIndex() == selectedViewIndex) {
                jsonContent = jsonContentCache.getJsonContent();
            }
        }
        return jsonContent;
    }

    /**
     * Returns a bool value indicating whether Json content is in cache.
     *
     * @return Is Json content in cache.
     */
    private boolean isInJsonContentCache() {
        boolean isInJsonContentCache = false;
        // True when any cache entry has the current index; the whole list is scanned.
        for (JsonContentCache jsonContentCache : globalJsonContentCache) {
            if (jsonContentCache.getViewIndex() == selectedViewIndex) {
                isInJsonContentCache = true;
            }
        }
        return isInJsonContentCache;
    }

    /**
     * Displays or hides progress bar.
     *
     * @param show Shows progress bar if set to true; Hides progress bar if set to false.
     */
    private void displayMainProgressBar(boolean show) {
        if (show) {
            this.mainProgressBar.setIndeterminate(true);
            this.mainProgressBar.setVisibility(View.VISIBLE);
            this.actionImageView.setImageResource(R.drawable.action_image_loading);
            // The None tag makes taps on the loading image do nothing.
            this.actionImageView.setTag(ActionButtonType.None);
            this.actionImageView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the progress bar also hides the action image; callers that need retry show it
            // afterwards.
            this.actionImageView.setVisibility(View.INVISIBLE);
            this.mainProgressBar.setIndeterminate(false);
            this.mainProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showRetryAction() {
        this.actionImageView.setVisibility(View.VISIBLE);
        // Only the image and tag change; the caller hides the progress bar.
        this.actionImageView.setImageResource(R.drawable.action_image_retry);
        this.actionImageView.setTag(ActionButtonType.Retry);
    }

    private void showNoRecordsFoundAction() {
        this.albumListView.setVisibility(View.INVISIBLE);
        // GONE here, unlike the INVISIBLE used during loads, so the buttons take no layout space
        // while the no-records image shows.
        this.albumNavigationNextImageButton.setVisibility(View.GONE);
        this.albumNavigationPreviousImageButton.setVisibility(View.GONE);
        this.actionImageView.setVisibility(View.VISIBLE);
        this.actionImageView.setImageResource(R.drawable.action_image_no_records_found);
        this.actionImageView.setTag(ActionButtonType.None);
    }

    /**
     * @param appJsonFeed Json Feed object.
     * @return List of album data.
     */
    private ArrayList<Album> getAlbumData(JsonFeed appJsonFeed) {
        // A null feed gives an empty list, which shows an empty album list.
        if (appJsonFeed == null) {
            return new ArrayList<>();
        }
        int objectId;
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        ArrayList<Album> albums = new ArrayList<>();
        for (int i = 0; i < appJsonFeed.albums.size(); i++) {
            // Gives each album on screen a number from the page index and position. Index 0 gives
            // 1 to n; index k gives 5k+1 upward, so index 2 with i = 0 gives 11.
            if (selectedViewIndex == FirstViewIndex) {
                objectId = (selectedViewIndex + 1) * (i + 1);
            } else {
                objectId = (selectedViewIndex * 5 + (i + 1));
            }
            Album album = appJsonFeed.albums.get(i);
            if (album != null) {
                String albumId = album.getAlbumId();
                // Albums are matched to stored rows by album id only.
                AlbumDbEntity existingAlbumDbEntity = appDatabase.albumDataObject().getAlbumByAlbumId(albumId);
                // A new album is stored with favourite false, and its photos are stored with their
                // position in the album as object id.
                if (existingAlbumDbEntity == null) {
                    AlbumDbEntity entity = new AlbumDbEntity();
                    entity.setAlbumId(album.getAlbumId());
                    entity.setTitle(album.getTitle());
                    entity.setCoverImageUrl(album.getCoverImageUrl());
                    entity.setDescription(album.getDescription());
                    entity.setPublishedDate(album.getPublishedDate());
                    entity.setFavourite(false);
                    appDatabase.albumDataObject().insert(entity);
                    for (int photoIndex = 0; photoIndex <= album.photos.size() - 1; photoIndex++) {
                        Photo photo = album.photos.get(photoIndex);
                        if (photo != null) {
                            PhotoDbEntity photoEntity = new PhotoDbEntity();
                            photoEntity.setObjectId(photoIndex);
                            photoEntity.setPhotoId(photo.getPhotoId());
                            photoEntity.setAlbumId(album.getAlbumId());
                            photoEntity.setDescription(photo.getDescription());
                            photoEntity.setImageUrl(photo.getImageUrl());
                            photoEntity.setPublishedDate(photo.getPublishedDate());
                            appDatabase.photoDataObject().insert(photoEntity);
                        }
                    }
                } else {
                    // The favourite flag is read from the stored row, because a feed album does
                    // not carry it.
                    boolean isFavourite = existingAlbumDbEntity.isFavourite();
                    List<PhotoDbEntity> existingPhotoDbEntityList =
                            appDatabase.photoDataObject().getPhotosByAlbumId(albumId);
                    // The stored title, description, cover and date are rewritten only when
                    // isEqual reports a difference; the favourite flag is left as stored.
                    if (!album.isEqual(existingAlbumDbEntity)) {
                        existingAlbumDbEntity.setTitle(album.getTitle());
                        existingAlbumDbEntity.setDescription(album.getDescription());
                        existingAlbumDbEntity.setCoverImageUrl(album.getCoverImageUrl());
                        existingAlbumDbEntity.setPublishedDate(album.getPublishedDate());
                        appDatabase.albumDataObject().update(existingAlbumDbEntity);
                    }
                    // Photos are added only when the album has none stored; a null photo list
                    // skips this step.
                    if (existingPhotoDbEntityList != null && existingPhotoDbEntityList.size() == 0) {
                        for (int photoIndex = 0; photoIndex <= album.photos.size() - 1; photoIndex++) {
                            Photo photo = album.photos.get(photoIndex);
                            if (photo != null) {
                                PhotoDbEntity photoEntity = new PhotoDbEntity();
                                photoEntity.setObjectId(photoIndex);
                                photoEntity.setPhotoId(photo.getPhotoId());
                                photoEntity.setAlbumId(album.getAlbumId());
                                photoEntity.setDescription(photo.getDescription());
                                photoEntity.setImageUrl(photo.getImageUrl());
                                photoEntity.setPublishedDate(photo.getPublishedDate());
                                appDatabase.photoDataObject().insert(photoEntity);
                            }
                        }
                    }
                    // Copies the stored favourite state onto the feed album so the list adapter
                    // can show it.
                    album.setFavourite(isFavourite);
                }
                album.setObjectId(objectId);
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * Action button type.
     */
    private enum ActionButtonType {
        None,
        Retry
    }

}
