package app.callbacks;

import java.util.concurrent.Callable;

import org.brividex.android.activities.AppListActivity;

/**
 * Callable wrapper that returns the selected apps JSON built by the activity.
 */
public final class AppListLoadTask implements Callable {
    public final AppListActivity activity;

    public AppListLoadTask(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        return this.activity.buildSelectedAppsJson();
    }
}
