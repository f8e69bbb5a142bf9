/*
 * Restarts the VPN in three steps. It sends the stop message at once, then posts the notice after
 * one second and the start after five seconds, all on the app's delayed queue.
 */
package service;

import app.callbacks.MainActivityDialogTask;
import app.callbacks.MainModeSwitchRunnable;
import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;
import org.brividex.android.activities.MainActivity;

/**
 * Kind 1 restarts the VPN after a settings change in VPN mode: stop it, show "restarting VPN" a
 * second later, start it again five seconds later (as MainActivityDelayedTask does for a switch
 * to proxy mode).
 */
public final class ServiceRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ServiceRunnable(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Case 1 falls through into default, so every kind runs the same restart.
        switch (kind) {
            case 1:
            default:
                Messages.sendToService(activity, IntentCodes.STOP_VPN);
                AppUtils.postDelayed(new MainActivityDialogTask(activity, 1), 1000L);
                // Both delays are counted from this moment, so the start comes four seconds after
                // the notice.
                AppUtils.postDelayed(new MainModeSwitchRunnable(activity, 0), 5000L);
        }
    }
}
