/*
 * Runs one of three jobs for a screen, picked by mode, with target cast to the screen type that
 * mode expects. Mode 0 reads the screen's log file from app storage into HTML paragraphs and hands
 * them to DeferredUiTask mode 0 on the UI thread. Mode 1 writes the time elapsed since
 * connectionTime into the duration label. Every other mode prunes proxies with a negative
 * lastLatency from preferences, then posts ServiceTask mode 2 for the list screen.
 */
package app.callbacks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.locale.LocaleActivity;
import app.model.ProxyConfig;
import app.tasks.ServiceTask;
import org.brividex.android.activities.FileLogActivity;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.activities.ProxyListActivity;

public final class ActivityBackgroundTask implements Runnable {
    public final int mode;
    /**
     * Cast in run to FileLogActivity, MainActivity or ProxyListActivity according to mode; a
     * target of another type throws ClassCastException.
     */
    public final LocaleActivity target;

    public ActivityBackgroundTask(LocaleActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FileLogActivity activity = (FileLogActivity) target;
                File file = new File(activity.getFilesDir(), activity.logFileName);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                    StringBuilder logBuilder = new StringBuilder();
                    String line;
                    // Thread.interrupted clears the flag as it checks it, so an interrupt stops
                    // reading and the lines read so far are still shown.
                    while (!Thread.interrupted() && (line = reader.readLine()) != null) {
                        // Each log line is wrapped in paragraph markers and followed by a newline,
                        // so the page shows one line per paragraph.
                        logBuilder.append("<p>").append(line).append("<p/>").append("\n");
                    }
                    AppUtils.runOnUiThread(new DeferredUiTask(activity, 0, logBuilder));
                    FileLogActivity.log.info("file closed");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A log not written yet (or unreadable) shows as an empty page.
                    AppUtils.runOnUiThread(new DeferredUiTask(activity, 0, new StringBuilder()));
                }
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                // Whole seconds since connectionTime; for example 3725 s shows as 1:02:05
                // (3725/3600 = 1 hour, 3725%3600/60 = 2 minutes, 3725%60 = 5 seconds), with hours
                // neither padded nor capped.
                long seconds = (System.currentTimeMillis() - activity.connectionTime) / 1000;
                activity.durationText.setText(String.format(Locale.US, "%d:%02d:%02d",
                    seconds / 3600, seconds % 3600 / 60, seconds % 60));
                break;
            }
            default:
                // Drops proxies whose ping failed, together with their stored ping results.
                ProxyListActivity activity = (ProxyListActivity) target;
                final List<ProxyConfig> failed = new ArrayList<>();
                for (ProxyConfig proxy : activity.proxies) {
                    if (proxy.lastLatency < 0) {
                        failed.add(proxy);
                    }
                }
                // contains compares with ProxyConfig.equals, so the saved upstream proxy is
                // cleared when it equals any failed proxy.
                if ((AppPreferences.loadUpstreamProxy() != null) && failed.contains(AppPreferences.loadUpstreamProxy())) {
                    AppPreferences.clearUpstreamProxy();
                }
                Set<String> pings = new HashSet<>();
                // Copied into a new set because the set returned by getStringSet must not be
                // modified in place.
                Set<String> oldPings = new HashSet<>(AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>()));
                for (ProxyConfig proxy : failed) {
                    for (String ping : oldPings) {
                        // Entries have the form hash:time; the limit of 2 keeps everything after
                        // the first colon as the time part.
                        String[] split = ping.split(":", 2);
                        int hash = Integer.parseInt(split[0]);
                        long pingTime = Long.parseLong(split[1]);
                        // An entry belongs to a failed proxy when its hash part equals that
                        // proxy's hashCode; matches are gathered first and removed in one step
                        // after the loops.
                        if (proxy.hashCode() == hash) {
                            pings.add(hash + ":" + pingTime);
                        }
                    }
                }
                oldPings.removeAll(pings);
                AppPreferences.edit()
                    .putStringSet("proxy_pings", oldPings)
                    .apply();
                AppPreferences.removeUpstreamProxies(failed.toArray(new ProxyConfig[0]));
                AppUtils.runOnUiThread(new ServiceTask(2, activity));
        }
    }
}
