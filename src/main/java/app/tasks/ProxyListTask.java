/*
 * Runnable whose kind selects the work. Kind 1 deletes the proxies selected in a
 * ProxyListActivity, clears the saved upstream proxy if it is among them, drops their stored ping
 * entries and removes them from the saved list. It then posts a UI task that reloads the list.
 * Kind 2 fires a DNS callback, and any other kind performs an AppUtils.Action.
 */
package app.tasks;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.model.ProxyConfig;
import app.support2.DnsResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.brividex.android.activities.ProxyListActivity;

public final class ProxyListTask implements Runnable {
    public final int kind;
    public final Object target;

    public ProxyListTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 1:
                ProxyListActivity activity = (ProxyListActivity) target;

                ArrayList<ProxyConfig> removingProxies = new ArrayList<>();
                for (ProxyConfig itemProxy : activity.proxies)
                    if (itemProxy.selected)
                        removingProxies.add(itemProxy);

                // contains relies on ProxyConfig.equals to match the stored upstream proxy against
                // a selected one.
                if (AppPreferences.loadUpstreamProxy() != null &&
                        removingProxies.contains(AppPreferences.loadUpstreamProxy())) {
                    AppPreferences.clearUpstreamProxy();
                }

                HashSet<String> pingsToRemove = new HashSet<>();
                // copy the stored set, a set returned by SharedPreferences must not be modified
                Set<String> pings = new HashSet<>(
                        AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>()));
                // Stored pings are "hash:ping" strings keyed by a proxy's hashCode. For example,
                // "12345:80" is collected when a removed proxy hashes to 12345.
                for (ProxyConfig itemProxy : removingProxies) {
                    for (String pair : pings) {
                        // The limit of 2 splits only at the first colon. A malformed entry throws
                        // NumberFormatException here, before any preference is written.
                        String[] parts = pair.split(":", 2);
                        int hash = Integer.parseInt(parts[0]);
                        long ping = Long.parseLong(parts[1]);
                        if (itemProxy.hashCode() == hash) pingsToRemove.add(hash + ":" + ping);
                    }
                }
                // Removal happens after the loops, because changing pings while iterating it would
                // throw ConcurrentModificationException.
                pings.removeAll(pingsToRemove);
                AppPreferences.edit().putStringSet("proxy_pings", pings).apply();

                AppPreferences.removeUpstreamProxies(removingProxies.toArray(new ProxyConfig[0]));

                // This is posted only after the pings and proxy list have been written: it reloads
                // the list.
                AppUtils.runOnUiThread(new ServiceTask(2, activity));
                break;
            case 2:
                ((DnsResolver.DnsCallback)target).onComplete();
                break;
            default:
                ((AppUtils.Action)target).perform();
        }

    }
}
