package app.callbacks;

import java.io.IOException;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.MainActivity;

import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;
import support.ClockSyncCheck;

/*Mode 0 checks in the background that the device clock agrees with the server's, any other mode sends the service action and schedules the follow-up steps.*/
public final class ShutdownOrStartupTask implements Runnable
{
	public final int mode;
	public final MainActivity activity;

	public ShutdownOrStartupTask(MainActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		switch (mode)
		{
			case 0 -> {
				try
				{
					// The dialog is posted to the UI thread because this mode runs off it. An
					// IOException is only printed and no dialog is shown.
					if (!ClockSyncCheck.isInSync())
						AppUtils.runOnUiThread(new MainActivityDialogTask(activity, 0));
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}

			default -> {
				Messages.sendToService(MainApplication.appContext, IntentCodes.STOP_PROXY);

				/*
				 * Follow-up steps after one and after five seconds.
				 * */
				AppUtils.postDelayed(new MainStartMessageRunnable(activity, 1), 1000L);
				// Runs four seconds after the one-second step, five seconds after the action is
				// sent.
				AppUtils.postDelayed(AppUtils::startProxyService, 5000L);
			}
		}
	}
}
