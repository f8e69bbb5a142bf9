/*
 * Receives the completion callback of mobile ads initialization and only writes a success line to
 * the main activity's log.
 */
package app.callbacks;

import org.brividex.android.activities.MainActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener
{
	@Override
	public void onInitializationComplete(InitializationStatus status)
	{
		MainActivity.LOG.info("ad initialization success");
	}
}
