/*
 * Turns the new value into a logback Level, falling back to INFO for an unknown name, sets it on
 * the root logger and returns true so the value is saved.
 */
package callbacks;

import androidx.preference.Preference;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * The app log level: applied at once to the root logger of this process.
 */
public final class AppLogLevelListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.toLevel((String) newValue, Level.INFO));
        return true;
    }
}
