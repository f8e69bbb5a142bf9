package app.callbacks;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.sz;
import com.google.android.gms.internal.ads.y20;

import app.config.AppPreferences;
import app.config.AppUtils;
import org.slf4j.Logger;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.VIPPointsActivity;
import ui.DialogHelper;

/**
 * Grants one VIP point when the reward amount matches the amount set in the server config.
 */
public final class VipRewardEarnedListener implements t4.m_2 {
    public final VIPPointsActivity activity;

    public VipRewardEarnedListener(final VIPPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(final c5.i0 rewardItem) {
        final VIPPointsActivity activity = this.activity;
        final Logger log = VIPPointsActivity.LOG;
        activity.getClass();
        final sz sz = (sz)rewardItem.w;
        int amount;
        if (sz != null) {
            try {
                amount = sz.c();
            }
            catch (RemoteException remoteException) {
                y20.h("Could not forward getAmount to RewardItem", remoteException);
                // A failed amount read counts as 0, so no point is granted unless the configured
                // amount is also 0.
                amount = 0;
            }
        }
        else {
            amount = 0;
        }
        int rewarded = 0;
        if (amount == MainApplication.serverConfig.getSettings().getAdSettings().getRewardAmount()) {
            rewarded = 1;
        }
        if (activity.progressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.progressDialog.dismiss();
        }
        if (rewarded != 0) {
            // Adds exactly one point whatever the amount. An unset value counts as 5, so the first
            // reward stores 6.
            AppPreferences.edit().putInt("vip_points_preference", AppPreferences.prefs.getInt("vip_points_preference", 5) + 1).commit();
            // Read back after commit(), so the text shows the stored total.
            activity.pointsText.setText(AppUtils.formatString(R.string.vip_points_amount_formatted, Integer.valueOf(AppPreferences.prefs.getInt("vip_points_preference", 5))));
            DialogHelper.success(activity, AppUtils.formatString(R.string.vip_points_toast_earned_formatted, 1), 1).show();
            return;
        }
        DialogHelper.error(1, activity, AppUtils.getString(R.string.vip_points_toast_error_ad_complete)).show();
    }
}
