/*
 * Runs once when the process starts, before any activity or service, and prepares the two
 * process-wide singletons that other code reaches through static getters.
 */
package com.jalbeto.android.howtosrilanka;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up, once per process, what the screens use: Universal Image Loader for the album covers
 * and photos, and the default FirebaseApp for messaging and Crashlytics.
 */
public class HowToSriLankaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Each ImageLoader.getInstance() call elsewhere depends on this init having run first.
        // AppTestBase destroys the loader after every test so the next Application can init it
        // again.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FirebaseApp.initializeApp(this);
    }
}
