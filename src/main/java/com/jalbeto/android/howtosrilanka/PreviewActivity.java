/*
 * Shows a swipeable set of photos passed in through the intent. The user can move between them,
 * open the current photo's URL in a browser, share it, or save its image to the public Downloads
 * folder. onCreate builds the bottom toolbar, the helper, the pager views and then the tabs, in
 * that order, because the tab setup needs the pager views. Saving goes through a permission
 * request whose result starts onSavePhoto, which builds a file name and starts
 * DownloadFileAsyncTask. The task reports progress into a shared ProgressDialog, and reaching 100
 * shows a toast and posts a notification that opens the saved file.
 */
package com.jalbeto.android.howtosrilanka;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalbeto.android.howtosrilanka.controls.photoTabFragmentPager.PhotoTabFragmentPagerAdapter;
import com.jalbeto.android.howtosrilanka.domainEntity.Photo;
import com.jalbeto.android.howtosrilanka.domainEntity.Photos;
import com.jalbeto.android.howtosrilanka.helpers.BaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every photo action uses the selected tab position of photoTabLayout as the index into
 * selectedPhotos.photos, so these actions assume that the tab at position i shows the photo at
 * index i of that list.
 */
public class PreviewActivity extends AppCompatActivity {

    private ViewPager photoViewPager;
    private TabLayout photoTabLayout;
    /**
     * This is set only in initPhotoTabLayout, from the Photos extra. It stays null when the intent
     * lacks that extra, and the save, browser and share actions then do nothing.
     */
    private Photos selectedPhotos;
    BaseHelper baseHelper;
    PhotoTabFragmentPagerAdapter photoTabFragmentPagerAdapter;
    /**
     * The dialog is created on the first download and reused for later ones; the async task shows,
     * updates and dismisses it through this activity.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initToolbar();
        baseHelper = new BaseHelper(PreviewActivity.this, this);
        baseHelper.subscribeToNewHowToAlbumTopic();
        // initialize must run before initPhotoTabLayout, because setPhotoTabLayout returns early
        // while the pager views are still null.
        initialize();
        initPhotoTabLayout();
    }

    private void initToolbar() {

        Toolbar bottomToolbar = findViewById(R.id.previewBottomToolbar);

        // Every click returns true, including ids the switch does not list, so the toolbar treats
        // every menu click as handled.
        bottomToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.viewInWebBrowserItem:
                        onViewInBrowser();
                        break;

                    // Saving starts with a permission request; the download itself begins only in
                    // onRequestPermissionsResult.
                    case R.id.saveImageItem:
                        onSaveImagePermissionRequest();
                        break;

                    case R.id.nextImageItem:
                        onSelectNextImage();
                        break;

                    case R.id.previousImageItem:
                        onSelectPreviousImage();
                        break;

                    case R.id.shareItem:
                        onShare();
                        break;
                }

                return true;
            }
        });

        // Inflate a menu to be displayed in the toolbar
        bottomToolbar.inflateMenu(R.menu.menu_activity_preview_bottom_toolbar);
    }

    private void initPhotoTabLayout() {
        // The photos arrive as a Bundle under the key Photos that itself holds a serializable
        // Photos under the same key. The whole inner bundle is also handed to the pager adapter.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().getBundle("Photos") != null) {
            Bundle parameter = getIntent().getExtras().getBundle("Photos");

            if (parameter != null) {
                selectedPhotos = (Photos) parameter.getSerializable("Photos");
                setPhotoTabLayout(parameter);
            }

        }
    }
    private void initialize() {
        photoViewPager = findViewById(R.id.photoViewPager);
        photoTabLayout = findViewById(R.id.photoTabLayout);
    }

    private void onSelectPreviousImage() {
        if (photoTabLayout != null && photoViewPager != null) {
            // Moving back wraps around: with 5 tabs the maximum index is 4, so pressing previous
            // on tab 0 jumps to tab 4. When no tab is selected the TabLayout position is -1 and
            // neither branch runs.
            int maximumTabIndex = photoTabLayout.getTabCount() - 1;
            int currentTabIndex = photoTabLayout.getSelectedTabPosition();
            if (currentTabIndex > 0) {
                photoViewPager.setCurrentItem(--currentTabIndex);
            } else if (currentTabIndex == 0) {
                photoViewPager.setCurrentItem(maximumTabIndex);
            }
        }
    }

    private void onSelectNextImage() {
        if (photoTabLayout != null && photoViewPager != null) {
            // This mirrors the previous action: with 5 tabs, tab 2 goes to tab 3 and tab 4 wraps
            // to tab 0.
            int maximumTabIndex = photoTabLayout.getTabCount() - 1;
            int currentTabIndex = photoTabLayout.getSelectedTabPosition();

            if (currentTabIndex < maximumTabIndex) {
                photoViewPager.setCurrentItem(++currentTabIndex);
            } else if (currentTabIndex == maximumTabIndex) {
                photoViewPager.setCurrentItem(0);
            }
        }
    }

    private void onSavePhoto() {
        if (photoTabLayout == null) return;

        int photoIndex = photoTabLayout.getSelectedTabPosition();
        if (
                selectedPhotos != null
                && selectedPhotos.photos != null
                && selectedPhotos.photos.size() >= 1) {
            Photo photo = selectedPhotos.photos.get(photoIndex);

            if(baseHelper.isInternetAvailable()) {
                // Photos with a negative object id are not saved, and no message is shown for
                // them.
                if (photo.getObjectId() >= 0) {

                    String applicationTitle = baseHelper.getStringValue(R.string.ApplicationTitle);
                    String photoPublishedDateId = getPhotoDateId(photo.getPublishedDate());
                    String photoUrl = photo.getImageUrl();
                    // The date id and the object id are joined with no separator. For example,
                    // object id 42 with a date that failed to parse gives the ApplicationTitle
                    // value followed by _Image_42.jpg. The task later replaces any character
                    // outside letters, digits, dot and hyphen with an underscore.
                    String photoNameWithExtension = String.format("%s_Image_%s.jpg", applicationTitle, photoPublishedDateId + photo.getObjectId());


                    // doInBackground reads these arguments by position: the URL first, then the
                    // file name.
                    new DownloadFileAsyncTask(PreviewActivity.this).execute(photoUrl, photoNameWithExtension);

                }
            }else {
                // Without a connection no task starts, and an alert is shown instead, with the
                // finishing state read at this moment passed along.
                boolean activityIsFinishing = isFinishing();
                String alertDialogTitle = baseHelper.getStringValue(R.string.AlertDialogTitle);
                String stringMessage = baseHelper.getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage);
                baseHelper.displayAlertDialog(activityIsFinishing,alertDialogTitle,stringMessage);
            }
        }

    }

    /**
     * Turns a timestamp into an underscore-separated id for file names. The input pattern needs a
     * date, a literal T, a time and a numeric zone offset; the output keeps year through seconds
     * joined by underscores, in the device's default time zone. A null or unparseable date ends in
     * the catch, and the id then stays empty.
     */
    private String getPhotoDateId(String date) {

        // Returned as is when parsing fails or the date is missing, so the file name then carries
        // only the object id.
        String dateTimeId = "";

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");


        try {
            Date inputDate = sdfInput.parse(date);
            String outputDateStr = sdfOutput.format(inputDate);
            dateTimeId = outputDateStr;
        } catch (ParseException | NullPointerException ex) {
            baseHelper.logExceptionInformation(ex, false);
        }


        return dateTimeId;
    }

    private void onSaveImagePermissionRequest() {
        // Request code 1 is the code onRequestPermissionsResult matches. The results come back in
        // the order of this array, which is why indexes 0 to 2 are checked there.
        ActivityCompat.requestPermissions(PreviewActivity.this,
                new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The save goes ahead only when INTERNET and both storage permissions are granted.
                if (grantResults.length > 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    onSavePhoto();
                }
                break;
        }
    }

    private void onViewInBrowser() {
        if (photoTabLayout != null) {
            if (selectedPhotos != null && selectedPhotos.photos != null) {
                boolean activityIsFinishing = isFinishing();
                int photoIndex = photoTabLayout.getSelectedTabPosition();
                // This opens the getPhotoUrl value, not the getImageUrl value that the save action
                // downloads.
                String photoUrl = selectedPhotos.photos.get(photoIndex).getPhotoUrl();
                baseHelper.onOpenWebUrl(photoUrl, activityIsFinishing);
            }
        }
    }

    private void onShare() {
        if (photoTabLayout != null) {
            if (selectedPhotos != null && selectedPhotos.photos != null) {
                int photoIndex = photoTabLayout.getSelectedTabPosition();
                Photo photo = selectedPhotos.photos.get(photoIndex);
                if (photo.getObjectId() >= 0) {
                    // The shared text is only the photo's getPhotoUrl value.
                    String sharingMessage = photo.getPhotoUrl();
                    baseHelper.onShare(sharingMessage);
                }
            }
        }
    }

    private void setPhotoTabLayout(Bundle fragmentArgument) {
        // Without initialize having run first, the method leaves the tabs unset and returns
        // without a message.
        if (photoViewPager == null || photoTabLayout == null) return;
        try {
            // The adapter receives the whole inner bundle, not just the list. Any exception while
            // building or linking the adapter is logged and not passed on.
            photoTabFragmentPagerAdapter = new PhotoTabFragmentPagerAdapter(getSupportFragmentManager(), PreviewActivity.this, fragmentArgument);
            photoViewPager.setAdapter(photoTabFragmentPagerAdapter);
            photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Links the tabs to the pager so that the tab selection follows the current page. The
            // navigation and photo actions depend on this because they read the selected tab
            // position.
            photoTabLayout.setupWithViewPager(photoViewPager);

        } catch (Exception ex) {
            baseHelper.logExceptionInformation(ex, false);
        }

    }

    private void showDownloadFileProgressDialog() {
        // The same dialog is reused across downloads, and each call resets its settings and sets
        // the progress to 0 out of 100 before showing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PreviewActivity.this);
        }
        progressDialog.setMessage("Downloading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
    }
    private void updateDownloadFileProgressDialog(String photoNameWithExtension, Integer... progress) {
        if (progressDialog != null) {
            // Only the first varargs value is used, as a percentage from 0 to 100.
            progressDialog.setProgress(progress[0]);
            // Reaching the maximum of 100 is the only point where a successful save is announced:
            // the dialog closes, the saved toast shows and a notification is posted.
            if (progressDialog.getProgress() == progressDialog.getMax()) {
                dismissDownloadFileProgressDialog();
                Toast.makeText(PreviewActivity.this, baseHelper.getStringValue(R.string.PreviewActivityInfoMessageImageSaved), Toast.LENGTH_SHORT).show();
                try {


                    // The path is rebuilt from the same Downloads folder and the sanitized name
                    // the task wrote, so the notification points at that file.
                    String downloadsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile().toString();
                    File fileToOpen = new File(downloadsFolderPath, photoNameWithExtension);
                    // On N and later a file URI can't be handed to another app, so a content URI
                    // from FileProvider is used. Its authority, the package name plus .provider,
                    // must match a provider declared under that name.
                    Uri photoFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(PreviewActivity.this, getPackageName() + ".provider", fileToOpen) : Uri.fromFile(fileToOpen);
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(photoFileUri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ONE_SHOT lets the notification open the file only once. Android 12 and
                    // later require the mutability flag.
                    PendingIntent fileOpeningPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    // The channel id given here is the same as the one created below, and on O and
                    // later a notification needs an existing channel to be shown.
                    NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this, "00000000000006")
                            .setSmallIcon(R.drawable.firebase_cloud_messaging_notification_icon)
                            .setAutoCancel(true)
                            .setContentIntent(fileOpeningPendingIntent)
                            .setColor(getResources().getColor(R.color.ApplicationFireBaseNotificationIconBackgroundColor))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentTitle(photoNameWithExtension)
                            .setContentText("Download complete")
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("Download complete"));

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String notificationChannelId = "00000000000006";
                        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "HowTo Sri Lanka Notification Service", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("Notification service related to HowTo Sri Lanka App");

                        // Register the channel with the system. You can't change the importance
                        // or other notification behaviors after this.
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }
                    if (notificationManager != null) {
                        // The fixed id 1 means each completed download replaces the previous
                        // download notification.
                        notificationManager.notify(1, notificationCompatBuilder.build());
                    }


                } catch (Exception ex) {
                    baseHelper.logExceptionInformation(ex, false);
                }
            }
        }

    }

    private void dismissDownloadFileProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden; otherwise it resets
        // the progress to 0 and then closes the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(0);
            progressDialog.dismiss();
        }

    }

    /**
     * This is the background download result that onPostExecute turns into a toast. None is the
     * starting value before a branch picks a result.
     */
    enum DownloadStatus {
        None,
        Success,
        AlreadyExists,
        DownloadsFolderNotFound,
        Failed
    }

    /**
     * The class is static and holds the activity through a WeakReference, so a running download
     * does not keep a closed activity in memory. Once the reference is cleared, each callback
     * skips its work, and doInBackground returns Failed.
     */
    private static class DownloadFileAsyncTask extends AsyncTask<String, Integer, DownloadStatus> {
        private WeakReference<PreviewActivity> staticContext;
        /**
         * Set on the background thread to the sanitized name and read by onProgressUpdate, so the
         * notification uses the name that was actually written.
         */
        String photoNameWithExtension = null;

        DownloadFileAsyncTask(PreviewActivity previewActivity) {
            staticContext = new WeakReference<>(previewActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (staticContext != null && staticContext.get() != null) {
                staticContext.get().showDownloadFileProgressDialog();
            }
        }

        @Override
        protected DownloadStatus doInBackground(String... photoParameters) {
            DownloadStatus downloadStatus = DownloadStatus.None;
            if (staticContext != null && staticContext.get() != null) {
                PreviewActivity previewActivity = staticContext.get();
                File photoFile = null;
                try {
                    // photoParameters: photo URL, photo file name
                    if (photoParameters.length >= 2) {
                        String photoUrl = photoParameters[0];
                        photoNameWithExtension = photoParameters[1];
                        // Keeps letters, digits, dots and hyphens and turns everything else into
                        // an underscore; for example, My App_Image_42.jpg becomes
                        // My_App_Image_42.jpg.
                        photoNameWithExtension = photoNameWithExtension.replaceAll("[^a-zA-Z0-9.-]", "_");
                        URL url = new URL(photoUrl);
                        // This connection is used only for the content length; the bytes come from
                        // a second request through url.openStream() below.
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // this will be useful so that you can show a typical 0-100% progress bar
                        int maxLengthOfFile = connection.getContentLength();

                        // download the file
                        String downloadsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile().toString();
                        // When the Downloads folder is missing, no file is created and the result
                        // is DownloadsFolderNotFound.
                        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {


                            photoFile = new File(downloadsFolderPath, photoNameWithExtension);

                            // createNewFile returns false when a file with that name already
                            // exists, so saving the same photo again reports AlreadyExists instead
                            // of overwriting the file.
                            if (photoFile.createNewFile()) {
                                if (photoFile.exists()) {
                                    try (InputStream input = new BufferedInputStream(url.openStream());
                                         OutputStream output = new FileOutputStream(photoFile)) {

                                        // Reads in 1024-byte blocks. For example, after 512000 of
                                        // 1024000 bytes the published progress is 512000 * 100 /
                                        // 1024000 = 50. downloadedTotal is a long, so multiplying
                                        // by 100 cannot overflow an int for large files.
                                        byte data[] = new byte[1024];

                                        long downloadedTotal = 0;

                                        int count;
                                        while ((count = input.read(data)) != -1) {
                                            downloadedTotal += count;
                                            // publishing the progress, when the length is known
                                            if (maxLengthOfFile > 0) {
                                                publishProgress((int) ((downloadedTotal * 100) / maxLengthOfFile));
                                            }
                                            output.write(data, 0, count);
                                        }

                                        output.flush();
                                    }
                                    // Without a length (a chunked answer), 100 comes once the file
                                    // is written.
                                    if (maxLengthOfFile <= 0) {
                                        publishProgress(100);
                                    }
                                    downloadStatus = DownloadStatus.Success;
                                } else {
                                    downloadStatus = DownloadStatus.AlreadyExists;
                                }

                            } else {
                                downloadStatus = DownloadStatus.AlreadyExists;
                            }
                        } else {
                            downloadStatus = DownloadStatus.DownloadsFolderNotFound;
                        }
                    } else {
                        downloadStatus = DownloadStatus.Failed;
                    }
                } catch (Exception ex) {
                    // Any failure to parse the URL, connect, create the file or copy the bytes
                    // ends here.
                    downloadStatus = DownloadStatus.Failed;
                    previewActivity.baseHelper.logExceptionInformation(ex, false);
                    // A file this download created is removed, so that a later save tries again.
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                } finally {
                    previewActivity.dismissDownloadFileProgressDialog();
                }
                return downloadStatus;
            }
            return DownloadStatus.Failed;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (staticContext != null && staticContext.get() != null) {
                PreviewActivity previewActivity = staticContext.get();
                try {
                    // Only a non-empty progress array is forwarded, because the activity reads the
                    // array's first element without checking.
                    if (progress != null && progress.length > 0) {
                        previewActivity.updateDownloadFileProgressDialog(photoNameWithExtension, progress);
                    }
                } catch (Exception ex) {
                    previewActivity.baseHelper.logExceptionInformation(ex, false);
                }
            }

        }

        @Override
        protected void onPostExecute(DownloadStatus downloadStatus) {
            if (staticContext != null && staticContext.get() != null) {
                PreviewActivity previewActivity = staticContext.get();
                // Success shows no toast here; the saved message comes from progress reaching 100.
                // None shows nothing.
                if (downloadStatus == DownloadStatus.Failed) {
                    // A cleared activity reference or any failure in the background step reaches
                    // this generic message.
                    Toast.makeText(previewActivity, previewActivity.baseHelper.getStringValue(R.string.UnknownProblemInfoMessage), Toast.LENGTH_SHORT).show();
                } else if (downloadStatus == DownloadStatus.AlreadyExists) {
                    // This is the result when a file with the same sanitized name is already in
                    // Downloads.
                    Toast.makeText(previewActivity, previewActivity.baseHelper.getStringValue(R.string.PreviewActivityInfoMessageImageAlreadyExists), Toast.LENGTH_SHORT).show();
                } else if (downloadStatus == DownloadStatus.DownloadsFolderNotFound) {
                    Toast.makeText(previewActivity, previewActivity.baseHelper.getStringValue(R.string.PreviewActivityInfoMessageDownloadsFolderNotFound), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
