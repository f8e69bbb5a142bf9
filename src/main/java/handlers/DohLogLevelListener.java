/*
 * Accepts every new DoH log level: returning true lets androidx store the value as given, with no
 * check and no side effect here.
 */
package handlers;

import androidx.preference.Preference;

/**
 * The DoH log level: the value is only stored; the DoH runner reads it when it starts.
 */
public final class DohLogLevelListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
