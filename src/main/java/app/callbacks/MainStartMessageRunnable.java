/*
 * Shows a main-screen status chosen by mode. Mode 0 reports the VPN launch at info level, shows
 * progress and schedules the permission request one second later. Any other mode shows a
 * proxy-restart warning, with separate status and toast text.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

public final class MainStartMessageRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainStartMessageRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final String message = AppUtils.getString(R.string.main_starting_vpn_launched);
                // The same string serves as both the status and the toast here.
                activity.updateStatus(message, message, MainActivity.MessageLevel.INFO);
                activity.showProgress();
                // After 1000 ms, MainModeSwitchRunnable mode 0 requests VPN permission.
                AppUtils.postDelayed(new MainModeSwitchRunnable(activity, 0), 1000L);
                return;
            }
            default: {
                final String message = AppUtils.getString(R.string.main_info_restarting_proxy);
                activity.updateStatus(message, AppUtils.getString(R.string.main_info_restarting_proxy_toast), MainActivity.MessageLevel.WARNING);
                return;
            }
        }
    }
}
