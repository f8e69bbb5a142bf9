// Stand-in for an unserved library (the animated splash screen that SplashActivity's base comes from): the
// settings object its base hands to applyConfig. Only the fields SplashActivity sets; colours are resource ids.
package splash;

import com.daimajia.androidanimations.library.Techniques;

public class SplashConfig {
    public int backgroundColor;
    public int revealDuration;
    /** Where the reveal starts: Gravity.LEFT or Gravity.RIGHT, Gravity.TOP or Gravity.BOTTOM. */
    public int revealFlagX;
    public int revealFlagY;
    /** SVG path data drawn in an originalWidth by originalHeight space. */
    public String path;
    public int originalHeight;
    public int originalWidth;
    public int pathStrokeDuration;
    public int pathStrokeSize;
    public int pathStrokeColor;
    public int pathFillDuration;
    public int pathFillColor;
    public String title;
    public int titleTextColor;
    public float titleTextSize;
    public int titleDuration;
    public Techniques titleTechnique;
}
