/*
 * Handles the rewarded ad's full-screen lifecycle for the VIP points screen: when the ad is
 * closed, the used ad is dropped, rewardRequested is cleared and a new ad load starts at once.
 */
package app.callbacks;

import com.google.android.gms.ads.FullScreenContentCallback;

import org.brividex.android.activities.VIPPointsActivity;

public final class VipRewardedAdShowCallback extends FullScreenContentCallback {
    public final VIPPointsActivity activity;

    public VipRewardedAdShowCallback(VIPPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        activity.rewardAd = null;
        activity.rewardRequested = false;
        // The flag is cleared before the new load, so the screen does not treat the new request as
        // already pending.
        activity.loadRewardAd();
    }

    /**
     * The other two callbacks do nothing.
     */
    @Override
    public final void onAdShowedFullScreenContent() {}

    @Override
    public final void onAdImpression() {}
}
