/*
 * Preference click listener that opens a DokiActivity screen from the hosting settings fragment's
 * activity and reports the click as handled.
 */
package app.support;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import dev.doubledot.doki.ui.DokiActivity;

import org.brividex.android.fragments.GeneralSettingsFragment;

public final class SettingsClickHandler implements Preference.OnPreferenceClickListener {
	public final Object fragment;

	public SettingsClickHandler(Object fragment) {
		this.fragment = fragment;
	}

	// Opens the Doki screen explaining background-restriction issues, if one is available
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// The stored object must be a GeneralSettingsFragment attached to an activity, or the cast
		// or requireActivity throws.
		Fragment settingsFragment = (GeneralSettingsFragment) fragment;
		Intent intent = DokiActivity.Companion.newIntent(settingsFragment.requireActivity());
		if (intent != null) settingsFragment.requireActivity().startActivity(intent);
		return true;
	}
}
