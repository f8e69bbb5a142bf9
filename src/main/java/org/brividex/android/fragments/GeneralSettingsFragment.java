/*
 * Builds the general settings screen and attaches handlers for language, theme, battery, the
 * don't-kill-my-app entry and the keep-alive switch. The language, battery and don't-kill handlers
 * receive this fragment. The theme and keep-alive listeners take no arguments.
 */
package org.brividex.android.fragments;

import app.support.SettingsClickHandler;

import app.analytics.AnalyticsRegistrar;

import app.coroutines.TabConfigStrategy;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.takisoft.preferencex.SimpleMenuPreference;
import com.takisoft.preferencex.SwitchPreferenceCompat;

import app.settings.SettingsClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import toggles.KeepAliveListener;

import app.config.AppPreferences;

public class GeneralSettingsFragment extends BasePreferenceFragment {
    public static final Logger LOG = LoggerFactory.getLogger(GeneralSettingsFragment.class);

    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_general, rootKey);

        var language = (ListPreference) findPreference("current_language_preference");
        language.setOnPreferenceChangeListener(new AnalyticsRegistrar(this));

        var theme = (SimpleMenuPreference) findPreference("theme_preference");
        theme.setOnPreferenceChangeListener(new TabConfigStrategy());

        Preference battery = findPreference("android_battery_preference");
        // Only the battery entry is null-checked, so it may be absent from the inflated screen.
        // The other lookups are used unchecked and must exist in the XML.
        if (battery != null) {
            battery.setOnPreferenceClickListener(new SettingsClickListener(this));
        }

        Preference dontKill = findPreference("dont_kill_my_app_preference");
        // Unlike the battery entry, this lookup is dereferenced directly, so a missing key would
        // throw here.
        dontKill.setOnPreferenceClickListener(new SettingsClickHandler(this));

        var keepAlive = (SwitchPreferenceCompat) findPreference("keep_alive_service_enabled_preference");
        keepAlive.setOnPreferenceChangeListener(new KeepAliveListener());
    }
}
