package com.jalbeto.android.howtosrilanka;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.jalbeto.android.howtosrilanka.dataOperations.room.database.AppDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Robolectric makes a new Application per test, but static instances live on in the sandbox:
 * drop them after each test so the next one starts from its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void releaseStaticInstances() {
        AppDatabase.destroyInstance();
        ImageLoader.getInstance().destroy();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
