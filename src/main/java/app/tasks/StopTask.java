/*
 * Runnable that completes a ProxyService stop whatever its kind. It marks the app as not running,
 * reports STOP_SUCCESS, zeroes the stored connection time and rx/tx byte counters, then leaves the
 * foreground and stops the service.
 */
package app.tasks;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.vpn.message.ProxyStatusMessage;

import org.brividex.android.services.ProxyService;

public final class StopTask implements Runnable {
    public final int kind;
    public final Object target;

    public StopTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            default:
                ProxyService service = (ProxyService)this.target;
                AppUtils.setRunningState(false);
                service.sendStatus(ProxyStatusMessage.ProxyStatus.STOP_SUCCESS, null, false);
                AppPreferences.saveConnectionTime(0L);
                AppPreferences.saveLastRxBytes(0L);
                AppPreferences.saveLastTxBytes(0L);
                // Passing true also removes the foreground notification; stopSelf then ends the
                // service.
                service.stopForeground(true);
                service.stopSelf();
                ProxyService.LOGGER.info("proxy stopped!");
        }

    }
}
