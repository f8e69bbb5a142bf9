package app.service;

import android.content.Context;
import android.net.ConnectivityManager;

import org.brividex.android.services.MainService;

/**
 * A VPN stop step (API 22+): stops following the physical network and clears the tunnel's
 * underlying networks.
 */
public final class NetworkCallbackReleaseTask implements Runnable {
    public final MainService service;

    public NetworkCallbackReleaseTask(MainService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (service.networkCallback != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(service.networkCallback);
            service.networkCallback = null;
        }
        service.setUnderlyingNetworks(null);
    }
}
