/*
 * Shows a warning-level status on the main screen: mode 0 for missing VPN permission, and any
 * other mode for a location change that restarts the VPN.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

public final class MainWarningRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainWarningRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                activity.updateStatus(AppUtils.getString(R.string.main_warning_vpn_permission), AppUtils.getString(R.string.main_warning_vpn_permission_toast), MainActivity.MessageLevel.WARNING);
                return;
            }
            default: {
                // The two strings are joined with a newline so the status shows the location
                // change and the restart on separate lines; the toast carries only the restart
                // text.
                activity.updateStatus(AppUtils.getString(R.string.main_info_changing_location) + "\n" + AppUtils.getString(R.string.main_info_restarting_vpn), AppUtils.getString(R.string.main_info_restarting_vpn_toast), MainActivity.MessageLevel.WARNING);
                return;
            }
        }
    }
}
