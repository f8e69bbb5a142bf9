package org.brividex.android;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import app.config.ConfigLoader;
import app.preferences.PreferenceStores;

/**
 * Robolectric starts a new Application for every test in one class loader, where a device starts one per process:
 * clear the process-wide singletons the app sets up in MainApplication.onCreate before the next one starts.
 */
public class ResetAppState implements TestEnvironmentLifecyclePlugin {
    private static boolean appStarted;

    @Override
    public void onSetupApplicationState() {
        AppTestSupport.reset();
        if (!appStarted) {
            // nothing to clear before the first start (and Picasso cannot load before the main looper exists)
            appStarted = true;
            return;
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.clearInstancesForTest();
        PreferenceStores.stores.clear();
        MainApplication.initialized = false;
        ConfigLoader.retryCounter.set(10); // the CA file's tries are counted per process
    }
}
