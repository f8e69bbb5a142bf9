package org.brividex.android.activities;

import com.ferfalk.simplesearchview.SimpleSearchView;

/**
 * Feeds search text to the app list adapter's filter. The other two callbacks do nothing.
 */
public final class AppListSearchListener implements SimpleSearchView.a_2 {

    public final AppListActivity activity;

    public AppListSearchListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void a(String query) {
        // Every change in the query re-runs the filter.
        activity.adapter.getFilter().filter(query);
    }
}
