/*
 * Gathers UI and platform actions shared by screens: crash logging, push topic subscription,
 * connectivity checks, alert dialogs, and intents that open web pages, store listings, email,
 * sharing and a send-to-friend dialog. Methods use the Context for resources, services,
 * preferences and the database, and the Activity to start intents and build dialogs, so both must
 * be non-null and alive when a method runs. Actions needing the network call isInternetAvailable
 * first and otherwise show the no-connection dialog. When no app handles an intent, most methods
 * log the exception through logExceptionInformation and report it with displayAlertDialog.
 */
package com.jalbeto.android.howtosrilanka.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalbeto.android.howtosrilanka.R;
import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;

public class BaseHelper {

    /**
     * Source of string resources, system services, shared preferences, the database instance and
     * the plain alert dialog.
     */
    private Context context;
    /**
     * Used to start intents, build the send-to-friend dialog and show toasts. Its isFinishing
     * state gates several dialogs.
     */
    private Activity activity;

    public BaseHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * A null exception returns at once. Any failure inside the crash reporter is swallowed, so
     * this method never throws to its many callers.
     */
    public void logExceptionInformation(Exception e, boolean isGeneralLog) {
        if (e == null)
            return;

        try {
            FirebaseCrashlytics.getInstance().recordException(e); // Crashlytics Handling
        } catch (Exception ignored) {
        }
    }

    /**
     * Always subscribes to the application-wide topic, then either subscribes to or unsubscribes
     * from the new-album topic according to the preference. The preference defaults to on when it
     * has never been stored. The subscription calls return at once, and their tasks complete
     * later.
     */
    public void subscribeToNewHowToAlbumTopic() {
        String applicationTopic = getStringValue(R.string.ApplicationTopic);
        String newHowToAlbumTopic = getStringValue(R.string.FireBaseNewHowToAlbumTopic);
        boolean isNotificationEnabled = getSwitchPreference("allowHowToAlbumNotificationSwitchPreference", true);

        FirebaseMessaging.getInstance().subscribeToTopic(applicationTopic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });//subscribe to application
        if (isNotificationEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(newHowToAlbumTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });//subscribe to new album topic
        } else {
            // Turning the preference off takes effect on the next call of this method, which
            // removes the new-album subscription.
            unsubscribeFromNewHowToAlbumTopic();
        }
    }

    private void unsubscribeFromNewHowToAlbumTopic() {
        String newHowToAlbumTopic = getStringValue(R.string.FireBaseNewHowToAlbumTopic);

        FirebaseMessaging.getInstance().unsubscribeFromTopic(newHowToAlbumTopic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Resolves a string resource id through the stored Context. An unknown id makes the resource
     * lookup throw.
     */
    public String getStringValue(int id) {
        return context.getString(id);
    }

    /**
     * Returns true when an active network exists and is connected or connecting. A missing
     * ConnectivityManager or no active network gives false. A network that is still connecting
     * counts as available, so a later request can still fail.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a one-button dialog. A null or empty title or message is replaced by a default
     * resource string, which is why callers pass "" to get the default title. Any exception while
     * building or showing the dialog is logged, not thrown.
     */
    public void displayAlertDialog(boolean isFinishing, String alertDialogTitle, String alertDialogMessage) {
        // Callers pass activity.isFinishing() or a flag of their own. A true value shows nothing
        // and logs nothing.
        if (isFinishing) {
            return;
        }

        try {
            if (alertDialogTitle == null || alertDialogTitle.isEmpty()) {
                alertDialogTitle = getStringValue(R.string.AlertDialogTitle);
            }

            if (alertDialogMessage == null || alertDialogMessage.isEmpty()) {
                alertDialogMessage = getStringValue(R.string.UnknownProblemInfoMessage);
            }

            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(alertDialogTitle);
            alertDialog.setMessage(alertDialogMessage);
            // The OK button only dismisses the dialog; no further action follows.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getStringValue(R.string.AlertDialogOkButtonText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            logExceptionInformation(e, false);
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, after a connectivity check. A URL that
     * fails to parse is logged, and nothing opens. If no app can handle it, the exception is
     * logged and the browser-not-found message is shown.
     */
    public void onOpenWebUrl(String url, boolean isFinishing) {
        if (isInternetAvailable()) {
            Uri urlAsUri = null;

            try {
                urlAsUri = Uri.parse(url);
            } catch (Exception e) {
                logExceptionInformation(e, false);
            }

            if (urlAsUri != null) {
                try {
                    Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW, urlAsUri);
                    activity.startActivity(webBrowserIntent);
                } catch (ActivityNotFoundException e) {
                    logExceptionInformation(e, false);

                    String alertDialogMessage = getStringValue(R.string.BaseHelperBrowserNotFoundInfoMessage);
                    // Reads the activity's live finishing state here rather than the isFinishing
                    // argument.
                    displayAlertDialog(activity.isFinishing(), "", alertDialogMessage);
                }
            }
        } else {
            displayAlertDialog(isFinishing, getStringValue(R.string.AlertDialogTitle), getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
        }
    }

    /**
     * Opens a chooser for mail addressed to the single given address. The message/rfc822 type asks
     * for apps that handle email messages.
     */
    public void onSendEmail(String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

        activity.startActivity(Intent.createChooser(emailIntent, getStringValue(R.string.EmailDialogTitle)));
    }

    /**
     * Deletes the stored search data, then reads the search titles back. The success message
     * replaces the failure message only when no titles remain, and a dialog shows either way.
     */
    public void clearSearchData() {
        String alertDialogMessage = getStringValue(R.string.AlertDialogClearSearchDataFailedInfoMessage);
        AppDatabase appDatabase = AppDatabase.getInstance(context);

        // A null database or DAO skips the deletion, and the failure message set above stays.
        if (appDatabase != null && appDatabase.albumDataObject() != null) {
            appDatabase.albumDataObject().deleteSearchData();

            if (appDatabase.albumDataObject().getSearchAlbumTitles().size() <= 0) {
                alertDialogMessage = getStringValue(R.string.AlertDialogClearSearchDataSuccessInfoMessage);
            }
        }

        displayAlertDialog(activity.isFinishing(), "", alertDialogMessage);
    }

    /**
     * Reads a boolean from the default shared preferences. defaultValue is returned when the key
     * has never been stored.
     */
    public boolean getSwitchPreference(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Opens the store search link taken from a string resource.
     */
    public void onViewMoreApps(boolean isFinishing) {
        String playStoreSearchFormat = getStringValue(R.string.PlayStoreSearchFormat);

        if (isInternetAvailable()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(playStoreSearchFormat));

            // Checking for a handler first means a missing store app shows a short toast instead
            // of throwing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, getStringValue(R.string.PlayStoreSearchNotAvailable), Toast.LENGTH_SHORT).show();
            }
        } else {
            displayAlertDialog(isFinishing, getStringValue(R.string.AlertDialogTitle), getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
        }
    }

    /**
     * Tries the store app link first: the market resource prefix followed by this app's package
     * name. If no app handles it, it falls back to the web store URL.
     */
    public void onReview(boolean isFinishing) {
        String marketPlaceUrl = getStringValue(R.string.MarketPlaceUrlFormat);
        String playStoreUrl = getStringValue(R.string.PlayStoreUrlFormat);

        if (isInternetAvailable()) {
            Uri urlAsUri = Uri.parse(marketPlaceUrl + context.getPackageName());
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, urlAsUri);

            try {
                activity.startActivity(playStoreIntent);
            } catch (ActivityNotFoundException e) {
                logExceptionInformation(e, false);

                // onOpenWebUrl checks connectivity again and may show its own browser-not-found
                // dialog.
                onOpenWebUrl(playStoreUrl + context.getPackageName(), isFinishing);
            } catch (Exception e) {
                logExceptionInformation(e, false);
            }
        } else {
            displayAlertDialog(isFinishing, getStringValue(R.string.AlertDialogTitle), getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
        }
    }

    /**
     * Builds a dialog whose spinner offers two ways to send the app's store download link. OK
     * sends by SMS or by email according to the selected position, and Cancel closes the dialog.
     */
    public void onSendToFriend() {
        // Array order sets spinner positions: position 0 takes the SMS branch and position 1 the
        // email branch, so reordering here must be matched in the OK handler.
        String[] methods = {
                getStringValue(R.string.MainActivitySendToFriendMethod1),
                getStringValue(R.string.MainActivitySendToFriendMethod2)};

        Dialog sendToFriendDialog = new Dialog(activity, R.style.DialogStyle);

        sendToFriendDialog.setContentView(R.layout.dialog_send_to_friend);
        sendToFriendDialog.setTitle(getStringValue(R.string.MainActivitySendToFriendDialogTitle));
        // getWindow can return null, so the background is set only when a window exists.
        if (sendToFriendDialog.getWindow() != null) {
            sendToFriendDialog.getWindow().setBackgroundDrawableResource(R.color.DialogBackgroundColor);
        }

        Button okButton = sendToFriendDialog.findViewById(R.id.sendToFriendDialogOkButton);
        Button cancelButton = sendToFriendDialog.findViewById(R.id.sendToFriendDialogCancelButton);
        Spinner sendToFriendSpinner = sendToFriendDialog.findViewById(R.id.sendToFriendCommunicationMethodSpinner);
        sendToFriendSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, methods));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playStoreUrl = getStringValue(R.string.PlayStoreUrlFormat);
                // The download link is the store URL resource followed by the package name. It
                // fills the single placeholder of each message format below.
                String appDownloadLink = Uri.parse(playStoreUrl + context.getPackageName()).toString();
                int selectedSpinnerItemPosition = sendToFriendSpinner.getSelectedItemPosition();

                if (selectedSpinnerItemPosition == 0) {
                    try {
                        Intent smsMessageIntent = new Intent(Intent.ACTION_VIEW);
                        smsMessageIntent.setType("vnd.android-dir/mms-sms");
                        String smsMessageBody = String.format(
                                getStringValue(R.string.MainActivitySendToFriendSmsMessageBody),
                                appDownloadLink);
                        smsMessageIntent.putExtra("sms_body", smsMessageBody);
                        activity.startActivity(smsMessageIntent);
                    } catch (ActivityNotFoundException e) {
                        logExceptionInformation(e, false);//log the exception

                        String alertDialogMessage = getStringValue(R.string.BaseHelperMessagesAppNotFoundErrorMessage);
                        displayAlertDialog(activity.isFinishing(), "", alertDialogMessage);
                    }
                } else if (selectedSpinnerItemPosition == 1) {
                    String emailMessageBody = String.format(
                            getStringValue(R.string.MainActivitySendToFriendEmailMessageBody),
                            appDownloadLink);
                    // The body goes into a mailto URI with no recipient, so the user enters the
                    // address in the mail app.
                    String uriText = "mailto:?body=" + emailMessageBody;
                    Intent emailMessageIntent = new Intent(Intent.ACTION_VIEW);
                    emailMessageIntent.setData(Uri.parse(uriText));
                    try {
                        activity.startActivity(emailMessageIntent);
                    } catch (ActivityNotFoundException e) {
                        logExceptionInformation(e, false);

                        String alertDialogMessage = getStringValue(R.string.BaseHelperMessagesAppNotFoundErrorMessage);
                        displayAlertDialog(activity.isFinishing(), "", alertDialogMessage);
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToFriendDialog.dismiss();
            }
        });

        sendToFriendDialog.show();
    }

    /**
     * Tries to open the fan page in its app through the app URI scheme first. Any exception, not
     * only a missing handler, falls back to the web page.
     */
    public void onViewFacebookFanPage(boolean isFinishing) {
        String fanPageFacebookUrl = "https://www.facebook.com/ExampleFanPage/";
        String fanPageFacebookAppUri = "fb://page/123456789012345";

        if (isInternetAvailable()) {
            try {
                Uri urlAsUri = Uri.parse(fanPageFacebookAppUri);
                Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW, urlAsUri);
                activity.startActivity(webBrowserIntent);
            } catch (Exception ignored) {
                // Facebook app not available, fall back to the web page
                onOpenWebUrl(fanPageFacebookUrl, isFinishing);
            }
        } else {
            displayAlertDialog(isFinishing, getStringValue(R.string.AlertDialogTitle), getStringValue(R.string.MainActivityNoInternetConnectivityInfoMessage));
        }
    }

    /**
     * Shares plain text through a system chooser whose title comes from a resource. The text is
     * passed unchanged.
     */
    public void onShare(String shareText) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");

        activity.startActivity(Intent.createChooser(sendIntent, getStringValue(R.string.PreviewActivityDialogTitleShare)));
    }
}
