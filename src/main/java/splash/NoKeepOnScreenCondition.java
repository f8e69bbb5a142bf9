/*
 * Tells the splash screen API never to keep the splash visible.
 */
package splash;

import androidx.core.splashscreen.SplashScreen;

/**
 * Releases the splash screen at once.
 */
public final class NoKeepOnScreenCondition implements SplashScreen.KeepOnScreenCondition {
    @Override
    public final boolean shouldKeepOnScreen() {
        return false;
    }
}
