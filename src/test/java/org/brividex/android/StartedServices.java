package org.brividex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/** The services the app asked to start, in order, without the ones Firebase starts on the side. */
public final class StartedServices {
    private StartedServices() {
    }

    /** Class name of the next service the app started, or null. */
    public static String next() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().startsWith("org.brividex.android"));
        return started == null ? null : started.getComponent().getClassName();
    }
}
