package app.callbacks;

import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.splashscreen.SplashScreen;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.TimeUnit;

import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

/**
 * Shows the native ad on the main screen and answers the splash keep-on-screen check from the
 * interstitial state and startTime.
 */
public final class MainNativeAdCallback implements SplashScreen.KeepOnScreenCondition, NativeAd.OnNativeAdLoadedListener {
    public final MainActivity activity;

    public MainNativeAdCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad that arrives after the activity is destroyed is destroyed and never shown.
        if (activity.isDestroyed()) {
            nativeAd.destroy();
        } else {
            // The container is emptied first, so only one template view is ever attached.
            activity.adsParent.removeAllViews();
            NativeTemplateStyle adStyles = new NativeTemplateStyle();
            // Inflated with attachToRoot false so that addView below attaches it once, with
            // centred MATCH_PARENT params.
            TemplateView templateView = (TemplateView) activity
                .getLayoutInflater()
                .inflate(
                    R.layout.layout_admob_native_ad,
                    activity.adsParent,
                    false
                );
            templateView.setStyles(adStyles);
            templateView.setNativeAd(nativeAd);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            activity.adsParent.addView(templateView, layoutParams);
        }
    }

    // True while the interstitial is still loading, for at most 15 seconds.
    @Override
    public final boolean shouldKeepOnScreen() {
        if (!activity.isInterstitialLoaded()) {
            // toSeconds truncates, e.g. 14999 ms gives 14 and returns true. Every later call
            // returns false and logs the notice again.
            if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - activity.startTime) < 15) {
                return true;
            }
            MainActivity.LOG.info("loading ads timeout");
        }
        return false;
    }
}
