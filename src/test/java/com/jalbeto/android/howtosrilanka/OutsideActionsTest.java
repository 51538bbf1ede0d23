/*
 * Robolectric tests for the actions that lead out of the app: drawer links to the store and the
 * Facebook page, the publisher search, the send-to-friend dialog, the no-network alert, Firebase
 * topic subscriptions and the AdMob banner. Each test starts MainActivity through the base class
 * helpers. It then checks the intent the activity started, the message of the latest alert, or
 * state the libraries stored, so no outside app ever has to run. The no-network test cuts the
 * network before the activity starts, so every check in the activity sees it offline.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class OutsideActionsTest extends AppTestBase {

    /**
     * The app's web store link; both the SMS body and the mailto URI of the send-to-friend message
     * must end with it.
     */
    private static final String AppLink = "https://play.google.com/store/apps/details?id=com.jalbeto.android.howtosrilanka";

    @Test
    public void reviewMoreAppsAndFacebookStartTheirIntents() {
        MainActivity main = startMain();
        // The test reads drawer's result as the intent that the drawer tap started: the review
        // item goes to the market scheme, not to the web store.
        assertEquals("market://details?id=com.jalbeto.android.howtosrilanka", drawer(main, R.id.drawerItemReview).getDataString());
        assertEquals("fb://page/123456789012345", drawer(main, R.id.drawerItemViewFacebookFanPage).getDataString());

        // Registers one activity that resolves the store-search intent built from
        // PlayStoreSearchFormat, so the app finds a handler for the publisher search; the About
        // test registers none and gets a toast instead.
        Intent storeSearch = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.PlayStoreSearchFormat)));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(storeSearch, store);
        Intent started = drawer(main, R.id.drawerItemViewMoreApps);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=pub:Jalbeto", started.getDataString());
    }

    @Test
    public void sendToFriendOffersSmsAndEmailWithTheDownloadLink() {
        MainActivity main = startMain();
        drawer(main, R.id.drawerItemSendToFriend);
        // The latest dialog is the one the send-to-friend drawer tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner methods = dialog.findViewById(R.id.sendToFriendCommunicationMethodSpinner);
        // SMS sits at position 0 and Email at 1; the spinner starts on 0, so the first OK press
        // takes the SMS path.
        assertEquals(Arrays.asList("SMS", "Email"), Arrays.asList(methods.getAdapter().getItem(0), methods.getAdapter().getItem(1)));

        dialog.findViewById(R.id.sendToFriendDialogOkButton).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").endsWith(AppLink));

        // Selecting position 1 switches the next OK press to the email path.
        methods.setSelection(1);
        dialog.findViewById(R.id.sendToFriendDialogOkButton).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getDataString().endsWith(AppLink));
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents no
        // registered activity resolves, so the mailto intent now fails and the app must show its
        // app-not-found message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.sendToFriendDialogOkButton).performClick();
        assertEquals(main.getString(R.string.BaseHelperMessagesAppNotFoundErrorMessage), alertMessage());

        // Cancel must close the dialog that the three OK presses left open.
        dialog.findViewById(R.id.sendToFriendDialogCancelButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutNetworkOutsideActionsShowTheAlert() {
        // A null active network makes the app see no connection; it is set before startMain so the
        // activity starts offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        String noConnection = main.getString(R.string.MainActivityNoInternetConnectivityInfoMessage);
        for (int item : new int[]{R.id.drawerItemReview, R.id.drawerItemViewMoreApps, R.id.drawerItemViewFacebookFanPage}) {
            // Clears the remembered dialog so each pass reads the alert raised by its own tap, not
            // the previous item's.
            ShadowDialog.reset();
            // Null means the tap started no intent at all.
            assertNull(drawer(main, item));
            assertEquals(noConnection, alertMessage());
        }
    }

    /** FirebaseMessaging keeps the topic operations it has still to send in this queue. */
    private static String topicQueue(MainActivity main) {
        // Defaults to an empty string when nothing is queued, so contains() stays false until an
        // entry is written; the test reads an S! prefix as a subscribe and U! as an unsubscribe of
        // the named topic.
        return main.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }

    @Test
    public void startSubscribesTheTopicsThatTheSettingAllows() {
        MainActivity main = startMain();
        // Subscriptions are queued asynchronously, so the test waits for the entry instead of
        // reading the queue once.
        idleUntil(() -> topicQueue(main).contains("S!howto-srilanka-new-album"));
        assertTrue(topicQueue(main).contains("S!howto-srilanka-application"));

        // commit() writes synchronously, so the next activity reads the switch as off.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("allowHowToAlbumNotificationSwitchPreference", false).commit();
        // A fresh activity runs start again, now with the album switch off, and must queue an
        // unsubscribe for that topic.
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        idleUntil(() -> topicQueue(next).contains("U!howto-srilanka-new-album"));
    }

    @Test
    public void startSetsTheTestDevicesAndLoadsTheBanner() {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "28C574EE276F26C8AFD2DC47E713026F"),
                MobileAds.getRequestConfiguration().getTestDeviceIds());
        // isLoading is true only once an ad request was made, so the banner was loaded during
        // start.
        assertTrue(((AdView) main.findViewById(R.id.adMobAdView)).isLoading());
    }
}
