/*
 * Defers building the selected-apps JSON until call(), so an export can fetch it on whichever
 * thread runs the Callable.
 */
package app.callbacks;

import java.util.concurrent.Callable;

import org.brividex.android.activities.AppListActivity;

/**
 * Callable wrapper that returns the selected apps JSON built by the activity.
 */
public final class AppListExportCallable implements Callable {
    public final AppListActivity activity;

    public AppListExportCallable(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        return this.activity.buildSelectedAppsJson();
    }
}
