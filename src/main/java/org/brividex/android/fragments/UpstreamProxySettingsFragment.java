/*
 * Inflates the upstream proxy settings screen and enables the upstream DoH switch only while DoH
 * is on, reading that flag once at creation; it attaches no change listeners.
 */
package org.brividex.android.fragments;

import com.takisoft.preferencex.SwitchPreferenceCompat;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class UpstreamProxySettingsFragment extends BasePreferenceFragment {

    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_upstream_proxy, rootKey);

        var upstreamDoh = (SwitchPreferenceCompat) findPreference("upstream_doh_proxy_preference");
        upstreamDoh.setEnabled(AppPreferences.isDohEnabled());
    }
}
