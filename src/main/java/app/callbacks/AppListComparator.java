/*
 * Orders installed packages for the app list: selected packages first, then by application label,
 * ignoring case.
 */
package app.callbacks;

import android.content.pm.PackageInfo;

import java.util.Comparator;

import org.brividex.android.activities.AppListActivity;

public final class AppListComparator implements Comparator {
    public final AppListActivity activity;

    public AppListComparator(final AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(final Object first, final Object second) {
        final PackageInfo firstPackage = (PackageInfo)first;
        final PackageInfo secondPackage = (PackageInfo)second;
        // The arguments are swapped, so a higher index in selectedPackages sorts first, and
        // unselected packages get -1 and sort after all selected ones; with selected [a, b], b (1)
        // comes before a (0), and a before any unselected package (-1).
        final int compare = Integer.compare(activity.selectedPackages.indexOf(secondPackage.packageName), activity.selectedPackages.indexOf(firstPackage.packageName));
        if (compare == 0) {
            // Distinct packages tie only when both are unselected; those fall back to comparing
            // labels case-insensitively.
            return activity.getPackageManager().getApplicationLabel(firstPackage.applicationInfo).toString().compareToIgnoreCase(activity.getPackageManager().getApplicationLabel(secondPackage.applicationInfo).toString());
        }
        return compare;
    }
}
