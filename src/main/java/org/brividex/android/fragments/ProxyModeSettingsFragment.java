/*
 * Builds the proxy-mode settings screen over the app preference data store. It attaches change
 * listeners to the listen IP and to the HTTP and SOCKS5 port fields.
 */
package org.brividex.android.fragments;

import com.takisoft.preferencex.EditTextPreference;

import listeners.TaggedPreferenceListener;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import proxy.ProxyListenIpListener;

import app.config.AppPreferences;

public class ProxyModeSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_proxy_mode, rootKey);

        var proxyListenIp = (EditTextPreference) findPreference("proxy_listen_ip_preference");
        // The same listen-IP listener class handles the DoH listen IP on the DNS screen.
        proxyListenIp.setOnPreferenceChangeListener(new ProxyListenIpListener(this));

        var httpListenPort = (EditTextPreference) findPreference("http_proxy_port_preference");
        // Each port field gets its own listener instance, created here.
        httpListenPort.setOnPreferenceChangeListener(new TaggedPreferenceListener(3, this));

        var socks5ListenPort = (EditTextPreference) findPreference("socks5_proxy_port_preference");
        // Both ports use the tagged listener with tag 3 (the port check) and this fragment.
        socks5ListenPort.setOnPreferenceChangeListener(new TaggedPreferenceListener(3, this));
    }
}
