/*
 * Splash screen that points the regular and VIP server lists at the main server, then shows a
 * terms screen unless a stored preference says to skip it. Both paths end in proceedAfterAd, which
 * opens the main activity at once when ads or the main interstitial are off. Otherwise it shows a
 * loading view and polls every 200 ms until an ad is ready or the wait budget runs out.
 * applyConfig fills the animated splash: a vector outline, colours, a title and timings derived
 * from one duration. onWindowFocusChanged keeps the window in immersive full screen.
 */
package org.brividex.android.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ads.InterstitialAdSettings;

import com.daimajia.androidanimations.library.Techniques;

import com.google.android.gms.ads.MobileAds;

import constants.IntentCodes;

import java.util.Collections;

import app.config.AppUtils;
import app.config.ConfigLoader;
import app.config.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

import splash.SplashConfig;

import ui.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

    /**
     * Shared logger named "splash"; the polling runnable in proceedAfterAd reports through it.
     */
    public static final Logger LOG = LoggerFactory.getLogger("splash");

    /**
     * Matched in onActivityResult to recognise the answer coming back from the terms screen.
     */
    private static final int TERMS_REQUEST_CODE = 105;
    /**
     * Horizontal and vertical reveal flags handed to the config, so the reveal is anchored at the
     * right and bottom edges.
     */
    private static final int REVEAL_FLAG_X = Gravity.RIGHT;
    private static final int REVEAL_FLAG_Y = Gravity.BOTTOM;
    // The ads config of this version has no splash duration or interstitial wait; these are the
    // values the comments below work through.
    private static final int SPLASH_DURATION = 5000;
    /**
     * Poll budget in milliseconds: each 200 ms tick subtracts 200, so the wait ends on the 15th
     * tick (3000 → 2800 → … → 0).
     */
    private static final long INTERSTITIAL_TIMEOUT = 3000;

    @Override
    public void onCreateContent() {
        // Both lists are refreshed before the terms branch, so they are updated whichever way the
        // splash continues.
        ConfigLoader.updateServers(IntentCodes.getMainServerUrl(),null);
        ConfigLoader.updateVipServers(IntentCodes.getMainServerUrl(),null);
        // An absent preference reads as false, so a first launch always shows the terms screen;
        // only a stored true skips to the ad check.
        if (!AppPreferences.prefs.getBoolean("never_show_terms_preference", false)) {
            Intent intent = new Intent(this, TermsOfServiceActivity.class);
            // The answer returns to onActivityResult under TERMS_REQUEST_CODE.
            startActivityForResult(intent, TERMS_REQUEST_CODE);
        } else {
            proceedAfterAd();
        }
    }
    
    @Override
    public void applyConfig(SplashConfig config) {
        // Logs a screen_view analytics event tagged "splash" each time the config is applied.
        MainApplication.logFirebaseEvent("screen_view", Collections.singletonMap("screen_name", "splash"));

        // Starts the Mobile Ads SDK with no completion listener, so nothing here waits for
        // initialisation to finish.
        MobileAds.initialize(this, null);

        Window window=getWindow();

        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorSplashBackgroundColor));

        // Every timing below is derived from this single value.
        int splashDuration = SPLASH_DURATION;
        config.backgroundColor = R.color.colorSplashBackgroundColor;
        // 5000 / 10 gives a 500 ms reveal.
        config.revealDuration = splashDuration / 10;
        config.revealFlagX = REVEAL_FLAG_X;
        config.revealFlagY = REVEAL_FLAG_Y;
        // SVG-style path data made of three closed subpaths (M, C … Z). Its x values stay under
        // 390 and its y values under 471, matching the original width and height set below.
        config.path = "M 189.00,10.70\n" + 
            "           C 189.00,10.70 168.00,22.14 168.00,22.14\n" + 
            "             168.00,22.14 139.00,36.68 139.00,36.68\n" + 
            "             139.00,36.68 100.00,52.90 100.00,52.90\n" + 
            "             100.00,52.90 92.00,55.09 92.00,55.09\n" + 
            "             92.00,55.09 79.00,59.79 79.00,59.79\n" + 
            "             79.00,59.79 69.00,62.04 69.00,62.04\n" + 
            "             69.00,62.04 50.00,67.20 50.00,67.20\n" + 
            "             50.00,67.20 25.00,71.75 25.00,71.75\n" + 
            "             19.43,72.74 13.29,74.06 9.89,79.09\n" + 
            "             7.76,82.25 8.01,85.39 8.00,89.00\n" + 
            "             8.00,89.00 8.00,134.00 8.00,134.00\n" + 
            "             8.00,134.00 8.91,144.00 8.91,144.00\n" + 
            "             8.91,144.00 14.57,191.00 14.57,191.00\n" + 
            "             14.57,191.00 16.26,205.00 16.26,205.00\n" + 
            "             16.26,205.00 21.11,226.00 21.11,226.00\n" + 
            "             34.73,285.18 60.45,341.08 100.72,387.00\n" + 
            "             107.25,394.45 113.63,401.83 120.91,408.58\n" + 
            "             138.22,424.61 154.87,438.44 175.00,450.94\n" + 
            "             182.87,455.82 191.17,462.58 201.00,459.30\n" + 
            "             204.92,457.99 225.65,444.07 230.00,440.88\n" + 
            "             248.79,427.11 266.62,412.40 282.16,395.00\n" + 
            "             304.42,370.08 322.64,344.98 337.63,315.00\n" + 
            "             348.46,293.35 361.43,258.53 367.10,235.00\n" + 
            "             367.10,235.00 368.74,226.00 368.74,226.00\n" + 
            "             368.74,226.00 374.56,200.00 374.56,200.00\n" + 
            "             374.56,200.00 375.43,191.00 375.43,191.00\n" + 
            "             375.43,191.00 381.09,143.00 381.09,143.00\n" + 
            "             381.09,143.00 382.00,131.00 382.00,131.00\n" + 
            "             382.00,131.00 382.00,89.00 382.00,89.00\n" + 
            "             382.00,86.56 382.13,83.27 381.26,81.00\n" + 
            "             377.89,72.23 365.92,71.88 358.00,70.39\n" + 
            "             336.65,66.36 318.63,62.15 298.00,55.08\n" + 
            "             298.00,55.08 285.00,50.69 285.00,50.69\n" + 
            "             285.00,50.69 269.00,44.32 269.00,44.32\n" + 
            "             269.00,44.32 261.00,40.35 261.00,40.35\n" + 
            "             261.00,40.35 223.00,22.56 223.00,22.56\n" + 
            "             223.00,22.56 210.00,15.68 210.00,15.68\n" + 
            "             201.41,11.07 199.58,8.32 189.00,10.70 Z\n" + 
            "           M 356.00,97.00\n" + 
            "           C 356.00,97.00 356.00,119.00 356.00,119.00\n" + 
            "             356.00,119.00 355.00,135.00 355.00,135.00\n" + 
            "             355.00,135.00 353.00,161.00 353.00,161.00\n" + 
            "             352.83,175.52 349.49,189.78 346.80,204.00\n" + 
            "             346.80,204.00 345.33,214.00 345.33,214.00\n" + 
            "             341.09,234.54 331.26,265.69 323.13,285.00\n" + 
            "             323.13,285.00 311.97,308.00 311.97,308.00\n" + 
            "             305.10,321.69 297.05,334.41 288.34,347.00\n" + 
            "             283.98,353.31 276.86,363.43 271.00,368.00\n" + 
            "             271.00,368.00 271.00,156.00 271.00,156.00\n" + 
            "             271.00,156.00 279.00,156.00 279.00,156.00\n" + 
            "             279.00,156.00 279.00,149.00 279.00,149.00\n" + 
            "             279.00,149.00 227.00,149.00 227.00,149.00\n" + 
            "             227.00,149.00 227.00,156.00 227.00,156.00\n" + 
            "             227.00,156.00 236.00,156.00 236.00,156.00\n" + 
            "             236.00,156.00 236.00,210.00 236.00,210.00\n" + 
            "             236.00,210.00 199.00,209.00 199.00,209.00\n" + 
            "             199.00,209.00 162.00,210.00 162.00,210.00\n" + 
            "             162.00,210.00 162.00,62.00 162.00,62.00\n" + 
            "             162.00,59.82 161.77,56.33 163.02,54.49\n" + 
            "             164.12,52.89 168.17,51.02 170.00,50.00\n" + 
            "             170.00,50.00 193.00,38.57 193.00,38.57\n" + 
            "             198.89,37.46 204.10,41.91 209.00,44.51\n" + 
            "             209.00,44.51 231.00,55.26 231.00,55.26\n" + 
            "             231.00,55.26 239.72,59.75 239.72,59.75\n" + 
            "             239.72,59.75 281.00,76.44 281.00,76.44\n" + 
            "             281.00,76.44 293.00,81.11 293.00,81.11\n" + 
            "             293.00,81.11 306.00,84.72 306.00,84.72\n" + 
            "             306.00,84.72 320.00,89.24 320.00,89.24\n" + 
            "             320.00,89.24 331.00,91.37 331.00,91.37\n" + 
            "             331.00,91.37 356.00,97.00 356.00,97.00 Z\n" + 
            "           M 126.00,70.00\n" + 
            "           C 126.00,70.00 126.00,300.00 126.00,300.00\n" + 
            "             126.00,300.00 118.00,300.00 118.00,300.00\n" + 
            "             118.00,300.00 118.00,306.00 118.00,306.00\n" + 
            "             118.00,306.00 170.00,306.00 170.00,306.00\n" + 
            "             170.00,306.00 170.00,300.00 170.00,300.00\n" + 
            "             170.00,300.00 162.00,300.00 162.00,300.00\n" + 
            "             162.00,300.00 162.00,248.00 162.00,248.00\n" + 
            "             162.00,248.00 199.00,249.00 199.00,249.00\n" + 
            "             199.00,249.00 236.00,248.00 236.00,248.00\n" + 
            "             236.00,248.00 236.00,396.00 236.00,396.00\n" + 
            "             235.99,398.52 236.20,401.65 234.98,403.91\n" + 
            "             233.58,406.51 229.38,409.33 227.00,411.26\n" + 
            "             227.00,411.26 207.00,425.51 207.00,425.51\n" + 
            "             203.28,427.99 197.71,433.10 193.00,431.65\n" + 
            "             190.02,430.73 175.52,420.46 172.00,418.02\n" + 
            "             150.05,402.79 128.07,380.68 111.17,360.00\n" + 
            "             111.17,360.00 99.80,344.00 99.80,344.00\n" + 
            "             81.09,317.01 67.19,288.12 56.91,257.00\n" + 
            "             56.91,257.00 52.04,243.00 52.04,243.00\n" + 
            "             52.04,243.00 49.85,233.00 49.85,233.00\n" + 
            "             49.85,233.00 45.21,216.00 45.21,216.00\n" + 
            "             45.21,216.00 43.54,205.00 43.54,205.00\n" + 
            "             43.54,205.00 37.04,168.00 37.04,168.00\n" + 
            "             37.04,168.00 37.04,158.00 37.04,158.00\n" + 
            "             37.04,158.00 35.00,133.00 35.00,133.00\n" + 
            "             35.00,133.00 34.00,117.00 34.00,117.00\n" + 
            "             34.00,117.00 34.00,97.00 34.00,97.00\n" + 
            "             34.00,97.00 59.00,91.37 59.00,91.37\n" + 
            "             59.00,91.37 70.00,89.24 70.00,89.24\n" + 
            "             70.00,89.24 86.00,84.02 86.00,84.02\n" + 
            "             86.00,84.02 126.00,70.00 126.00,70.00 Z";
        // Size of the coordinate space the path above is written in.
        config.originalHeight = 471;
        config.originalWidth = 390;
        // 5000 / 2.5 = 2000.0, which rounds to a long and is cast to 2000 ms.
        config.pathStrokeDuration = (int) Math.round(splashDuration / 2.5);
        // The cast truncates screen density: 2.75 gives 2, 1.5 gives 1, and a density below 1
        // gives a stroke width of 0.
        config.pathStrokeSize = (int) getResources().getDisplayMetrics().density;
        config.pathStrokeColor = R.color.colorSplashPathStrokeColor;
        // Fill runs for the same 2000 ms as the stroke.
        config.pathFillDuration = config.pathStrokeDuration;
        config.pathFillColor = R.color.colorSplashPathFillColor;
        config.title = AppUtils.getString(R.string.app_name);
        config.titleTextColor = R.color.colorSplashTitleTextColor;
        config.titleTextSize = 36;
        // 5000 / 6.5 ≈ 769.23, which rounds to 769 ms.
        config.titleDuration = (int) Math.round(splashDuration / 6.5);
        // Landing entrance animation from the AndroidViewAnimations library.
        config.titleTechnique = Techniques.Landing;
    }
    

    /**
     * In this version no interstitial is loaded for the splash (MainActivity loads its own), so
     * none is ever ready here and the wait below runs out its budget.
     */
    private boolean isAdReady(InterstitialAdSettings interstitial) {
        return false;
    }

    /**
     * Single exit towards the app. It is used by every branch of proceedAfterAd and by its polling
     * runnable, and each path calls it at most once.
     */
    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Tells MainActivity that this launch comes from the splash screen.
        intent.putExtra("back_from_splash",true);
        startActivity(intent);
        // Removes the splash from the back stack, so Back from the main screen does not return
        // here.
        finish();
    }

    /**
     * Reached from onCreateContent when the terms are skipped, or from onActivityResult after the
     * terms are accepted.
     */
    public final void proceedAfterAd() {
        //user has no ads
        if (!MainApplication.serverConfig.getAdsSettings().isEnabled()) {
            openMainActivity();
            return;
        }

        // Main interstitial settings, read from the same server config as the global ads switch.
        final InterstitialAdSettings interstitial=MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd();
        //ads enabled?
        if (!interstitial.isEnabled()) {
            openMainActivity();
            return;
        }
        //interstitial ad already loaded?
        if (isAdReady(interstitial)) {
            openMainActivity();
            return;
        }
        // loadingView is shown for the whole wait and is not hidden here before navigating away.
        loadingView.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous runnable decrement a value captured from this
        // method.
        final long[] timeout = {INTERSTITIAL_TIMEOUT};
        Runnable waitForAdRunnable = new Runnable() {
            @Override
            public void run() {

                // The budget drops before the checks, so the first tick at 200 ms already counts
                // against it.
                timeout[0] = timeout[0] - 200;
                //wait timeout reached?
                if (timeout[0] <= 0) {
                    LOG.warn("timeout reached, failed to load ads");
                    openMainActivity();
                //interstitial ad ready?
                } else if (isAdReady(interstitial)) {
                    openMainActivity();
                //interstitial ad not loaded
                } else {
                    LOG.debug("check again if interstitial ad loaded or not");
                    // Reposts the same runnable, so one chain of checks shares a single budget
                    // array.
                    AppUtils.postDelayed(this, 200);
                }
            }
        };
        // The first check comes after 200 ms, because readiness was already tested just above.
        AppUtils.postDelayed(waitForAdRunnable, 200);
    }
    

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // The base class handles the result first.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TERMS_REQUEST_CODE) {

            // Result codes other than OK and CANCELED are ignored, which leaves the splash open
            // with nothing scheduled.
            switch (resultCode) {
                case RESULT_OK: {
                    proceedAfterAd();
                    break;
                }
                
                case RESULT_CANCELED: {
                    // Declining the terms closes the splash without opening the main activity.
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Applied again on each focus gain, because the system can clear these flags, for example
        // after the terms screen returns or after a swipe from the screen edge.
        if (hasFocus) {
            // The LAYOUT flags let content draw behind the bars, so the layout does not shift when
            // the bars hide. IMMERSIVE keeps them hidden until the user swipes.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
    
}
