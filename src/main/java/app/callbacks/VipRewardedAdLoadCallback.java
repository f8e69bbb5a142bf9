/*
 * Receives the result of a rewarded ad request for the VIP points screen. Both outcomes clear
 * rewardRequested and close the loading dialog if it is showing and the screen is still alive. A
 * success also stores the ad in rewardAd and shows an info dialog saying the video is ready; a
 * failure clears rewardAd and logs the error.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.config.AppUtils;
import ui.DialogHelper;
import org.brividex.android.R;
import org.brividex.android.activities.VIPPointsActivity;

public final class VipRewardedAdLoadCallback extends RewardedAdLoadCallback {
    public final VIPPointsActivity activity;

    public VipRewardedAdLoadCallback(VIPPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        activity.rewardAd = null;
        VIPPointsActivity.LOG.error("failed to load admob rewarded video ad: {}", loadAdError.getMessage());
        // The request has ended, so the next tap may ask again, and the loading dialog goes.
        activity.rewardRequested = false;
        // The dialog is dismissed only while the screen is neither finishing nor destroyed, so a
        // dialog whose window is going away is left alone.
        if (activity.progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public final void onAdLoaded(@NonNull RewardedAd ad) {
        RewardedAd rewardedAd = ad;
        activity.rewardAd = rewardedAd;
        VIPPointsActivity.LOG.info("admob rewarded video ad loaded");
        activity.rewardRequested = false;
        // Availability is logged as true because this branch runs only once an ad is in hand.
        VIPPointsActivity.LOG.debug("video availability changed: {}", true);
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
