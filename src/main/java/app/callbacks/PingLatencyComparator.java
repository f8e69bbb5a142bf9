/*
 * Orders proxy configs by last measured latency, ascending, so 40 comes before 250. Long.compare
 * avoids the overflow that subtracting two longs could cause.
 */
package app.callbacks;

import java.util.Comparator;

import app.model.ProxyConfig;
import org.brividex.android.activities.ProxyListActivity;

public final class PingLatencyComparator implements Comparator {
    @Override
    public final int compare(final Object first, final Object second) {
        final ProxyConfig firstProxy = (ProxyConfig)first;
        final ProxyConfig secondProxy = (ProxyConfig)second;
        return Long.compare(firstProxy.lastLatency, secondProxy.lastLatency);
    }
}
