/*
 * Persists one welcomed flag as the text "true" or "false" in a private app file. getIsWelcomed
 * reads and parses the whole file, creating it with false when it does not exist yet, and
 * setIsWelcomed overwrites it. Other failures are reported to Crashlytics and otherwise swallowed.
 */
package com.jalbeto.android.howtosrilanka.dataOperations.isolatedStorage;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class AppDataOperations {
    private Context context;
    private final String AppDataStorageFileName = "app-data-howto-srilanka.store";

    public AppDataOperations(Context context) {
        this.context = context;
    }

    public boolean getIsWelcomed() {
        boolean isWelcomed = false;

        try {
            int charRead;
            char[] charArray = new char[100];
            String fileContent = "";

            FileInputStream fileInputStream = context.openFileInput(AppDataStorageFileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);

            // Reads in 100-character chunks until read returns -1 at end of file, appending each
            // chunk.
            while ((charRead = inputStreamReader.read(charArray)) > 0) {
                String readString = String.copyValueOf(charArray, 0, charRead);
                fileContent += readString;
            }
            inputStreamReader.close();

            // parseBoolean is true only for "true" in any letter case; empty or other content
            // gives false.
            isWelcomed = Boolean.parseBoolean(fileContent);
        } catch (FileNotFoundException fileNotFoundException) {
            // First run: writes false so later reads find the file; this call still returns false.
            setIsWelcomed(false);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return isWelcomed;
    }

    public void setIsWelcomed(boolean isWelcomed) {
        String isWelcomedString = Boolean.toString(isWelcomed);

        try {
            // MODE_PRIVATE replaces any existing content rather than appending.
            FileOutputStream fileOutputStream = context.openFileOutput(AppDataStorageFileName, Context.MODE_PRIVATE);
            fileOutputStream.write(isWelcomedString.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
}
