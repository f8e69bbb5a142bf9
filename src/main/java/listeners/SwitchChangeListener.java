/*
 * Reacts to the main switch by reading the run mode at the moment of change and logging a toggle
 * event. Starting goes through AppUtils or the activity's VPN request; stopping sends stop codes
 * through Messages.
 */
package listeners;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;
import org.brividex.android.MainApplication;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;
import org.brividex.android.ui.StickySwitch;

/**
 * The main switch. RIGHT starts the service of the run mode (proxy: ProxyService; VPN: the
 * consent check, then the VPN); LEFT asks the running service to stop. The services answer with
 * status broadcasts, which move the screen on.
 */
public final class SwitchChangeListener implements StickySwitch.OnSelectedChangeListener {
    public final MainActivity activity;

    public SwitchChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelectedChange(StickySwitch.Direction direction, String text) {
        // Read on every change, so a mode changed in the settings applies on the next toggle.
        boolean proxyMode = AppPreferences.isProxyRunMode();
        MainActivity.LOG.info("switch changed to {}; proxy? {}", direction, proxyMode);
        if (direction == StickySwitch.Direction.RIGHT) {
            MainApplication.logToggleEvent("switch", true);
            if (proxyMode) {
                AppUtils.startProxyService();
            } else {
                // The VPN is not started here; requestVpnPermission decides what happens next.
                activity.requestVpnPermission();
            }
        } else {
            MainApplication.logToggleEvent("switch", false);
            // Each service is checked on its own, so if both run, both receive their stop code. If
            // neither runs, nothing is sent.
            if (AppUtils.isServiceRunning(ProxyService.class)) {
                Messages.sendToService(activity, IntentCodes.STOP_PROXY);
            }
            if (AppUtils.isServiceRunning(MainService.class)) {
                Messages.sendToService(activity, IntentCodes.STOP_VPN);
            }
        }
    }
}
