/*
 * Resets shared state before each test's Application is created, so every test starts its app as
 * if in a fresh process. Test helpers are reset every time. From the second start on, library
 * singletons are nulled by reflection, and the app's own static flags and counters are set back.
 */
package org.brividex.android;

import com.google.firebase.FirebaseApp;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import app.config.ConfigLoader;
import app.preferences.PreferenceStores;

/**
 * Robolectric starts a new Application for every test in one class loader, where a device starts one per process:
 * clear the process-wide singletons the app and its libraries set up before the next one starts.
 */
public class ResetAppState implements TestEnvironmentLifecyclePlugin {
    /**
     * Static so it outlives each test in the shared class loader; it is false only before the very
     * first application setup.
     */
    private static boolean appStarted;

    @Override
    public void onSetupApplicationState() {
        // Runs ahead of the first-start check, so the helpers are reset for the first test as
        // well.
        AppTestSupport.reset();
        if (!appStarted) {
            // nothing to clear before the first start (and Picasso cannot load before the main looper exists)
            appStarted = true;
            return;
        }
        clear("com.squareup.picasso.Picasso", "singleton");
        clear("androidx.startup.AppInitializer", "sInstance"); // what androidx.startup has set up (WorkManager)
        clear("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        FirebaseApp.clearInstancesForTest();
        clear("com.google.firebase.messaging.FirebaseMessaging", "store");
        clear("com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference"); // the topic queue
        // Emptied so the preference stores built for the previous Application are not handed to
        // the new one.
        PreferenceStores.stores.clear();
        // Set back so the new Application is not seen as already initialized.
        MainApplication.initialized = false;
        ConfigLoader.retryCounter.set(10); // the CA file's tries are counted per process
    }

    /**
     * Nulls a private static field looked up by class and field name. A missing class or field
     * becomes an IllegalStateException, so a renamed library field stops the run instead of
     * leaving the old instance in place.
     */
    private static void clear(String className, String staticField) {
        try {
            Field field = Class.forName(className).getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
