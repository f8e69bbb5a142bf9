/*
 * Runs a follow-up step on the main screen that depends on the kind.
 */
package tasks;

import app.callbacks.MainModeSwitchRunnable;
import app.callbacks.MainWarningRunnable;
import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;
import org.brividex.android.activities.MainActivity;

/**
 * Main-screen steps. Kind 2 restarts the VPN after a location change: stop it, show "changing
 * location, restarting VPN" a second later, start it again five seconds later. Kind 3 follows a
 * failed public-IP check, which only leaves the status line as it is.
 */
public final class ModeTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ModeTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only kind 2 restarts; every other kind, not only 3, logs the warning.
        switch (kind) {
            case 2:
                // Stop is sent at once, the notice goes after one second, and start goes after
                // five seconds, all counted from this call.
                Messages.sendToService(activity, IntentCodes.STOP_VPN);
                AppUtils.postDelayed(new MainWarningRunnable(activity, 1), 1000L);
                AppUtils.postDelayed(new MainModeSwitchRunnable(activity, 0), 5000L);
                break;
            default:
                MainActivity.LOG.warn("failed to check the public ip");
        }
    }
}
