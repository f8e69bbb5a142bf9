package app.callbacks;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;

public final class MainActivityDelayedTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityDelayedTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Both delays count from this run, so the proxy starts about 4 s after the mode switch
            // task. Other modes only show the switching-mode warning.
            case 0:
                Messages.sendToService(MainApplication.appContext, IntentCodes.STOP_VPN);
                AppUtils.postDelayed(
                    new MainModeSwitchRunnable(activity, 1),
                    1000
                );
                AppUtils.postDelayed(AppUtils::startProxyService, 5000);
                break;
            default:
                activity.updateStatus(AppUtils.getString(R.string.main_info_switching_mode), AppUtils.getString(R.string.main_info_switching_mode_toast), MainActivity.MessageLevel.WARNING);
        }
    }
}
