package app.callbacks;

import org.brividex.android.activities.VIPPointsActivity;

public final class VipRewardedAdShowCallback extends androidx.fragment.app.v_2 {
    public final VIPPointsActivity activity;

    public VipRewardedAdShowCallback(VIPPointsActivity activity) {
        this.activity = activity;
    }

    /**
     * The used ad is dropped and the request flag reset, so loadRewardAd can request a new ad.
     */
    @Override
    public final void n() {
        activity.rewardAd = null;
        activity.rewardRequested = false;
        activity.loadRewardAd();
    }

    /**
     * p and r do nothing.
     */
    @Override
    public final void p() {}

    @Override
    public final void r() {}
}
