/*
 * Runnable that sends STOP_PROXY at once, then posts two MainModeSwitchRunnable steps: kind 1,
 * followed by kind 0.
 */
package org.brividex.android.activities;

import app.callbacks.MainModeSwitchRunnable;
import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;

/**
 * The proxy runs but VPN mode was chosen in the settings: stop the proxy, show "switching mode" a
 * second later, start the VPN five seconds later (the mirror of MainActivityDelayedTask mode 0).
 */
public final class ProxyToVpnSwitchTask implements Runnable {
    public final MainActivity activity;

    public ProxyToVpnSwitchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Messages.sendToService(activity, IntentCodes.STOP_PROXY);
        // Both delays count from this run, so kind 1 fires about 1 s after the stop request and
        // kind 0 about 5 s after it, not 6.
        AppUtils.postDelayed(new MainModeSwitchRunnable(activity, 1), 1000L);
        AppUtils.postDelayed(new MainModeSwitchRunnable(activity, 0), 5000L);
    }
}
