/*
 * Bridges the preferencex callback to a simpler abstract hook. Subclasses build their screens from
 * rootKey only.
 */
package settings;

import android.os.Bundle;

import com.takisoft.preferencex.PreferenceFragmentCompat;

/**
 * Base of the settings screens: preferencex calls onCreatePreferencesFix once its preference
 * manager is in place, and the screens build themselves in onCreatePreferences(rootKey).
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        // savedInstanceState is not passed on, so a screen cannot restore anything from it here.
        onCreatePreferences(rootKey);
    }

    public abstract void onCreatePreferences(String rootKey);
}
