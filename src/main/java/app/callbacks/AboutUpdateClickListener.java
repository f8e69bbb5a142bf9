/*
 * A click on the about screen shows a progress dialog, then asks ConfigLoader to refresh the
 * config from the main server URL, handing the outcome to a ServerConnectCallback.
 */
package app.callbacks;

import android.view.View;

import org.brividex.android.R;
import org.brividex.android.activities.AboutActivity;
import org.brividex.android.activities.ServerConnectCallback;

import app.config.AppUtils;
import app.config.ConfigLoader;
import constants.IntentCodes;
import ui.DialogHelper;

public final class AboutUpdateClickListener implements View.OnClickListener
{
	public final AboutActivity activity;

	public AboutUpdateClickListener(AboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The dialog is shown before the request starts, so the user sees feedback while the check
		// runs.
		final var progress = DialogHelper.normal(activity, AppUtils.getString(R.string.about_checking_new_update));
		progress.show();

		var listener = new ServerConnectCallback(activity);
		// The result goes to ServerConnectCallback, not back to this method.
		ConfigLoader.updateConfig(IntentCodes.getMainServerUrl(), listener);
	}
}
