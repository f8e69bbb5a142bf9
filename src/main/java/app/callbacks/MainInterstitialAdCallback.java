/*
 * Stores the result of an interstitial ad request on the main screen: a success keeps the ad, ends
 * interstitialLoading and resets maxStartAttempts to 10, while a failure clears the stored ad and
 * logs the message.
 */
package app.callbacks;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.brividex.android.activities.MainActivity;

public final class MainInterstitialAdCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public MainInterstitialAdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        MainActivity.LOG.error("failed to load admob interstitial: {}", loadAdError.getMessage());
        // interstitialLoading is left as it was here; only a successful load clears it.
        activity.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        activity.interstitialAd = ad;
        MainActivity.LOG.info("admob interstitial ad loaded.");
        activity.interstitialLoading = false;
        activity.maxStartAttempts = 10;
    }
}
