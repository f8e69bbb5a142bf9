/*
 * Builds the custom-routing settings screen. It links the disable-custom-routing switch to the
 * resolve-domains switch through a tagged listener with tag 2.
 */
package org.brividex.android.fragments;

import com.takisoft.preferencex.SwitchPreferenceCompat;

import listeners.TaggedPreferenceListener;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class CustomRoutingSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_custom_routing, rootKey);

        var domains = (SwitchPreferenceCompat) findPreference("resolve_domains_preference");
        // Resolve-domains is enabled only when DoH is on and custom routing is not disabled. For
        // example, DoH on with the disable flag unset (default false) gives enabled.
        boolean enableDomains = AppPreferences.isDohEnabled() &&
                !AppPreferences.prefs.getBoolean("disabled_custom_routing_preference", false);
        domains.setEnabled(enableDomains);

        var customRouting = (SwitchPreferenceCompat) findPreference("disabled_custom_routing_preference");
        customRouting.setOnPreferenceChangeListener(new TaggedPreferenceListener(2, domains));
    }
}
