/*
 * Copies fragment.allLocations into shownLocations and notifies the adapter of the inserted rows.
 * After a pull-to-refresh it first stops the spinner and removes the old rows; after the first
 * load it hides the progress bar instead.
 */
package app.screens;

import android.view.View;

public final class LocationRefreshTask implements Runnable {
    public final ChooseLocationFragment fragment;
    public final boolean fromRefresh;

    public LocationRefreshTask(ChooseLocationFragment fragment, boolean fromRefresh) {
        this.fragment = fragment;
        this.fromRefresh = fromRefresh;
    }

    @Override
    public final void run() {
        if (fromRefresh) {
            fragment.swipeRefresh.setRefreshing(false);
            // The count is taken before clearing so that the removal covers the old rows; for 12
            // rows this is notifyItemRangeRemoved(0, 12).
            int count = fragment.shownLocations.size();
            fragment.shownLocations.clear();
            fragment.locationAdapter.notifyItemRangeRemoved(0, count);
        } else {
            fragment.progressBar.setVisibility(View.GONE);
        }

        // ArrayList.addAll takes one toArray snapshot of the synchronized list, so the copy is
        // consistent even while LoadTask holds the lock.
        fragment.shownLocations.addAll(fragment.allLocations);

        fragment.locationAdapter.notifyItemRangeInserted(0, fragment.shownLocations.size());
    }
}
