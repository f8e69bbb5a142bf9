// Stand-in for the Google Mobile Ads SDK (not rebuilt): only the public members the app calls. Every ad
// load fails with a "no fill" LoadAdError, so the app's own failure paths run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private MobileAds() {
    }

    /** Reports completion on the main thread with no adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Always an empty map; the SDK reports each adapter's status.
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
        }
    }

    static void failLater(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Posts the "no fill" failure to the main thread, as the SDK answers a load. */
    public static void failLoad(AdLoadCallback<?> callback) {
        // The SDK's MobileAds has no such member.
        failLater(() -> callback.onAdFailedToLoad(noFill()));
    }
}
