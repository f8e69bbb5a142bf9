/*
 * Copies the package manager's installed-package list, orders it with AppListComparator and
 * appends it to installedPackages. It then posts SideSheetTask kind 1 to the UI thread.
 */
package app.callbacks;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;

import app.config.AppUtils;
import app.ui.sidesheet.SideSheetTask;
import org.brividex.android.activities.AppListActivity;

/**
 * Loads the installed packages off the UI thread, sorted with the selected apps first, then posts
 * the step that shows the list.
 */
public final class InstalledAppsLoadTask implements Runnable {
    public final AppListActivity activity;

    public InstalledAppsLoadTask(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Flag 0 requests no extra package details. The list is copied into an ArrayList so it can
        // be sorted.
        final ArrayList<PackageInfo> packages = new ArrayList<>(activity.getPackageManager().getInstalledPackages(0));
        Collections.sort(packages, new AppListComparator(activity));
        activity.installedPackages.addAll(packages);
        AppUtils.runOnUiThread(new SideSheetTask(1, activity));
    }
}
