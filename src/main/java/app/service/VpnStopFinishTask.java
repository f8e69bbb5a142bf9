package app.service;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.brividex.android.services.MainService;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.vpn.message.VpnStatusMessage;

/**
 * The last VPN stop step, 3 s after the threads were stopped (as StopTask kind 2 for the proxy):
 * closes the tun device, reports STOP_SUCCESS, resets the stored time and byte counters and stops
 * the service.
 */
public final class VpnStopFinishTask implements Runnable {
    public final MainService service;

    public VpnStopFinishTask(MainService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ParcelFileDescriptor tun = service.tunInterface;
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            service.tunInterface = null;
        }
        AppUtils.setRunningState(false);
        service.broadcastStatus(VpnStatusMessage.VpnStatus.STOP_SUCCESS, null, false);
        AppPreferences.saveConnectionTime(0L);
        AppPreferences.saveLastRxBytes(0L);
        AppPreferences.saveLastTxBytes(0L);
        service.stopForeground(true);
        service.stopSelf();
        MainService.LOG.info("vpn stopped!");
    }
}
