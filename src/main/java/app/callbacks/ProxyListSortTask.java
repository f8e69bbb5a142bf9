/*
 * Splits the activity's proxies into three lists by the sign of lastLatency and sorts only the
 * working list. All three lists are then handed to ProxyListUpdater on the UI thread.
 */
package app.callbacks;

import java.util.ArrayList;
import java.util.Collections;

import app.config.AppUtils;
import app.model.ProxyConfig;
import org.brividex.android.activities.ProxyListActivity;

/**
 * Sorts the proxy list: working proxies by ascending latency first, then the unchecked ones, then
 * the failed ones. The new order is applied on the UI thread by ProxyListUpdater.
 */
public final class ProxyListSortTask implements Runnable {
    public final ProxyListActivity activity;

    public ProxyListSortTask(final ProxyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final ArrayList<ProxyConfig> working = new ArrayList<>();
        final ArrayList<ProxyConfig> notChecked = new ArrayList<>();
        final ArrayList<ProxyConfig> failed = new ArrayList<>();
        for (final ProxyConfig proxy : this.activity.proxies) {
            // Positive means a measured ping, zero means never checked, and negative means failed.
            // For example, 120, 0 and -1 land in working, notChecked and failed.
            if (proxy.lastLatency > 0L) {
                working.add(proxy);
            } else if (proxy.lastLatency == 0L) {
                notChecked.add(proxy);
            } else {
                failed.add(proxy);
            }
        }
        // notChecked and failed keep the order they had in activity.proxies.
        Collections.sort(working, new PingLatencyComparator());
        AppUtils.runOnUiThread(new ProxyListUpdater(this.activity, working, notChecked, failed));
    }
}
