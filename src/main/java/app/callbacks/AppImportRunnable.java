package app.callbacks;

import android.content.pm.PackageInfo;

import java.util.ArrayList;

import app.config.AppUtils;
import org.slf4j.Logger;
import org.brividex.android.activities.AppListActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adds imported package names to the selection, posting one row update per newly added app and one
 * summary at the end.
 */
public final class AppImportRunnable implements Runnable {
    public final AppListActivity activity;
    public final JSONArray packageNames;

    public AppImportRunnable(final AppListActivity activity, final JSONArray packageNames) {
        this.activity = activity;
        this.packageNames = packageNames;
    }

    @Override
    public final void run() {
        final AppListActivity activity = this.activity;
        activity.getClass();
        int i = 0;
        int importedCount = 0;
        while (true) {
            final JSONArray packageNames = this.packageNames;
            if (i >= packageNames.length()) {
                break;
            }
            PackageInfo packageInfo = null;
            String trim;
            try {
                // Names are trimmed before matching. An unreadable entry becomes null and is
                // skipped without stopping the import.
                trim = packageNames.getString(i).trim();
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                trim = null;
            }
            if (trim != null) {
                final boolean isP2p = activity.p2pApps.contains(trim);
                final Logger logger2 = AppListActivity.LOGGER;
                // Skipped: p2p packages, this app's own package, apps not in shownPackages, and
                // packages that are already selected.
                if (isP2p) {
                    logger2.info("skip p2p package when importing");
                }
                else if (!trim.equals("org.brividex.android")) {
                    for (final PackageInfo packageInfo2 : (ArrayList<PackageInfo>) activity.shownPackages) {
                        if (packageInfo2.packageName.equals(trim)) {
                            packageInfo = packageInfo2;
                            break;
                        }
                    }
                    if (packageInfo == null) {
                        logger2.info("use not have this app");
                    }
                    else {
                        // The row position is the package's index in shownPackages.
                        final int indexOf = activity.shownPackages.indexOf(packageInfo);
                        if (!activity.selectedPackages.contains(trim)) {
                            activity.selectedPackages.add(trim);
                            AppUtils.runOnUiThread(new AppListItemInsertRunnable(activity, indexOf));
                            // Only newly added packages are counted, so importing the same list a
                            // second time reports 0.
                            importedCount++;
                        }
                    }
                }
                else {
                    logger2.info("skip app package in importing");
                }
            }
            i++;
        }
        AppUtils.runOnUiThread(new AppImportSuccessRunnable(activity, importedCount));
    }
}
