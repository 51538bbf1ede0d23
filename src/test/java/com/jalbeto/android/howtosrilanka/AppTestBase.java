/*
 * Gives every Robolectric test the same setup helpers and the same teardown. Tests start a local
 * feed server on a file of stub albums, publish its URL format through a system property and open
 * MainActivity as a returning user. They then run the main looper until the album list or the
 * action image shows the expected state, and read back titles, rows, drawer results and alerts.
 */
package com.jalbeto.android.howtosrilanka;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.jalbeto.android.howtosrilanka.dataOperations.isolatedStorage.AppDataOperations;
import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.jalbeto.android.howtosrilanka.stubs.FeedServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Robolectric makes a new Application per test, but static instances live on in the sandbox:
 * drop them after each test so the next one starts from its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Null unless the test called startFeedServer. Tests that restart the server assign the new
     * one here so teardown stops that one.
     */
    protected FeedServer feedServer;

    @After
    public void releaseStaticInstances() throws ClassNotFoundException {
        if (feedServer != null) {
            feedServer.stop();
        }
        // Without this, the next test would find the URL of a server that is no longer running.
        System.clearProperty(FeedServer.FeedUrlFormatProperty);
        AppDatabase.destroyInstance();
        ImageLoader.getInstance().destroy();
        FirebaseApp.clearInstancesForTest();
        // Reached by reflection because clearCaches is not public. It drops messaging topic state
        // that FirebaseApp.clearInstancesForTest does not clear.
        ReflectionHelpers.callStaticMethod(Class.forName("com.google.firebase.messaging.TopicsStore"), "clearCaches");
        // FileProvider keeps the folders it resolved, which are this test's temporary ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Starts the stand-in feed server on a free port and points the app at it. */
    protected void startFeedServer(Path dataFile) throws IOException {
        // Port 0 makes the server pick a free port. getPort reports the port it actually got.
        feedServer = new FeedServer(dataFile, 0).start();
        // The property must be set before MainActivity starts, so that the activity's first feed
        // request goes to this server.
        System.setProperty(FeedServer.FeedUrlFormatProperty, feedServer.getFeedUrlFormat());
    }

    /** Starts MainActivity as a returning user, who sees no walkthrough. */
    protected static MainActivity startMain() {
        // Marking the user as welcomed before launch makes MainActivity skip the walkthrough.
        new AppDataOperations(RuntimeEnvironment.getApplication()).setIsWelcomed(true);
        // setupActivity takes the activity through create, start, resume and visible before
        // returning.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Starts MainActivity as a returning user (no walkthrough) against the stub data, first page loaded. */
    protected MainActivity startMainWithFeed() throws IOException {
        return startMainWithFeed(FeedServer.StubsFolder.resolve("feed-albums.json"));
    }

    protected MainActivity startMainWithFeed(Path dataFile) throws IOException {
        startFeedServer(dataFile);
        MainActivity main = startMain();
        // The first page loads in the background and posts to the main looper, so the method waits
        // until the list has rows.
        idleUntil(() -> !rowTitles(main).isEmpty());
        return main;
    }

    /** The titles the album list shows, in order; empty while it is hidden. */
    protected static List<String> rowTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ListView list = main.findViewById(R.id.albumListView);
        ListAdapter adapter = list.getAdapter();
        // The loop stops at once when the list is hidden or has no adapter, so a list that shows
        // an error or "no records" gives an empty result rather than stale rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && adapter != null && i < adapter.getCount(); i++) {
            titles.add(((TextView) row(main, i).findViewById(R.id.albumCoverImageTitleTextView)).getText().toString());
        }
        return titles;
    }

    /** The row on screen for a position, laid out by the list itself. */
    protected static View shownRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.albumListView);
        // Child views exist only after layout. getChildAt counts from the first visible child, so
        // the position matches the adapter position only while the list is not scrolled.
        idleUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The row view the list's adapter makes for a position. */
    protected static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.albumListView);
        // A null convertView makes the adapter build a new row each time, whether or not that row
        // is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks a drawer item as a tap would; returns the activity it started, if any. */
    protected static Intent drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.appNavigationView)).getMenu().performIdentifierAction(itemId, 0);
        // performIdentifierAction runs the item's selection handler directly. Any activity it
        // started is then taken from the shadow's queue.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The resource id of the image the main screen's action image shows. */
    protected static int actionImage(MainActivity main) {
        // getCreatedFromResId gives the resource the drawable was built from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(R.id.actionImageView)).getDrawable()).getCreatedFromResId();
    }

    /** The message of the alert shown last. */
    protected static String alertMessage() {
        // Reads the alert's text through the standard android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Gives up with an AssertionError after 10 seconds, so a condition that never holds fails
        // the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in 10 s");
            }
            // Runs the tasks that background threads have posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets the feed and image threads move forward between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
