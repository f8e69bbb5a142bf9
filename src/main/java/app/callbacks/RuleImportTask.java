/*
 * Mode 0 merges imported JSON routing rules. Hosts from each "direct", "drop" and "proxy" array
 * that are not already stored are queued to the UI thread as AddRuleTask, and a success task then
 * reports the count. Other modes run the core from the service with the given log file, setting
 * leafRunning while it runs and reporting a failed start.
 */
package app.callbacks;

import android.content.ContextWrapper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.brividex.android.R;
import org.brividex.android.activities.ManageRulesActivity;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.ProxyService;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.IoUtils;
import app.vpn.message.ProxyStatusMessage;
import app.service.ActionRunnable;

public final class RuleImportTask implements Runnable
{
	/**
	 * _mode picks the branch and fixes the types: mode 0 needs a ManageRulesActivity and a
	 * JSONObject, and any other mode needs a ProxyService and a File.
	 */
	public final int _mode;
	public final ContextWrapper _context;
	public final Object _loadedPayload;

	public RuleImportTask(ContextWrapper context, Object loadedPayload, int mode)
	{
		_mode = mode;
		_context = context;
		_loadedPayload = loadedPayload;
	}

	@Override
	public void run()
	{
		switch (_mode)
		{
			case 0 -> {
				var activity = (ManageRulesActivity) _context;
				var json = (JSONObject) _loadedPayload;

				/*
				 * We check whether direct list is available.
				 * */
				var addedCount = 0;
				try {
					if (json.has("direct"))
					{
						HashSet<String> directList = IoUtils.toHashSet(json.getJSONArray("direct"));
						Set<String> storedRules = AppPreferences.getCustomRules("direct_out");
						// Duplicates inside an array collapse in the HashSet, and hosts already
						// stored are skipped, so addedCount counts only new hosts. For example,
						// ["a","a","b"] with "b" already stored adds 1.
						for (final var newDirectHost : directList)
						{
							if (storedRules.contains(newDirectHost))
								continue; // ignore if existed already

							++addedCount;
							AppUtils.runOnUiThread(new AddRuleTask(activity, 1, newDirectHost));
						}
					}

					/*
					 * We check whether drop list is available.
					 * */
					if (json.has("drop"))
					{
						HashSet<String> dropList = IoUtils.toHashSet(json.getJSONArray("drop"));
						Set<String> storedRules = AppPreferences.getCustomRules("drop_out");
						for (final var newDropHost : dropList)
						{
							if (storedRules.contains(newDropHost))
								continue; // ignore if existed already

							++addedCount;
							AppUtils.runOnUiThread(new AddRuleTask(activity, 2, newDropHost));
						}
					}

					/*
					 * We check whether proxy list is available.
					 * */
					if (json.has("proxy"))
					{
						HashSet<String> proxyList = IoUtils.toHashSet(json.getJSONArray("proxy"));
						Set<String> storedRules = AppPreferences.getCustomRules("proxy_out");
						for (final var newProxyHost : proxyList)
						{
							if (storedRules.contains(newProxyHost))
								continue; // ignore if existed already

							++addedCount;
							AppUtils.runOnUiThread(new AddRuleTask(activity, 0, newProxyHost));
						}
					}

					// This is posted after all the AddRuleTask posts. A missing key adds nothing
					// to the count.
					AppUtils.runOnUiThread(new RoutingImportSuccessTask(activity, addedCount));
				} catch (JSONException ex) {
					ex.printStackTrace();
					// A malformed array stops the import partway. ActionRunnable mode 1 then runs
					// instead of the success message, and rules already queued stay queued.
					AppUtils.runOnUiThread(new ActionRunnable(1, activity));
				}
			}

			default -> {
				var service = (ProxyService) _context;
				var leafLogFile = (File) _loadedPayload;
				// leafRunning is true from before startLeaf until after it returns, whether or not
				// the start succeeded.
				service.leafRunning = true;

				if (!MainNative.startLeaf(leafLogFile.getAbsolutePath()))
					service.sendStatus(ProxyStatusMessage.ProxyStatus.START_FAILED, AppUtils.getString(R.string.error_start_core), true);

				ProxyService.LOGGER.info("leaf stopped");
				service.leafRunning = false;
			}
		}
	}

}
