package app.callbacks;

import java.util.HashMap;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.MainActivity;

/**
 * Listener for the main screen's ad view. Only d clears bannerLoading; after b the flag keeps its
 * value.
 */
public final class MainBannerAdListener extends t4.c_2 {
    public final MainActivity activity;

    public MainBannerAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(t4.j_2 loadAdError) {
        MainActivity.LOG.error(loadAdError.b, "failed to load admob native ad: {}");
    }

    @Override
    public final void d() {
        MainActivity.LOG.info("admob native ad loaded.");
        activity.bannerLoading = false;
    }

    @Override
    public final void W() {
        // Each click is logged to Firebase as "click_ads", with type and network as parameters.
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "banner");
        params.put("network", "admob");
        MainApplication.logFirebaseEvent("click_ads", params);
    }
}
