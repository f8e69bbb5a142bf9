package app.config;

import java.util.Comparator;

import app.model.ProxyConfig;

public final class LatencyComparator implements Comparator<ProxyConfig> {

  @Override
  public int compare(ProxyConfig o1, ProxyConfig o2) {
    // Ascending by last latency. Long.compare cannot overflow, unlike subtracting the keys.
    return
        Long.compare(o1.lastLatency, o2.lastLatency);
  }
}
