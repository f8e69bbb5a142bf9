/*
 * Refreshes network info when an activity starts while no activities were started, which marks a
 * return from the background.
 */
package org.brividex.android;

import android.app.Activity;
import android.app.Application;

import app.config.NetworkState;
import app.support2.ForegroundTracker;

public final class AppForegroundTracker extends ForegroundTracker {

    public AppForegroundTracker(Application application) {
        super(application);
    }

    // refresh the network state when the app returns to the foreground
    @Override
    public void onActivityStarted(Activity activity) {
        // startedCount is read before the superclass updates it, so this reflects the state before
        // this start.
        boolean wasBackground = startedCount == 0;
        super.onActivityStarted(activity);
        if (wasBackground) {
            NetworkState.refreshNetworkInfo(true);
        }
    }
}
