/*
 * Tests PreviewActivity, the photo gallery opened from an album row: wrap-around paging, handing
 * the photo URL to a browser or a share chooser, and saving the current photo to the public
 * Downloads folder. Each test starts MainActivity on a feed file served by FeedServer, clicks the
 * first row's View button and builds PreviewActivity from the intent that click started. A save
 * goes through a permission request, which the test answers itself by calling
 * onRequestPermissionsResult. It then waits for the resulting toast and checks the disk, the
 * notification manager and the alert dialog.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.jalbeto.android.howtosrilanka.stubs.FeedServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PreviewTest extends AppTestBase {

    /** PreviewActivity as the first row's View button opens it (album14, two photos). */
    private PreviewActivity openFirstAlbum() throws Exception {
        return openFirstAlbum(FeedServer.StubsFolder.resolve("feed-albums.json"));
    }

    /**
     * Takes a feed file so that a test can serve albums of its own, such as photos on a local
     * host.
     */
    private PreviewActivity openFirstAlbum(Path dataFile) throws Exception {
        MainActivity main = startMainWithFeed(dataFile);
        shownRow(main, 0).findViewById(R.id.albumCoverImageViewButton).performClick();
        // getNextStartedActivity gives the intent the click started; building PreviewActivity from
        // it hands the preview the same extras it would get on a device.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static View currentPage(PreviewActivity preview) {
        ViewPager pager = preview.findViewById(R.id.photoViewPager);
        // The page number text the current page shows; for current item 1 of two photos the label
        // reads "Image 2 of 2".
        String label = "Image " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount();
        // ViewPager keeps neighbouring pages as children in no fixed order, so the current page is
        // found by its number text, not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView number = pager.getChildAt(i).findViewById(R.id.photoDisplayNumberTextView);
            if (number.getText().toString().equals(label)) {
                return pager.getChildAt(i);
            }
        }
        // Fails when the current page's view has not been built.
        throw new AssertionError("no page reads " + label);
    }

    /**
     * Fires the bottom toolbar item as a tap would, with no flags.
     */
    private static void toolbar(PreviewActivity preview, int itemId) {
        ((Toolbar) preview.findViewById(R.id.previewBottomToolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void galleryPagesWrapAroundAndHandOnThePhotoUrl() throws Exception {
        PreviewActivity preview = openFirstAlbum();
        ViewPager pager = preview.findViewById(R.id.photoViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView photo = currentPage(preview).findViewById(R.id.photoDisplayImageView);
        // Waits until the photo has been loaded into the view as a bitmap.
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

        // Next from the last photo wraps to the first, and previous from the first wraps to the
        // last: 0 goes to 1, back to 0, then to 1.
        toolbar(preview, R.id.nextImageItem);
        assertEquals(1, pager.getCurrentItem());
        // Called only for its check that the second page exists; it throws when no page reads
        // "Image 2 of 2".
        currentPage(preview);
        toolbar(preview, R.id.nextImageItem);
        assertEquals(0, pager.getCurrentItem());
        toolbar(preview, R.id.previousImageItem);
        assertEquals(1, pager.getCurrentItem());

        // The current item is 1, so the URL is the second photo's, photo142.
        String photoUrl = "https://m.facebook.com/123456789012345/photos/photo142/?type=1&theater";
        toolbar(preview, R.id.viewInWebBrowserItem);
        Intent browser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(photoUrl, browser.getDataString());
        toolbar(preview, R.id.shareItem);
        // Share starts a chooser; the share intent itself travels in EXTRA_INTENT.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(photoUrl, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A device's public Downloads folder, inside its external storage as on a device. */
    private static File downloadsFolder() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs() is false when the folder already exists, so isDirectory() covers a second call.
        assertTrue(downloads.mkdirs() || downloads.isDirectory());
        // Makes the Downloads folder's parent the external storage root, so the app's external
        // storage holds this folder.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        return downloads;
    }

    private static void save(PreviewActivity preview, int storageResult) {
        toolbar(preview, R.id.saveImageItem);
        ShadowActivity.PermissionsRequest request = shadowOf(preview).getLastRequestedPermission();
        // The app asks for three permissions at once, with storage writing at index 2.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[2]);
        // The first permission is always granted; the other two get storageResult, so a test can
        // deny just the storage ones.
        int[] results = {PackageManager.PERMISSION_GRANTED, storageResult, storageResult};
        preview.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void saveGranted(PreviewActivity preview) {
        save(preview, PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void savedPhotoLandsInDownloadsOnceAndNotifies() throws Exception {
        File downloads = downloadsFolder();
        PreviewActivity preview = openFirstAlbum();
        // The feed time is parsed with its +0000 offset and formatted in the JVM's default zone,
        // so the expected name matches whatever zone the test runs in.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(in.parse("2020-05-14T10:15:00+0000"));
        // File names are the prefix, the photo's date as year_month_day_hour_minute_second, then
        // the photo's index 0, and .jpg.
        File saved = new File(downloads, "HowTo_Sri_Lanka_Image_" + date + "0.jpg");

        saveGranted(preview);
        String savedMessage = preview.getString(R.string.PreviewActivityInfoMessageImageSaved);
        idleUntil(() -> savedMessage.equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must hold exactly the bytes FeedServer served.
        assertArrayEquals(Files.readAllBytes(FeedServer.StubsFolder.resolve("photo.png")), Files.readAllBytes(saved.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The save posts one notification; the first one is the save notice.
        Notification notification = shadowOf(preview.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(saved.getName(), shadowOf(notification).getContentTitle());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        // The notification's PendingIntent must be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The notification opens the file through the app's content provider path, not a file URI.
        assertEquals("content://com.jalbeto.android.howtosrilanka.provider/downloads/" + saved.getName(), opens.getDataString());

        // Saving the same photo again finds the file and answers with the already-exists toast.
        saveGranted(preview);
        String existsMessage = preview.getString(R.string.PreviewActivityInfoMessageImageAlreadyExists);
        idleUntil(() -> existsMessage.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photoOfUnknownLengthIsSavedAndAFailedDownloadLeavesNoFile() throws Exception {
        File downloads = downloadsFolder();
        byte[] png = Files.readAllBytes(FeedServer.StubsFolder.resolve("photo.png"));
        // Port 0 binds any free port on the loopback address.
        HttpServer photoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        photoHost.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/streamed.png");
            // With HttpServer, a length of 0 sends a chunked body with no Content-Length, and -1
            // sends no body, which gives the missing photo its 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(found ? png : new byte[0]);
            }
        });
        photoHost.start();
        String host = "http://127.0.0.1:" + photoHost.getAddress().getPort();
        Path dataFile = Files.createTempFile("feed", ".json");
        // One album: photo p1 has no created_time and is served from streamed.png; photo p2 has a
        // date but points at gone.png, which answers 404.
        Files.writeString(dataFile, "[{\"category\":1,\"id\":\"c1\",\"description\":\"Sarong\",\"created_time\":\"2020-05-01T10:15:00+0000\","
                + "\"photos\":[{\"id\":\"p1\",\"imageUrl\":\"" + host + "/streamed.png\"},"
                + "{\"id\":\"p2\",\"created_time\":\"2020-05-01T10:15:00+0000\",\"imageUrl\":\"" + host + "/gone.png\"}]}]");
        try {
            PreviewActivity preview = openFirstAlbum(dataFile);
            // No Content-Length, and no date on the photo: the file name carries its number alone.
            saveGranted(preview);
            String savedMessage = preview.getString(R.string.PreviewActivityInfoMessageImageSaved);
            idleUntil(() -> savedMessage.equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(png, Files.readAllBytes(new File(downloads, "HowTo_Sri_Lanka_Image_0.jpg").toPath()));

            toolbar(preview, R.id.nextImageItem);
            saveGranted(preview);
            String failedMessage = preview.getString(R.string.UnknownProblemInfoMessage);
            idleUntil(() -> failedMessage.equals(ShadowToast.getTextOfLatestToast()));
            // After the failed second save the folder still holds only the first photo's file.
            assertEquals(1, downloads.list().length);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            photoHost.stop(0);
        }
    }

    @Test
    public void savingWithoutStorageOrNetworkWritesNothing() throws Exception {
        File downloads = downloadsFolder();
        PreviewActivity preview = openFirstAlbum();
        // Storage permissions denied: the save must not go on.
        save(preview, PackageManager.PERMISSION_DENIED);
        // No dialog has been created at all, so the save never started.
        assertNull(ShadowDialog.getLatestDialog());

        // Offline with permission granted, the app shows the no-connection alert and writes
        // nothing.
        shadowOf(preview.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        saveGranted(preview);
        assertEquals(preview.getString(R.string.MainActivityNoInternetConnectivityInfoMessage),
                alertMessage());
        assertEquals(0, downloads.list().length);
    }
}
