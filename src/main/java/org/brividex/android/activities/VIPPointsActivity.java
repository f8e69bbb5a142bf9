/*
 * Shows the user's stored VIP points and wires a reward button to a click listener that receives
 * this activity. onCreate fills the points text and prepares a cancelable loading dialog. It
 * disables the button when the server config turns the main rewarded ad off. loadRewardAd requests
 * an ad only while the main service is running. The load result goes to a callback that holds this
 * activity.
 */
package org.brividex.android.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.services.MainService;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.VipRewardClickListener;
import app.callbacks.VipRewardedAdLoadCallback;

import app.config.AppUtils;
import app.config.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class VIPPointsActivity extends AbstractBaseActivity {

    public static final Logger LOG = LoggerFactory.getLogger(VIPPointsActivity.class);
    public ProgressDialog progressDialog;
    public MaterialTextView pointsText;
    public RewardedAd rewardAd;
    /**
     * Set to true right before a load request; nothing in this class resets it.
     */
    public boolean rewardRequested;

    public final void loadRewardAd() {
        // Without a running main service, no request is built and rewardRequested keeps its
        // previous value.
        if (AppUtils.isServiceRunning(MainService.class) == false) {
            return;
        }

        rewardRequested = true;
        Bundle extras = new Bundle();
        // The npa network extra is passed to the AdMob adapter with the value "0", which does not
        // ask for non-personalized ads.
        extras.putString("npa", "0");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest request = builder.build();
        // The ad unit id is read from the server config through a chain of getters with no null
        // checks, so that config must already be loaded.
        RewardedAd.load(this, MainApplication.serverConfig.getAdsSettings().getMainRewardedAd().getUnitId(),
                request, new VipRewardedAdLoadCallback(VIPPointsActivity.this));
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.vip_points_title);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_vip_points;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pointsText = findViewById(R.id.vip_points_text);
        pointsText.setText(AppUtils.getFormattedString(R.string.vip_points_amount_formatted,
                AppPreferences.prefs.getInt("vip_points_preference", 5)));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(AppUtils.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        MaterialButton rewardButton = findViewById(R.id.vip_points_reward_btn);
        rewardButton.setOnClickListener(new VipRewardClickListener(this));

        // The button stays enabled unless this check disables it; it runs once per activity
        // creation.
        if (!MainApplication.serverConfig.getAdsSettings().getMainRewardedAd().isEnabled()) {
            rewardButton.setEnabled(false);
        }
    }
}
