package app.callbacks;

import java.util.Comparator;

import app.model.ProxyConfig;
import org.brividex.android.activities.ProxyListActivity;

public final class PingLatencyComparator implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        final ProxyConfig proxyConfig = (ProxyConfig)o;
        final ProxyConfig proxyConfig2 = (ProxyConfig)o2;
        // Sorts by ascending latency; Long.compare avoids the overflow a subtraction cast to int
        // could hit.
        return Long.compare(proxyConfig.lastLatency, proxyConfig2.lastLatency);
    }
}
