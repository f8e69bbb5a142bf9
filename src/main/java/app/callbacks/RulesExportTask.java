/*
 * Reads the stored direct_out, drop_out and proxy_out rule sets and turns each into a JSON array
 * under the direct, drop and proxy keys. The listener gets exactly one outcome: the JSON text on
 * success, or the exception message on JSONException.
 */
package app.callbacks;

import org.brividex.android.activities.ManageRulesActivity;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppPreferences;
import app.config.IoUtils;

/**
 * Builds the custom rules export, {"direct":[..],"drop":[..],"proxy":[..]} (the keys RuleImportTask
 * reads), and hands it to the listener on this thread.
 */
public final class RulesExportTask implements Runnable {
    public final ManageRulesActivity.RulesResultListener listener;

    public RulesExportTask(final ManageRulesActivity.RulesResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            final JSONObject json = new JSONObject();
            json.put("direct", IoUtils.toJsonArray(AppPreferences.getCustomRules("direct_out")));
            json.put("drop", IoUtils.toJsonArray(AppPreferences.getCustomRules("drop_out")));
            json.put("proxy", IoUtils.toJsonArray(AppPreferences.getCustomRules("proxy_out")));
            // onSuccess is reached only after all three puts have succeeded.
            this.listener.onSuccess(json.toString());
        } catch (JSONException e) {
            this.listener.onError(e.getMessage());
        }
    }
}
