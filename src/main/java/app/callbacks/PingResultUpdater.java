package app.callbacks;

import org.brividex.android.activities.ProxyListActivity;

/**
 * Stores one ping result on the proxy at index and refreshes that row.
 */
public final class PingResultUpdater implements Runnable {
    public final ProxyListActivity activity;
    public final long pingTime;
    public final int index;

    public PingResultUpdater(final ProxyListActivity activity, final long pingTime, final int index) {
        this.activity = activity;
        this.pingTime = pingTime;
        this.index = index;
    }

    @Override
    public final void run() {
        // index must still address the same entry in proxies when this runs; both the checking flag
        // and the latency are written to it.
        ProxyListActivity.LOG.debug("ping finished: {}", pingTime);
        activity.proxies.get(this.index).checking = false;
        activity.proxies.get(this.index).lastLatency = pingTime;
        activity.adapter.notifyItemChanged(this.index);
    }
}
