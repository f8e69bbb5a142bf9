package app.callbacks;

import org.brividex.android.activities.MainActivity;

import ads.AdInitCallback;

public final class AdInitListener implements AdInitCallback
{
	@Override
	public void onInitialized()
	{
		// Only logs. Nothing else is triggered by a successful initialization.
		MainActivity.LOG.log("ad initialization success");
	}
}
