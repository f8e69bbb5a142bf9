/*
 * Applies an imported JSON array of package names to the app-list screen's selection. Each name is
 * trimmed. A name is skipped when it can't be read, is in the screen's p2p list, equals the fixed
 * package name, isn't among the shown packages, or is already selected. Each newly selected name
 * posts a row refresh at its position through AppUtils.runOnUiThread, and the final count is
 * posted to AppImportSuccessRunnable.
 */
package app.callbacks;

import android.content.pm.PackageInfo;

import app.config.AppUtils;
import org.slf4j.Logger;
import org.brividex.android.activities.AppListActivity;
import org.json.JSONArray;
import org.json.JSONException;

public final class AppImportRunnable implements Runnable {
    public final AppListActivity activity;
    public final JSONArray packageNames;

    public AppImportRunnable(final AppListActivity activity, final JSONArray packageNames) {
        this.activity = activity;
        this.packageNames = packageNames;
    }

    @Override
    public final void run() {
        // i walks the array, while importedCount counts only names newly added to
        // selectedPackages.
        int i = 0;
        int importedCount = 0;
        while (true) {
            if (i >= packageNames.length()) {
                break;
            }
            PackageInfo packageInfo = null;
            String packageName;
            try {
                // A failing read is printed, and that entry is skipped without stopping the
                // import.
                packageName = packageNames.getString(i).trim();
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                packageName = null;
            }
            if (packageName != null) {
                final boolean isP2p = activity.p2pApps.contains(packageName);
                final Logger logger = AppListActivity.LOGGER;
                if (isP2p) {
                    logger.info("skip p2p package when importing");
                }
                else if (!packageName.equals("org.brividex.android")) {
                    // Linear search for the first shown package with this name; n names against m
                    // shown entries cost about n*m comparisons.
                    for (final PackageInfo shown : activity.shownPackages) {
                        if (shown.packageName.equals(packageName)) {
                            packageInfo = shown;
                            break;
                        }
                    }
                    if (packageInfo == null) {
                        logger.info("use not have this app");
                    }
                    else {
                        // The position within shownPackages is the row index that the item-changed
                        // refresh uses.
                        final int position = activity.shownPackages.indexOf(packageInfo);
                        // The contains check keeps a name listed twice from being added or counted
                        // twice; for example, ["a","a"] yields a count of 1.
                        if (!activity.selectedPackages.contains(packageName)) {
                            activity.selectedPackages.add(packageName);
                            AppUtils.runOnUiThread(new AppListItemChangedRunnable(activity, position));
                            importedCount++;
                        }
                    }
                }
                else {
                    logger.info("skip app package in importing");
                }
            }
            i++;
        }
        // Posted after the loop, so the count covers every entry; the row refreshes were posted
        // before it.
        AppUtils.runOnUiThread(new AppImportSuccessRunnable(activity, importedCount));
    }
}
