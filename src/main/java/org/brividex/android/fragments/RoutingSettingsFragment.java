/*
 * Inflates the routing settings screen from XML over the app preference data store, with nothing
 * else wired.
 */
package org.brividex.android.fragments;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class RoutingSettingsFragment extends BasePreferenceFragment {

    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_routing, rootKey);
    }
}
