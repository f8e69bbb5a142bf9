/*
 * When run, tells the activity's adapter that the row at position changed so that row rebinds.
 * RecyclerView adapter notifications belong on the UI thread, so the task is posted there.
 */
package app.callbacks;

import org.brividex.android.activities.AppListActivity;

/**
 * Refreshes the adapter at one row position, given as an index into shownPackages.
 */
public final class AppListItemChangedRunnable implements Runnable {
    public final AppListActivity activity;
    public final int position;

    public AppListItemChangedRunnable(final AppListActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        this.activity.adapter.notifyItemChanged(this.position);
    }
}
