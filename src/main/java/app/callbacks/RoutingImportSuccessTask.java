/*
 * Runs on the UI thread after an import: it reloads the rules screen, then shows a long success
 * message with the number of newly added rules.
 */
package app.callbacks;

import android.widget.Toast;

import org.brividex.android.R;
import org.brividex.android.activities.ManageRulesActivity;

import app.config.AppUtils;
import ui.DialogHelper;

public final class RoutingImportSuccessTask implements Runnable
{
	public final ManageRulesActivity activity;
	public final int count;

	public RoutingImportSuccessTask(ManageRulesActivity activity, int count)
	{
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run()
	{
		activity.reloadRules();
		DialogHelper.success(activity, AppUtils.getFormattedString(R.string.routing_import_success_formatted, count), Toast.LENGTH_LONG).show();
	}
}
