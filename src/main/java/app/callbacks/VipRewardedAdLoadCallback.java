package app.callbacks;

import app.config.AppUtils;
import ui.DialogHelper;
import org.brividex.android.R;
import org.brividex.android.activities.VIPPointsActivity;

/**
 * Receives the rewarded ad load result for VIPPointsActivity and keeps the activity's rewardAd
 * field in step with it.
 */
public final class VipRewardedAdLoadCallback extends d5.b_2 {
    public final VIPPointsActivity activity;

    public VipRewardedAdLoadCallback(VIPPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void o(t4.j_2 loadAdError) {
        // On failure the field is cleared, so no earlier ad stays available for showing.
        activity.rewardAd = null;
        VIPPointsActivity.LOG.error(loadAdError.b, "failed to load admob rewarded video ad: {}");
    }

    @Override
    public final void q(Object ad) {
        k5.b_2 rewardedAd = (k5.b_2) ad;
        activity.rewardAd = rewardedAd;
        VIPPointsActivity.LOG.info("admob rewarded video ad loaded");
        activity.rewardRequested = false;
        VIPPointsActivity.LOG.debug(true, "video availability changed: {}");
        // The dialog is dismissed only while it is showing and the activity is neither finishing
        // nor destroyed.
        if (activity.progressDialog.isShowing()
            && !activity.isFinishing() && !activity.isDestroyed()
        ) {
            activity.progressDialog.dismiss();
        }
        DialogHelper.info(
            activity, AppUtils.getString(R.string.vip_points_toast_info_loaded)
        ).show();
        VIPPointsActivity.LOG.info("video ad loaded");
    }
}
