/*
 * Relays pull-to-refresh, native-library log and preference-change callbacks to the target given
 * at construction, so one small object can be registered for any of them.
 */
package app.analytics;

import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getkeepsafe.relinker.ReLinker;

import app.config.AppPreferences;
import app.screens.ChooseLocationFragment;

import java.util.Locale;

import org.slf4j.Logger;

import org.brividex.android.activities.GeneralSettingsActivity;
import org.brividex.android.fragments.GeneralSettingsFragment;

/**
 * Serves three callbacks; each method casts target to the type its callback expects.
 */
public final class AnalyticsRegistrar implements SwipeRefreshLayout.OnRefreshListener, Preference.OnPreferenceChangeListener, ReLinker.Logger {
    public final Object target;

    public AnalyticsRegistrar(Object target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads the locations from the network.
        ((ChooseLocationFragment) this.target).refreshLocations(true);
    }

    /**
     * Each library log message is forwarded at debug level.
     */
    @Override
    public void log(String message) {
        ((Logger) this.target).debug(message);
    }

    /**
     * Returns true only when the new value differs from the stored language. The preference
     * framework persists the new value only on true, so choosing the current language changes
     * nothing.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        GeneralSettingsFragment generalSettingsFragment = (GeneralSettingsFragment) this.target;
        boolean changed = false;
        if (!AppPreferences.getLanguage().equals(newValue)) {
            String language = (String) newValue;
            // A tag with a hyphen supplies its first two parts as language and country, so "pt-BR"
            // gives Locale("pt", "BR") and "en" gives Locale("en"). A non-String value fails at
            // the cast above.
            Locale locale = language.contains("-") ? new Locale(language.split("-")[0], language.split("-")[1]) : new Locale(language);
            ((GeneralSettingsActivity) generalSettingsFragment.requireActivity()).setLocale(locale);
            changed = true;
        }
        return changed;
    }
}
