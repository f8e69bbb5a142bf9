/*
 * Reports a proxy test outcome on the proxy-adding screen: it closes the progress dialog, then
 * shows a success or failure snackbar.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.AddingProxyActivity;

public final class AddProxyResultRunnable implements Runnable {
    public final AddingProxyActivity activity;
    public final long result;

    public AddProxyResultRunnable(final AddingProxyActivity activity, final long result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dismisses only while the dialog is showing and the activity is still alive.
        if (activity.progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.progressDialog.dismiss();
        }
        // Any non-negative result counts as success and is formatted into the message; for
        // example, 120 fills the success string, and any negative value shows the failure text.
        if (result >= 0L) {
            activity.showSnackbar(AppUtils.getFormattedString(R.string.adding_proxy_snackbar_success, result));
            return;
        }
        activity.showSnackbar(AppUtils.getString(R.string.adding_proxy_snackbar_failed));
    }
}
