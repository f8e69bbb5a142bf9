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
	public final boolean isProxy;

	/**
	 * isProxy true skips the interstitial branch below and goes straight to
	 * dismissProgress.
	 */
	public VpnStateResetTask(MainActivity activity, boolean isProxy)
	{
		this.activity = activity;
		this.isProxy = isProxy;
	}

	@Override
	public void run()
	{
		/*Resets the switch and the counters on the main screen*/
		activity.stickySwitch.setPosition(StickySwitch.Direction.LEFT, true, false);
		activity.durationText.setText(AppUtils.getString(R.string.main_duration_zero));
		activity.rxText.setText(AppUtils.getString(R.string.main_data_zero));
		activity.txText.setText(AppUtils.getString(R.string.main_data_zero));

		/*
		 * Skipped for the proxy and in DoH-only DNS mode.
		 * */
		if (MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd().isEnabled() && !isProxy && !AppPreferences.isDohOnlyDns())
		{
			// Only the ready branch shows the ad and then dismisses the progress. The other branch
			// posts AdLoadTimeoutMonitor and does not dismiss it here.
			if (activity.isInterstitialLoaded())
			{
				activity.showInterstitialAd();
				activity.dismissProgress();
			}
			else
			{
				AppUtils.runOnUiThread(new AdLoadTimeoutMonitor(activity));
			}
		}
		else
			activity.dismissProgress();
	}
}
