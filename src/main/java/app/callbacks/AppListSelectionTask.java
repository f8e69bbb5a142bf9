/*
 * Walks the shown apps and changes selectedPackages directly. It posts one UI task per row whose
 * state actually changed: AppListRefreshTask after an add, AppListUpdateTask after a removal.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.activities.AppListActivity;

/**
 * Selects (select true) or deselects every shown app except P2P apps and this app itself, then
 * refreshes each changed row on the UI thread. Save is still needed to store the selection.
 */
public final class AppListSelectionTask implements Runnable {
    public final AppListActivity activity;
    public final boolean select;

    public AppListSelectionTask(final AppListActivity activity, final boolean select) {
        this.activity = activity;
        this.select = select;
    }

    @Override
    public final void run() {
        for (int i = 0; i < activity.shownPackages.size(); i++) {
            final String packageName = activity.shownPackages.get(i).packageName;
            // P2P apps and the app's own package are skipped in both modes, so their selection
            // state stays as it was.
            if (activity.p2pApps.contains(packageName) || packageName.equals("org.brividex.android")) {
                continue;
            }
            if (this.select) {
                if (!activity.selectedPackages.contains(packageName)) {
                    activity.selectedPackages.add(packageName);
                    AppUtils.runOnUiThread(new AppListRefreshTask(activity, i));
                }
            } else if (activity.selectedPackages.remove(packageName)) {
                AppUtils.runOnUiThread(new AppListUpdateTask(activity, i));
            }
        }
    }
}
