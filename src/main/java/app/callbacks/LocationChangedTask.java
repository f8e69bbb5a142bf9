package app.callbacks;

import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

import app.config.AppUtils;

/*
* Shows the location change info on the main screen and runs the follow-up one second later.
* */
public final class LocationChangedTask implements Runnable
{
	public final MainActivity activity;

	public LocationChangedTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		var infoMsg = AppUtils.getString(R.string.main_info_start_vpn_location_changed);
		// The same text is passed as both message arguments.
		activity.updateStatus(infoMsg, infoMsg, MainActivity.MessageLevel.INFO);

		// Mode 1 makes TrafficRefresher restart the VPN, one second after the message is shown.
		final var restartTask = new TrafficRefresher(activity, 1);
		AppUtils.postDelayed(restartTask, 1000L);
	}
}
