/*
 * Builds the settings screen from an XML preference resource, so the screen itself has no logic.
 */
package com.jalbeto.android.howtosrilanka;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the two switches that the app reads from the default shared preferences:
 * enableSinhalaSupportSwitchPreference and allowHowToAlbumNotificationSwitchPreference.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings({"deprecation"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switches in this resource save themselves to the default shared preferences, which
        // is where the rest of the app reads them, so no save code is needed.
        addPreferencesFromResource(R.xml.preferences_settings);
    }
}
