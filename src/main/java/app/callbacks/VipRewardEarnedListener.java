/*
 * Handles the earned-reward event of the VIP ad. The reward counts only when its amount equals the
 * main rewarded-ad amount in the server config. In that case the stored VIP points rise by one,
 * the points text is refreshed and a success message is shown; otherwise an error is shown. Either
 * way, the progress dialog is closed first if it is showing and the activity is alive.
 */
package app.callbacks;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.config.AppPreferences;
import app.config.AppUtils;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.VIPPointsActivity;
import ui.DialogHelper;

public final class VipRewardEarnedListener implements OnUserEarnedRewardListener {
    public final VIPPointsActivity activity;

    public VipRewardEarnedListener(final VIPPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserEarnedReward(final RewardItem rewardItem) {
        final VIPPointsActivity activity = this.activity;
        int amount = rewardItem.getAmount();
        int rewarded = 0;
        // For example, with a configured amount of 1, a reward of 1 counts and a reward of 2 leads
        // to the error.
        if (amount == MainApplication.serverConfig.getAdsSettings().getMainRewardedAd().getRewardAmount()) {
            rewarded = 1;
        }
        if (activity.progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.progressDialog.dismiss();
        }
        if (rewarded != 0) {
            // A missing preference reads as 5, so the first accepted reward stores 6; commit
            // writes synchronously before the next line re-reads the value to display it.
            AppPreferences.edit().putInt("vip_points_preference", AppPreferences.prefs.getInt("vip_points_preference", 5) + 1).commit();
            activity.pointsText.setText(AppUtils.getFormattedString(R.string.vip_points_amount_formatted, Integer.valueOf(AppPreferences.prefs.getInt("vip_points_preference", 5))));
            // The message always formats 1, because each accepted reward adds exactly one point.
            DialogHelper.success(activity, AppUtils.getFormattedString(R.string.vip_points_toast_earned_formatted, 1), 1).show();
            return;
        }
        DialogHelper.error(activity, AppUtils.getString(R.string.vip_points_toast_error_ad_complete), 1).show();
    }
}
