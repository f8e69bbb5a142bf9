/*
 * Handles the main screen's banner ad events: a load logs success and clears the activity's
 * bannerLoading flag, a failure only logs the error message, and a click sends a click_ads event
 * tagged banner and admob to Firebase analytics.
 */
package app.callbacks;

import java.util.HashMap;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.MainActivity;

/**
 * Listener for the main screen's ad view. Only onAdLoaded clears bannerLoading; after
 * onAdFailedToLoad the flag keeps its value.
 */
public final class MainBannerAdListener extends AdListener {
    public final MainActivity activity;

    public MainBannerAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        MainActivity.LOG.error("failed to load admob native ad: {}", loadAdError.getMessage());
    }

    @Override
    public final void onAdLoaded() {
        MainActivity.LOG.info("admob native ad loaded.");
        activity.bannerLoading = false;
    }

    @Override
    public final void onAdClicked() {
        // A fresh map is built on each click, so every event carries only these two parameters.
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "banner");
        params.put("network", "admob");
        MainApplication.logFirebaseEvent("click_ads", params);
    }
}
