/*
 * Retries the interstitial ad on the main screen every second: a loaded ad is shown and progress
 * dismissed, otherwise maxStartAttempts is decremented and the task reposts itself, giving up with
 * a warning at zero.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.activities.MainActivity;

public final class AdLoadTimeoutMonitor implements Runnable {
    public final MainActivity activity;

    public AdLoadTimeoutMonitor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadInterstitialAd();
        if (activity.isInterstitialLoaded()) {
            activity.showInterstitialAd();
            activity.dismissProgress();
        } else {
            if (activity.maxStartAttempts == 0) {
                MainActivity.LOG.warn("Ad loading timeout");
                activity.dismissProgress();
            } else {
                --activity.maxStartAttempts;
                MainActivity.LOG.debug("Ad loading timeout: {}", activity.maxStartAttempts);
                AppUtils.postDelayed(this, 1000);
            }
        }
    }
}
