/*
 * Binds a list of Album objects to list rows, with each row showing a title, a relative publish
 * time, an optional description and a cover image loaded asynchronously with a progress bar.
 * getView recycles rows through a view holder stored in each row's tag and rebinds every listener
 * to the current album, which is carried in the view tags. The button opens PreviewActivity with
 * the album's photos. The overflow menu shares the album URL, opens it in a browser, or toggles
 * its favourite flag in the Room database and then updates the in-memory list. Helper methods
 * cover connectivity checks, alerts, snackbars and date parsing.
 */
package com.jalbeto.android.howtosrilanka.controls.albumListView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalbeto.android.howtosrilanka.PreviewActivity;
import com.jalbeto.android.howtosrilanka.R;
import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.jalbeto.android.howtosrilanka.dataOperations.room.dbEntities.AlbumDbEntity;
import com.jalbeto.android.howtosrilanka.domainEntity.Album;
import com.jalbeto.android.howtosrilanka.domainEntity.Photos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlbumListViewAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference without copying it, so unmarking a favourite in favourites
     * view removes the album from the caller's list as well.
     */
    private ArrayList<Album> albums;

    private Context context;
    /**
     * When true, unmarking a favourite removes the row instead of just clearing its flag.
     */
    private boolean isInFavouritesView;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Used both as the Bundle key for the serialized photos and as the extra name of the intent
     * that carries that bundle, so PreviewActivity must read both under this key.
     */
    public static final String PhotosKey = "Photos";

    public AlbumListViewAdapter(Context context, ArrayList<Album> albums, boolean isInFavouritesView){

        this.context = context;
        this.albums = albums;
        this.isInFavouritesView = isInFavouritesView;

        this.imageLoader = ImageLoader.getInstance();

        // The options skip the memory cache but keep the disk cache, and they decode to RGB_565,
        // which uses two bytes per pixel instead of ARGB_8888's four. An empty URI and a failed
        // load both show the failed thumbnail.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.thumbnail_image_loading)
                .showImageForEmptyUri(R.drawable.thumbnail_image_failed)
                .showImageOnFail(R.drawable.thumbnail_image_failed)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {

        // A null list is treated as empty, so the list view shows no rows instead of throwing.
        if(this.albums!= null) {

            return this.albums.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {

        if(this.albums!= null) {

            return this.albums.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        // The row position serves as the id, so ids shift when an album is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AlbumListViewHolder albumListViewHolder = null;

        View view = convertView;

        // A new row is inflated only when there is no view to recycle. Its holder is stored in the
        // tag so later calls can skip the findViewById lookups.
        if (view == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            view = layoutInflater.inflate(R.layout.list_view_row_item, parent, false);

            albumListViewHolder = new AlbumListViewHolder(view);

            view.setTag(albumListViewHolder);
        }
        else {

            // A recycled view without a holder tag leaves the holder null, so the row is returned
            // without being rebound.
            if (view.getTag() != null)
                albumListViewHolder = (AlbumListViewHolder) view.getTag();
        }

        if (albumListViewHolder != null) {

            // getItem returns null only for a null list, and getCount is then 0, so this is not
            // reached in that case.
            Album album = (Album) this.getItem(position);

            String fullTitle = album.getFullTitle();
            albumListViewHolder.albumCoverImageTitleTextView.setText(fullTitle);

            String publishedDateString = album.getPublishedDate();
            Date publishDate = this.getAlbumCoverImagePublishedDate(publishedDateString);
            // Times under a minute apart are not resolved further. Anything older than a week
            // shows as a date rather than a relative phrase. A date that can't be parsed shows none.
            CharSequence relativePublishDateString = publishDate == null ? "" : DateUtils.getRelativeDateTimeString(context, publishDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
            albumListViewHolder.albumCoverImagePublishedDateTextView.setText(relativePublishDateString.toString());

            String description = album.getDescription();
            if (description != null && !description.isEmpty()) {

                albumListViewHolder.albumCoverImageDescriptionTextView.setVisibility(View.VISIBLE);
                albumListViewHolder.albumCoverImageDescriptionTextView.setText(description);
            }
            else {

                albumListViewHolder.albumCoverImageDescriptionTextView.setVisibility(View.GONE);
            }

            // Both buttons carry the current album in their tags because recycled rows keep their
            // listeners' views. The handlers read the album from the tag so they act on the row's
            // present album.
            albumListViewHolder.albumCoverImageViewButton.setTag(album);
            albumListViewHolder.albumCoverImageMenuImageButton.setTag(album);

            albumListViewHolder.albumCoverImageViewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Album selectedAlbum = (Album) view.getTag();
                    Photos selectedAlbumPhotos = new Photos();

                    // A tap does nothing unless the album has at least one photo.
                    if ((selectedAlbum != null) && (selectedAlbum.photos != null) && selectedAlbum.photos.size() > 0) {

                        Intent intent = new Intent(context, PreviewActivity.class);

                        selectedAlbumPhotos.photos = selectedAlbum.photos;

                        Bundle previewActivityBundle = new Bundle();
                        previewActivityBundle.putSerializable(PhotosKey, selectedAlbumPhotos);

                        intent.putExtra(PhotosKey, previewActivityBundle);

                        context.startActivity(intent);
                    }
                }
            });

            // The anonymous listeners and loader callbacks below need a final reference to the
            // holder, so this copy captures this row's holder.
            final AlbumListViewHolder albumListViewHolder_Copy = albumListViewHolder;

            albumListViewHolder.albumCoverImageMenuImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);

                    PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, albumListViewHolder_Copy.albumCoverImageMenuImageButton);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_activity_main_listview, popupMenu.getMenu());

                    final Album selectedAlbum = (Album) view.getTag();
                    // Exactly one of the menu items at positions 2 and 3 is shown, chosen by the
                    // album's favourite flag. Reordering the menu resource changes which items
                    // these index-based calls hide.
                    if (selectedAlbum.isFavourite()) {

                        popupMenu.getMenu().getItem(2).setVisible(false);
                        popupMenu.getMenu().getItem(3).setVisible(true);
                    }
                    else {

                        popupMenu.getMenu().getItem(2).setVisible(true);
                        popupMenu.getMenu().getItem(3).setVisible(false);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            int menuItemId = menuItem.getItemId();

                            if(menuItemId == R.id.thumbnailItemShare){

                                onShare(selectedAlbum);
                            }
                            else if(menuItemId == R.id.thumbnailItemViewInWebBrowser){

                                // The browser option is offered only while connected. Otherwise an
                                // alert with the no-connectivity message is shown.
                                if(isInternetAvailable())
                                    onViewInWebBrowser(selectedAlbum);
                                else
                                    displayAlertDialog(getStringValue(R.string.AlertDialogTitle), getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
                            }
                            else if(menuItemId == R.id.thumbnailItemMarkAsFavourite) {

                                boolean optionResult = onMarkFavouriteOption(selectedAlbum, true);
                                // The in-memory flag and the snackbar change only when the
                                // database row was actually updated, so marking an album that is
                                // already a favourite does nothing visible.
                                if (optionResult) {

                                    // Set selected album as favourite in the list
                                    selectedAlbum.setFavourite(true);
                                    view.setTag(selectedAlbum);

                                    String infoMessage = getStringValue(R.string.MainActivityMarkAsFavouriteSnackBarMessage);
                                    showSnackBarMessage(view, infoMessage);
                                }
                            }
                            else if(menuItemId == R.id.thumbnailItemUnMarkAsFavourite){

                                boolean optionResult = onMarkFavouriteOption(selectedAlbum, false);
                                if(optionResult){

                                    // Set selected album as non favourite in the list
                                    if(isInFavouritesView){

                                        // In favourites view an unmarked album no longer belongs
                                        // in the list, so it is removed and the list is redrawn.
                                        int selectedAlbumIndex = albums.indexOf(selectedAlbum);
                                        albums.remove(selectedAlbumIndex);

                                        notifyDataSetChanged();
                                    }
                                    else {

                                        // Outside favourites view the row stays, and only its flag
                                        // flips so the menu next shows the mark option.
                                        selectedAlbum.setFavourite(false);
                                        view.setTag(selectedAlbum);
                                    }

                                    String infoMessage = getStringValue(R.string.MainActivityUnMarkAsFavouriteSnackBarMessage);
                                    showSnackBarMessage(view, infoMessage);
                                }
                            }

                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });

            // Each call rebinds the image view to this album's cover URL. The callbacks drive this
            // row's progress bar from zero until the load completes or fails.
            this.imageLoader.displayImage(album.getCoverImageUrl(), albumListViewHolder.albumCoverImageView, this.options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUrl, View view) {

                    albumListViewHolder_Copy.albumCoverImageView.setImageResource(R.drawable.thumbnail_image_loading);

                    albumListViewHolder_Copy.albumCoverImageProgressBar.setProgress(0);
                    albumListViewHolder_Copy.albumCoverImageProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {

                    albumListViewHolder_Copy.albumCoverImageView.setImageResource(R.drawable.thumbnail_image_failed);

                    albumListViewHolder_Copy.albumCoverImageProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    albumListViewHolder_Copy.albumCoverImageProgressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    // The float multiplier avoids integer truncation. For example, 512 of 2048
                    // bytes gives 100 * 512 / 2048 = 25 percent.
                    int percentage = Math.round(100.0f * current / total);
                    albumListViewHolder_Copy.albumCoverImageProgressBar.setProgress(percentage);
                }
            });

            // Tagged after displayImage has been called, so the image view, like the buttons,
            // carries the album it currently shows.
            albumListViewHolder.albumCoverImageView.setTag(album);
        }

        return view;
    }

    /**
     * Shares the album URL as plain text through the system chooser, with a title taken from
     * resources.
     */
    private void onShare(Album selectedAlbum){

        String selectedAlbumUrl = selectedAlbum.getAlbumUrl();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, selectedAlbumUrl);

        String shareTitle = getStringValue(R.string.MainActivityShareDialogTitle);
        Intent chooserIntent = Intent.createChooser(shareIntent, shareTitle);

        context.startActivity(chooserIntent);
    }

    private void onViewInWebBrowser(Album selectedAlbum){

        String selectedAlbumUrl = selectedAlbum.getAlbumUrl();

        // Connectivity is checked again here, so this method shows the alert itself when it is
        // called while offline.
        if(isInternetAvailable()){

            Intent viewInBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedAlbumUrl));

            context.startActivity(viewInBrowserIntent);
        }
        else {

            displayAlertDialog(getStringValue(R.string.AlertDialogTitle), getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
        }
    }

    /**
     * Returns true only when the album exists in the database and its stored flag differs from the
     * requested one. A missing row or an unchanged flag returns false and writes nothing.
     */
    private boolean onMarkFavouriteOption(Album selectedAlbum, boolean isFavourite){

        boolean result = false;

        final AppDatabase appDatabase = AppDatabase.getInstance(context);

        AlbumDbEntity albumDbEntity = appDatabase.albumDataObject().getAlbumByAlbumId(selectedAlbum.getAlbumId());
        if(albumDbEntity != null) {

            boolean isAlbumFavourite = albumDbEntity.isFavourite();
            if(isAlbumFavourite != isFavourite) {

                String albumId = albumDbEntity.getAlbumId();
                appDatabase.albumDataObject().updateIsFavourite(albumId, isFavourite);

                result = true;
            }
        }

        return result;
    }

    private void showSnackBarMessage(View view, String infoMessage) {

        Snackbar snackbar = Snackbar.make(view, infoMessage, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        // The background and message text colours come from app resources. R.id.snackbar_text is
        // the Material library's id for the message view.
        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.SnackBarMessageBackgroundColor));

        TextView snackBarMessageTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackBarMessageTextView.setTextColor(context.getResources().getColor(R.color.SnackBarMessageTextColor));

        snackbar.show();
    }

    private void displayAlertDialog(String displayAlertDialogTitle, String displayAlertDialogMessage) {

        try {

            // A null or empty title or message falls back to the default alert title or to the
            // unknown-problem message.
            String alertDialogTitle = ((displayAlertDialogTitle == null) || displayAlertDialogTitle.isEmpty()) ? this.getStringValue(R.string.AlertDialogTitle) : displayAlertDialogTitle;
            String alertDialogMessage = ((displayAlertDialogMessage == null) || displayAlertDialogMessage.isEmpty()) ? this.getStringValue(R.string.UnknownProblemInfoMessage) : displayAlertDialogMessage;

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            final AlertDialog dialog = builder.create();
            dialog.setTitle(alertDialogTitle);
            dialog.setMessage(alertDialogMessage);

            String buttonText = this.getStringValue(R.string.AlertDialogOkButtonText);

            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception exception) {

            // Failures while building or showing the dialog are recorded to Crashlytics instead of
            // propagating to the click handler.
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(exception);
        }
    }

    private Date getAlbumCoverImagePublishedDate(String publishedDateString) {

        Date publishedDate = null;

        // The pattern expects a date, a literal T, a time of day and an offset such as +0530.
        // Locale.US keeps the parsing independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        try {

            // A null or malformed string throws here. The exception is recorded, and null is
            // returned so the caller shows an empty date.
            publishedDate = format.parse(publishedDateString);
        } catch (Exception exception) {

            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(exception);
        }

        return publishedDate;
    }

    private boolean isSinhalaSupportEnabled() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // Reads the boolean preference under this key from the default shared preferences, and it
        // is false when the preference was never set.
        return sharedPreferences.getBoolean("enableSinhalaSupportSwitchPreference", false);
    }

    private String getStringValue(int stringResourceValue) {

        return this.context.getResources().getString(stringResourceValue);
    }

    private boolean isInternetAvailable() {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is reported when there is no connectivity service or no active network.
        // Otherwise the result is whether that network is connected or connecting.
        NetworkInfo networkInfo = (connManager != null) ? connManager.getActiveNetworkInfo() : null;

        return (networkInfo != null) && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Created once per inflated row and reused through the row's tag. The font setting is
     * therefore applied at inflation, and recycled rows keep whatever typeface they were built
     * with.
     */
    private class AlbumListViewHolder{

        ImageView albumCoverImageView;
        TextView albumCoverImageTitleTextView;
        TextView albumCoverImagePublishedDateTextView;
        TextView albumCoverImageDescriptionTextView;
        ImageButton albumCoverImageMenuImageButton;
        ProgressBar albumCoverImageProgressBar;
        Button albumCoverImageViewButton;

        AlbumListViewHolder(View view){

            albumCoverImageView = view.findViewById(R.id.albumCoverImageView);
            albumCoverImageTitleTextView = view.findViewById(R.id.albumCoverImageTitleTextView);
            albumCoverImagePublishedDateTextView = view.findViewById(R.id.albumCoverImagePublishedDateTextView);
            albumCoverImageDescriptionTextView = view.findViewById(R.id.albumCoverImageDescriptionTextView);
            albumCoverImageMenuImageButton = view.findViewById(R.id.albumCoverImageMenuImageButton);
            albumCoverImageProgressBar = view.findViewById(R.id.albumCoverImageProgressBar);
            albumCoverImageViewButton = view.findViewById(R.id.albumCoverImageViewButton);

            // Only the description view gets the font loaded from the asset path in resources, at
            // 16 scaled pixels, and the title and date keep their default fonts.
            if(isSinhalaSupportEnabled()) {

                String fontPath = getStringValue(R.string.FontPath);
                Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);

                albumCoverImageDescriptionTextView.setTypeface(typeface);
                albumCoverImageDescriptionTextView.setTextSize(16);
            }
        }
    }
}
