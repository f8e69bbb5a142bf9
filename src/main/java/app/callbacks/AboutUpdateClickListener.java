package app.callbacks;

import android.view.View;

import org.brividex.android.R;
import org.brividex.android.activities.AboutActivity;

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
		// Shown before the request starts, so it is visible while the update endpoint is queried.
		final var progress = DialogHelper.make(activity, AppUtils.getString(R.string.about_checking_new_update));
		progress.show();

		var listener = new AboutActivity.UpdateCheckCallback(activity);
		// The result goes to UpdateCheckCallback, not back to this method.
		ConfigLoader.load(IntentCodes.getUpdateEndpoint(), listener);
	}
}
