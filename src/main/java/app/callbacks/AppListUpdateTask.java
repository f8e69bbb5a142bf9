package app.callbacks;

import org.brividex.android.activities.AppListActivity;

/**
 * When run, calls the list adapter's notifyItemChanged with the index captured at construction.
 */
public final class AppListUpdateTask implements Runnable {
    public final AppListActivity activity;
    public final int index;

    public AppListUpdateTask(AppListActivity activity,
                        int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.adapter.notifyItemChanged(index);
    }
}
