package app.callbacks;

import org.brividex.android.activities.MainActivity;

public final class MainInterstitialAdCallback extends d5.b_2 {
    public final MainActivity activity;

    public MainInterstitialAdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void o(t4.j_2 loadAdError) {
        MainActivity.LOG.error(loadAdError.b, "failed to load admob interstitial: {}");
        activity.interstitialAd = null;
    }

    @Override
    public final void q(Object ad) {
        // On load the ad is stored, interstitialLoading cleared and maxStartAttempts reset to 10,
        // which gives the timeout checkers ten more one-second retries.
        d5.a_2 interstitialAd = (d5.a_2) ad;
        activity.interstitialAd = interstitialAd;
        MainActivity.LOG.info("admob interstitial ad loaded.");
        activity.interstitialLoading = false;
        activity.maxStartAttempts = 10;
    }
}
