/*
 * Logs each change of the start-on-boot switch. When the switch is turned on in VPN mode, it asks
 * Android whether VPN consent is still missing. Proxy mode skips the check because it needs no
 * consent.
 */
package handlers;

import android.net.VpnService;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import org.brividex.android.R;
import org.brividex.android.fragments.AutoStartSettingsFragment;

import app.config.AppPreferences;
import app.config.AppUtils;
import ui.DialogHelper;

/**
 * The start-on-boot switch. The boot receiver can start the VPN only when Android's VPN consent
 * was already given, so turning the switch on in VPN mode without it shows a warning; the value
 * is stored either way.
 */
public final class StartOnBootListener implements Preference.OnPreferenceChangeListener {
    public final Fragment fragment;

    public StartOnBootListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AutoStartSettingsFragment.LOG.info("start on boot changed to {}", newValue);
        // VpnService.prepare returns null once consent exists and a consent Intent otherwise.
        // Switching off, or proxy mode, short-circuits before that call.
        if ((Boolean) newValue && !AppPreferences.isProxyRunMode()
                && VpnService.prepare(fragment.requireActivity()) != null) {
            DialogHelper.warning(fragment.requireActivity(), AppUtils.getString(R.string.settings_warning_start_on_boot_permission), Toast.LENGTH_LONG).show();
        }
        // Always true, so the new value is kept even after the warning.
        return true;
    }
}
