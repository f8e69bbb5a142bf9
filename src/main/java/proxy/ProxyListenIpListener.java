/*
 * Checks a typed listen address before the preference stores it. The preference framework calls
 * onPreferenceChange first, and only a true result lets the new value be saved.
 */
package proxy;

import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import org.brividex.android.R;

import app.config.AppUtils;
import app.support2.InputValidator;
import ui.DialogHelper;

/**
 * A listen address field (proxy inbounds, local DoH): only a literal IPv4 or IPv6 address is
 * stored; anything else is refused with an error toast.
 */
public final class ProxyListenIpListener implements Preference.OnPreferenceChangeListener {
    public final Fragment fragment;

    public ProxyListenIpListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (InputValidator.isValidAddress((String) newValue)) {
            return true;
        }
        // requireActivity throws IllegalStateException when the fragment is not attached.
        // Returning false afterwards keeps the previously stored address.
        DialogHelper.error(fragment.requireActivity(), AppUtils.getString(R.string.settings_error_invalid_address), Toast.LENGTH_LONG).show();
        return false;
    }
}
