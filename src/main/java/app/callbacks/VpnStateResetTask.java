package app.callbacks;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.ui.StickySwitch;

import app.config.AppPreferences;
import app.config.AppUtils;

public final class VpnStateResetTask implements Runnable
{
	public final MainActivity activity;
	public final boolean reconnect;

	/**
	 * reconnect true skips the feature branch below and goes straight to onStateReset.
	 */
	public VpnStateResetTask(MainActivity activity, boolean reconnect)
	{
		this.activity = activity;
		this.reconnect = reconnect;
	}

	@Override
	public void run()
	{
		/*Resets the switch and the counters on the main screen*/
		activity.stickySwitch.setDirection(StickySwitch.Direction.LEFT, true, false);
		activity.durationText.setText(AppUtils.getString(R.string.main_duration_zero));
		activity.rxText.setText(AppUtils.getString(R.string.main_data_zero));
		activity.txText.setText(AppUtils.getString(R.string.main_data_zero));

		/*
		 * Skipped on reconnect and when the user opted out.
		 * */
		if (MainApplication.settings.getData().getFeatures().isEnabled() && !reconnect && !AppPreferences.isOptedOut())
		{
			// Only the ready branch calls prepare and then onStateReset. The other branch posts
			// AdLoadTimeoutMonitor and does not call onStateReset here.
			if (activity.isReady())
			{
				activity.prepare();
				activity.onStateReset();
			}
			else
			{
				AppUtils.runOnUiThread(new AdLoadTimeoutMonitor(activity));
			}
		}
		else
			activity.onStateReset();
	}
}
