/*
 * Narrows the app list as the user types by passing each new query to the activity adapter's
 * filter; submit and clear events are not handled here.
 */
package org.brividex.android.activities;

import com.ferfalk.simplesearchview.SimpleSearchView;

public final class AppListSearchListener implements SimpleSearchView.OnQueryTextListener {

    public final AppListActivity activity;

    public AppListSearchListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returns false for both submit and clear, so neither is marked as consumed.
        return false;
    }

    @Override
    public final boolean onQueryTextCleared() {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        activity.adapter.getFilter().filter(query);
        return true;
    }
}
