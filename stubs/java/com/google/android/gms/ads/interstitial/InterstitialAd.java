// Stand-in for the Google Mobile Ads SDK (not rebuilt): only the public members the app calls. Every ad
// load fails with a "no fill" LoadAdError, so the app's own failure paths run.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public abstract class InterstitialAd {
    /** Never fills: the callback gets "no fill" on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        // All arguments are ignored; the SDK requests an ad for adUnitId.
        MobileAds.failLoad(loadCallback);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void show(Activity activity);
}
