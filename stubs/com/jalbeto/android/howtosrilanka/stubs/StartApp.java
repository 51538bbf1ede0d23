/*
 * Polls the main looper every 20 ms until the album list's adapter has rows or 15 seconds pass,
 * then builds each row through the adapter, prints its title, date and description, and reports
 * whether both navigation buttons show, stopping the server in every case.
 */
package com.jalbeto.android.howtosrilanka.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeto.android.howtosrilanka.MainActivity;
import com.jalbeto.android.howtosrilanka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stands in for a device's launcher: starts the stand-in feed server, then the app's MainActivity
 * under Robolectric, and prints what the main screen shows once the first page has loaded.
 * Run it with the README's start command; it asserts nothing and is not part of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FeedServer server = new FeedServer(FeedServer.StubsFolder.resolve("feed-albums.json"), 0).start();
        System.setProperty(FeedServer.FeedUrlFormatProperty, server.getFeedUrlFormat());
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ListView list = activity.findViewById(R.id.albumListView);
            long deadline = System.currentTimeMillis() + 15000;
            while ((list.getAdapter() == null || list.getAdapter().getCount() == 0) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== Main screen, feed " + server.getBaseUrl());
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                System.out.println(text(row, R.id.albumCoverImageTitleTextView) + "  |  "
                        + text(row, R.id.albumCoverImagePublishedDateTextView) + "  |  "
                        + text(row, R.id.albumCoverImageDescriptionTextView));
            }
            System.out.println("Next button visible: " + (activity.findViewById(R.id.albumNavigationNextImageButton).getVisibility() == View.VISIBLE)
                    + ", Previous button visible: " + (activity.findViewById(R.id.albumNavigationPreviousImageButton).getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
