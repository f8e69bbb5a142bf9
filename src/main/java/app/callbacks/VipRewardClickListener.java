/*
 * Handles the VIP reward button. A loaded rewarded ad is shown, with callbacks for full-screen
 * events and for the earned reward. Without an ad, a warning is shown if a load request is already
 * pending; otherwise a load starts and the progress dialog opens.
 */
package app.callbacks;

import android.view.View;

import com.google.android.gms.ads.rewarded.RewardedAd;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.VIPPointsActivity;
import ui.DialogHelper;

public final class VipRewardClickListener implements View.OnClickListener {
    public final VIPPointsActivity activity;

    public VipRewardClickListener(final VIPPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final VIPPointsActivity activity = this.activity;
        final RewardedAd rewardAd = activity.rewardAd;
        // adShown is 1 only when an ad was present and shown.
        int adShown;
        if (rewardAd != null) {
            // Set before show so that full-screen events reach VipRewardedAdShowCallback.
            rewardAd.setFullScreenContentCallback(new VipRewardedAdShowCallback(activity));
            activity.rewardAd.show(activity, new VipRewardEarnedListener(activity));
            adShown = 1;
        } else {
            adShown = 0;
        }
        if (adShown == 0) {
            if (activity.rewardRequested) {
                // The value 1 equals Toast.LENGTH_LONG.
                DialogHelper.warning(activity, AppUtils.getString(R.string.vip_points_toast_warning_loading), 1).show();
            } else {
                activity.loadRewardAd();
                // Shows the dialog only if it isn't already visible and the activity is alive.
                if (!activity.progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.progressDialog.show();
                }
            }
        }
    }
}
