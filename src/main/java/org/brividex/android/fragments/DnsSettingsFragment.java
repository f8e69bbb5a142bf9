/*
 * Builds the DNS settings screen. The DoH listen IP goes through a listen-IP listener and the DoH
 * port through the tagged listener with tag 3. The DoH switch hands its changes to a dialog
 * listener that holds the only-DNS switch.
 */
package org.brividex.android.fragments;

import com.takisoft.preferencex.EditTextPreference;
import com.takisoft.preferencex.SwitchPreferenceCompat;

import app.service2.SettingsDialogListener;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import listeners.TaggedPreferenceListener;

import proxy.ProxyListenIpListener;

import app.config.AppPreferences;

public class DnsSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_dns, rootKey);

        var dohListenIp = (EditTextPreference) findPreference("doh_listen_ip_preference");
        dohListenIp.setOnPreferenceChangeListener(new ProxyListenIpListener(this));

        var dohPort = (EditTextPreference) findPreference("doh_port_preference");
        dohPort.setOnPreferenceChangeListener(new TaggedPreferenceListener(3, this));

        var onlyDns = (SwitchPreferenceCompat) findPreference("only_dns_preferences");
        // Only-DNS can be toggled only with DoH on and the app not in proxy run mode; for example,
        // DoH on while in proxy mode leaves it disabled.
        onlyDns.setEnabled(AppPreferences.isDohEnabled() && !AppPreferences.isProxyRunMode());

        var enableDoh = (SwitchPreferenceCompat) findPreference("doh_enabled_preferences");
        enableDoh.setOnPreferenceChangeListener(new SettingsDialogListener(onlyDns));
    }
}
