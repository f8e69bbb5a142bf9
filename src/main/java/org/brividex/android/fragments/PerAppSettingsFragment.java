/*
 * Inflates the per-app settings screen backed by the app preference data store; it attaches no
 * listeners.
 */
package org.brividex.android.fragments;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class PerAppSettingsFragment extends BasePreferenceFragment {

    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_per_app, rootKey);
    }
}
