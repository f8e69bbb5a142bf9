/*
 * Builds the advanced settings screen, which reads and writes through the app preference data
 * store. Changes to the preferred-protocols multi-select go to a UI event dispatcher bound to this
 * fragment.
 */
package org.brividex.android.fragments;

import androidx.preference.MultiSelectListPreference;

import app.analytics.UiEventDispatcher;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class AdvancedSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_advanced, rootKey);

        var protocol = (MultiSelectListPreference) findPreference("prefer_protocols_preference");
        protocol.setOnPreferenceChangeListener(new UiEventDispatcher(this));
    }
}
