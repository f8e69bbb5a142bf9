package app.screens;

import android.view.View;

/**
 * Fills the list rows once locations are loaded. fromRefresh picks which loading indicator is
 * stopped.
 */
public final class LocationRefreshTask implements Runnable {
    public final ChooseLocationFragment fragment;
    public final boolean fromRefresh;

    public LocationRefreshTask(ChooseLocationFragment list, boolean refresh) {
        fragment = list;
        fromRefresh = refresh;
    }

    @Override
    public final void run() {
        ChooseLocationFragment list = fragment;
        if (fromRefresh) {
            list.swipeRefresh.setRefreshing(false);
            // The size is read before clear() so the adapter is told how many rows were removed.
            int count = list.shownLocations.size();
            list.shownLocations.clear();
            list.locationAdapter.notifyItemRangeRemoved(0, count);
        } else {
            list.progressBar.setVisibility(View.GONE);
        }

        // On the non-refresh path, shownLocations is not cleared first.
        list.shownLocations.addAll(list.allLocations);

        list.locationAdapter.notifyItemRangeInserted(0, list.shownLocations.size());
    }
}
