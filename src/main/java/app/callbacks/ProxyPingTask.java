package app.callbacks;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.ProxyListActivity;
import org.brividex.android.others.MainNative;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.CoreConfigBuilder;
import app.config.IoUtils;
import app.model.ProxyConfig;

public final class ProxyPingTask implements Runnable
{
	public final ProxyListActivity activity;
	public final int index;
	public final ProxyConfig proxy;

	public ProxyPingTask(ProxyListActivity activity, int index, ProxyConfig proxy)
	{
		this.activity = activity;
		this.index = index;
		this.proxy = proxy;
	}

	@Override
	public void run()
	{
		/* Each worker has its own config file for the ping test */
		// The name carries the index, so index 3 gives test_proxy_leaf3.json. Parallel pings
		// therefore keep separate config files.
		var configFileName = "test_proxy_leaf" + index + ".json";
		var pingFile = new File(activity.getCacheDir(), configFileName);
		// Unlike the config file, this log file name is shared by all workers.
		var logFile = new File(activity.getCacheDir(), "test_proxy_leaf.log");

		/* Write the config to file, then run the ping test. */
		IoUtils.writeStringToFile(pingFile, MainApplication.jsonMapper.toJson(CoreConfigBuilder.buildUpstreamConfig(
				proxy.getType(),
				proxy.getAddress(),
				proxy.getPort(),
				proxy.getUsername(),
				proxy.getPassword()
		)));
		// The config file is deleted only after this call returns, so it exists for the whole
		// test.
		var tcpPingResult = MainNative.testOutbound(pingFile.getAbsolutePath(), "upstream_proxy_out", false);

		/* Clean up the mess. */
		var deleted = pingFile.delete();
		ProxyListActivity.LOG.debug("test file for pinging proxy deleted? {}", deleted);
		deleted = logFile.delete();
		ProxyListActivity.LOG.debug("log file for pinging proxy deleted? {}", deleted);

		/* We use hash of proxy as the key. */
		// One worker at a time reads, changes and writes the set, so parallel pings keep each other's entries.
		synchronized (ProxyPingTask.class) {
			Set<String> storedPings = new HashSet<>(AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>()));
			// Entries read "hash:result". The proxy's earlier entries are dropped first, so one entry
			// per proxy remains.
			storedPings.removeIf(entry -> entry.split(":", 2)[0].equals(String.valueOf(proxy.hashCode())));
			storedPings.add(proxy.hashCode() + ":" + tcpPingResult);
			// apply() saves in the background without blocking this worker.
			AppPreferences.edit().putStringSet("proxy_pings", storedPings).apply();
		}

		/* Make necessary changes on UI. */
		AppUtils.runOnUiThread(new PingResultUpdater(activity, tcpPingResult, index));
	}
}
