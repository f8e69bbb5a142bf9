package app.callbacks;

import org.brividex.android.activities.MainActivity;

import app.config.AppUtils;
import app.support2.TrafficCounter;

/*
 * Mode 0 refreshes the traffic counters shown on the main screen, any other mode restarts the VPN of the main screen.
 * */
public final class TrafficRefresher implements Runnable
{
	public final int _mode;
	public final MainActivity _activity;

	public TrafficRefresher(MainActivity activity, int mode)
	{
		_mode = mode;
		_activity = activity;
	}

	@Override
	public void run()
	{
		switch(_mode)
		{
			case 0 -> {
				// The counters are cumulative, so the screen shows only the growth since lastTxBytes
				// and lastRxBytes. For example, 5000 now against 3000 recorded shows 2000 bytes.
				var newTx = TrafficCounter.getTxBytes(_activity.proxyMode);
				var newRx = TrafficCounter.getRxBytes(_activity.proxyMode);
				// A reading below the recorded value leaves the old text in place, so no negative
				// amount is ever formatted.
				if (newTx >= _activity.lastTxBytes)
					_activity.txText.setText(AppUtils.formatBytes(newTx - _activity.lastTxBytes));
				if (newRx >= _activity.lastRxBytes)
					_activity.rxText.setText(AppUtils.formatBytes(newRx - _activity.lastRxBytes));

				MainActivity.LOG.debug("lastTx: {}, lastRx: {}", _activity.lastTxBytes, _activity.lastRxBytes);
			}

			default -> _activity.requestVpnPermission();
		}
	}
}
