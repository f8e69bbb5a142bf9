package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

/**
 * Mode 0 asks MainActivity for VPN permission; any other mode shows the switching-mode warning.
 */
public final class MainModeSwitchRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainModeSwitchRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final MainActivity o = this.activity;
        switch (mode) {
            case 0: {
                final MainActivity mainActivity2 = o;
                mainActivity2.requestVpnPermission();
                return;
            }
            default: {
                final MainActivity mainActivity = o;
                mainActivity.getClass();
                mainActivity.updateStatus(AppUtils.getString(R.string.main_info_switching_mode), AppUtils.getString(R.string.main_info_switching_mode_toast), MainActivity.MessageLevel.WARNING);
                return;
            }
        }
    }
}
