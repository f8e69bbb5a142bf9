/*
 * Builds the developer settings screen. It has a clear-logs action that receives this fragment,
 * plus separate log-level menus for the app, DoH and leaf, each with its own change listener.
 */
package org.brividex.android.fragments;

import androidx.preference.Preference;

import callbacks.AppLogLevelListener;

import com.takisoft.preferencex.SimpleMenuPreference;
import com.takisoft.preferencex.PreferenceCategory;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import observers.LeafLogLevelListener;

import handlers.DohLogLevelListener;
import handlers.ClearLogsClickListener;

import app.config.AppPreferences;

public class DevelopmentSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_development, rootKey);

        Preference clearLogs = findPreference("clear_logs_development_preference");
        clearLogs.setOnPreferenceClickListener(new ClearLogsClickListener(this));

        var dohCategory = (PreferenceCategory) findPreference("doh_log_preference");
        // The DoH log category is enabled from the DoH flag as read once here, when the screen is
        // created.
        dohCategory.setEnabled(AppPreferences.isDohEnabled());

        var appLogLevel = (SimpleMenuPreference) findPreference("app_log_level_preference");
        // The three log-level listeners are built without a fragment reference, unlike the
        // clear-logs handler.
        appLogLevel.setOnPreferenceChangeListener(new AppLogLevelListener());

        var dohLogLevel = (SimpleMenuPreference) findPreference("doh_log_level_preference");
        dohLogLevel.setOnPreferenceChangeListener(new DohLogLevelListener());

        var leafLogsLevel = (SimpleMenuPreference) findPreference("leaf_log_level_preference");
        leafLogsLevel.setOnPreferenceChangeListener(new LeafLogLevelListener());
    }
}
