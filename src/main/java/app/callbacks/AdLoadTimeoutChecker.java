/*
 * Polls once per second for the interstitial ad on the main screen: each run asks the activity to
 * load it, and once it is loaded shows it and dismisses progress; otherwise the task reposts
 * itself until maxStartAttempts reaches zero.
 */
package app.callbacks;

import app.config.AppUtils;
import org.brividex.android.activities.MainActivity;

public final class AdLoadTimeoutChecker implements Runnable {
    public final MainActivity activity;

    public AdLoadTimeoutChecker(MainActivity activity) {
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
                // The same instance is reposted, so the remaining tries are counted only in the
                // activity's maxStartAttempts.
                AppUtils.postDelayed(this, 1000);
            }
        }
    }
}
