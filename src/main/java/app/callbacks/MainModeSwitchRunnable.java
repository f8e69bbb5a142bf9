/*
 * Runs a main-screen step chosen by mode: mode 0 asks for VPN permission, and any other mode shows
 * a switching-mode status at warning level.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

public final class MainModeSwitchRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainModeSwitchRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // MainStartMessageRunnable posts this mode one second after showing its launch
                // status.
                activity.requestVpnPermission();
                return;
            }
            default: {
                activity.updateStatus(AppUtils.getString(R.string.main_info_switching_mode), AppUtils.getString(R.string.main_info_switching_mode_toast), MainActivity.MessageLevel.WARNING);
                return;
            }
        }
    }
}
