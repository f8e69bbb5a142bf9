/*
 * Finishes an app import on the app-list screen. It closes the progress dialog if that is showing
 * and the activity is alive, then shows a long success message with the number of newly selected
 * apps.
 */
package app.callbacks;

import android.widget.Toast;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.AppListActivity;
import ui.DialogHelper;

public final class AppImportSuccessRunnable implements Runnable {
    public final AppListActivity activity;
    public final int importedCount;

    public AppImportSuccessRunnable(final AppListActivity activity, final int importedCount) {
        this.activity = activity;
        this.importedCount = importedCount;
    }

    @Override
    public final void run() {
        if (activity.progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.progressDialog.dismiss();
        }
        // importedCount can be 0 when every name was skipped, and the success message is still
        // shown.
        DialogHelper.success(activity, AppUtils.getFormattedString(R.string.app_list_import_success, this.importedCount), Toast.LENGTH_LONG).show();
    }
}
