package app.support;

import ui.Listeners;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import dev.doubledot.doki.ui.DokiActivity;

import org.brividex.android.fragments.GeneralSettingsFragment;

public final class SettingsClickHandler implements Listeners.PreferenceClickListener, Preference.e_2 {
	public final Object fragment;

	public SettingsClickHandler(Object fragment) {
		this.fragment = fragment;
	}

	// Opens the Doki screen explaining background-restriction issues, if one is available
	@Override
	public final void b(Preference preference) {
		// The cast assumes the handler was built with a GeneralSettingsFragment; any other object
		// throws ClassCastException here.
		Fragment f = (GeneralSettingsFragment) fragment;
		Intent intent = DokiActivity.Companion.newIntent(f.V());
		if (intent != null) f.V().startActivity(intent);
	}
}
