/*
 * Accepts every new leaf log level: returning true lets androidx store the value unchanged, with
 * no check and no side effect.
 */
package observers;

import androidx.preference.Preference;

/**
 * The leaf log level: the value is only stored; the next core config is built with it.
 */
public final class LeafLogLevelListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
