/*
 * Builds the auto-start settings screen on the app preference data store. Changes to the
 * start-on-boot switch go to a listener that receives this fragment.
 */
package org.brividex.android.fragments;

import com.takisoft.preferencex.SwitchPreferenceCompat;

import handlers.StartOnBootListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class AutoStartSettingsFragment extends BasePreferenceFragment {

    public static final Logger LOG = LoggerFactory.getLogger(AutoStartSettingsFragment.class);

    @Override
    public final void onCreatePreferences(String rootKey) {
        // The data store is set before inflating so the inflated preferences read and write
        // through it.
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_auto_start, rootKey);

        var startOnBoot = (SwitchPreferenceCompat) findPreference("start_on_boot_preference");
        startOnBoot.setOnPreferenceChangeListener(new StartOnBootListener(this));
    }
}
