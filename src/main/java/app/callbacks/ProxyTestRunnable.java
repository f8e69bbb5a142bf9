/*
 * Tests a proxy entered on the proxy-adding screen. It writes an upstream config, built from
 * protocol, host, port and credentials, as JSON to a cache file. It then runs the native outbound
 * test on that file with tag "upstream_proxy_out" and deletes the config and log files. The
 * numeric result is posted to the UI thread through AddProxyResultRunnable, where non-negative
 * means success.
 */
package app.callbacks;

import java.io.File;

import app.config.AppUtils;
import app.config.CoreConfigBuilder;
import app.config.IoUtils;
import org.slf4j.Logger;
import org.brividex.android.MainApplication;
import org.brividex.android.activities.AddingProxyActivity;
import org.brividex.android.others.MainNative;

public final class ProxyTestRunnable implements Runnable {
    public final AddingProxyActivity activity;
    public final String protocol;
    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public ProxyTestRunnable(final AddingProxyActivity activity, final String protocol, final String host, final int port, final String username, final String password) {
        this.activity = activity;
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        // Both file names are fixed within the cache directory, so every test run uses the same
        // two paths.
        final File configFile = new File(activity.getCacheDir(), "test_proxy_leaf.json");
        final File logFile = new File(activity.getCacheDir(), "test_proxy_leaf.log");
        IoUtils.writeStringToFile(configFile, MainApplication.jsonMapper.toJson(CoreConfigBuilder.buildUpstreamConfig(protocol, host, port, username, password)));
        // The returned long goes to AddProxyResultRunnable unchanged; the meaning of the false
        // argument is set by MainNative.
        final long result = MainNative.testOutbound(configFile.getAbsolutePath(), "upstream_proxy_out", false);
        // Deletion outcomes are only logged, so a failed delete doesn't stop the result from being
        // reported.
        final boolean deleted = configFile.delete();
        final Logger log = AddingProxyActivity.LOG;
        log.debug("is test config file for testing proxy deleted? {}", deleted);
        log.debug("is log file for testing proxy deleted? {}", logFile.delete());
        AppUtils.runOnUiThread(new AddProxyResultRunnable(activity, result));
    }
}
