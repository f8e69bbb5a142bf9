/*
 * Reads the stored upstream proxies and restores each one's last latency from the proxy_pings set.
 * It then posts a UI step that hides the progress bar and passes the list to
 * ProxyAdapter.updateProxies.
 */
package app.callbacks;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.model.ProxyConfig;
import org.brividex.android.activities.ProxyListActivity;

/**
 * First load of the proxy list: reads the stored proxies and their stored pings off the UI thread,
 * then hides the progress bar and hands the list to the adapter.
 */
public final class ProxyListInitialLoadTask implements Runnable {
    public final ProxyListActivity activity;

    public ProxyListInitialLoadTask(final ProxyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final ArrayList<ProxyConfig> proxies = AppPreferences.getUpstreamProxyList();
        // Stored pings read "hash:ping"; each one goes to the proxy with that hash.
        final Set<String> pings = AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>());
        for (final String entry : pings) {
            // Limit 2 splits at the first colon only; for example, "12345:87" gives hash 12345 and
            // ping 87.
            final String[] split = entry.split(":", 2);
            final int hash = Integer.parseInt(split[0]);
            final long ping = Long.parseLong(split[1]);
            // Every proxy whose hashCode matches gets the ping, so proxies with equal hashes share
            // one value. A hash that matches no proxy is ignored.
            for (final ProxyConfig proxy : proxies) {
                if (proxy.hashCode() == hash) {
                    proxy.lastLatency = ping;
                }
            }
        }
        AppUtils.runOnUiThread(() -> {
            activity.progressBar.setVisibility(View.GONE);
            ProxyListActivity.ProxyAdapter.updateProxies(activity.adapter, proxies);
        });
    }
}
