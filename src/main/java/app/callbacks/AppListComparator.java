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
    public final int compare(final Object o, final Object o2) {
        final PackageInfo packageInfo = (PackageInfo)o;
        final PackageInfo packageInfo2 = (PackageInfo)o2;
        final AppListActivity activity = this.activity;
        // The arguments are swapped, so selected apps come first, later-selected ones ahead of
        // earlier ones; unselected apps get -1 and sort last.
        final int compare = Integer.compare(activity.selectedPackages.indexOf(packageInfo2.packageName), activity.selectedPackages.indexOf(packageInfo.packageName));
        // Ties, such as two unselected apps, fall back to the app label, ignoring case.
        if (compare == 0) {
            return activity.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString().compareToIgnoreCase(activity.getPackageManager().getApplicationLabel(packageInfo2.applicationInfo).toString());
        }
        return compare;
    }
}
