// Stand-in for the Google Mobile Ads SDK (not rebuilt): only the public members the app calls. Every ad
// load fails with a "no fill" LoadAdError, so the app's own failure paths run.
package com.google.ads.mediation.admob;

/** Key class for the network extras bundle of an AdRequest. */
public final class AdMobAdapter {
    /**
     * Has no members here, while the SDK's class is a full mediation adapter.
     */
    private AdMobAdapter() {
    }
}
