/*
 * Tests the drawer's Settings and About screens. Settings must start with Sinhala support off and
 * album notifications on, and a tap on the first list row must store Sinhala support as on in the
 * default shared preferences. In About, each social and web link starts a VIEW intent with its
 * address, and the email link wraps a message/rfc822 intent in a chooser. More Apps with no store
 * handler shows a toast. The last test makes unresolved intents fail and checks both the alert and
 * the Crashlytics non-fatal event written under the files folder.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class SettingsAndAboutTest extends AppTestBase {

    @Test
    @SuppressWarnings("deprecation")
    public void settingsFromTheDrawerShowsBothSwitchesAndStoresThem() {
        MainActivity main = startMain();
        // The drawer gives an intent aimed at SettingsActivity; the test builds that activity
        // itself from it.
        Intent intent = drawer(main, R.id.drawerItemSettings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SwitchPreference sinhala = (SwitchPreference) settings.findPreference("enableSinhalaSupportSwitchPreference");
        SwitchPreference albums = (SwitchPreference) settings.findPreference("allowHowToAlbumNotificationSwitchPreference");
        assertFalse(sinhala.isChecked());
        assertTrue(albums.isChecked());

        ListView list = settings.getListView();
        // Row 0 is the Sinhala switch; a click flips it and writes the new value to the default
        // preferences.
        shadowOf(list).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean("enableSinhalaSupportSwitchPreference", false));
    }

    @Test
    public void aboutLinksStartTheirIntents() {
        MainActivity main = startMain();
        Intent intent = drawer(main, R.id.drawerItemAbout);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        // Links and expected addresses are paired by index, so both arrays must keep the same
        // length and order.
        int[] links = {R.id.facebookTextView, R.id.twitterTextView, R.id.linkedinTextView, R.id.webTextView};
        String[] urls = {"https://www.facebook.com/exampledev", "https://twitter.com/exampledev",
                "https://lk.linkedin.com/in/exampledev", "http://exampledev.example/"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent started = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(urls[i], started.getDataString());
        }

        about.findViewById(R.id.emailTextView).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("exampledev@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.viewMoreAppsButton).performClick();
        // No store search handler is registered here, so More Apps ends in a toast instead of an
        // intent.
        assertEquals(main.getString(R.string.PlayStoreSearchNotAvailable), ShadowToast.getTextOfLatestToast());
    }

    /** The non-fatal events Crashlytics has stored for sending, as text. */
    private static String crashlyticsEvents(Context context) {
        StringBuilder events = new StringBuilder();
        // Files.walk descends into all subfolders; try-with-resources closes the directory handles
        // the stream holds.
        try (Stream<Path> files = Files.walk(context.getFilesDir().toPath())) {
            // Casting the method reference turns the stream's iterator into an Iterable, so
            // for-each can walk it.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.getFileName().toString().startsWith("event")) {
                    events.append(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // An unreadable file fails the test instead of giving partial text.
            throw new AssertionError(e);
        }
        return events.toString();
    }

    @Test
    public void linkWithoutBrowserShowsTheAlertAndRecordsTheException() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Makes startActivity throw ActivityNotFoundException for any intent that no registered
        // activity resolves, which the browser link then hits.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.webTextView).performClick();
        assertEquals(about.getString(R.string.BaseHelperBrowserNotFoundInfoMessage),
                alertMessage());
        // Crashlytics stores the event asynchronously, so the test waits until the exception's
        // class name shows up.
        idleUntil(() -> crashlyticsEvents(about).contains("ActivityNotFoundException"));
    }
}
