/*
 * Preference change callback whose behaviour depends on kind. The target object passed at
 * construction must match the kind: a switch for kind 2, a fragment otherwise.
 */
package listeners;

import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.takisoft.preferencex.SwitchPreferenceCompat;

import org.brividex.android.R;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.support2.InputValidator;
import ui.DialogHelper;

/**
 * Two preference callbacks in one class, chosen by kind. Kind 2: the "disable custom routing"
 * switch, target the resolve-domains switch, which stays usable only with DoH on and custom
 * routing on. Kind 3: a listen port field, target the settings fragment; a value that is not a
 * port is refused with an error toast.
 */
public final class TaggedPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public TaggedPreferenceListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (kind == 2) {
            SwitchPreferenceCompat resolveDomainsSwitch = (SwitchPreferenceCompat) target;
            // Uses newValue because the stored value still holds the old one during this callback.
            // With DoH on, true (custom routing disabled) disables the resolve switch and false
            // enables it. With DoH off, the switch is disabled either way.
            resolveDomainsSwitch.setEnabled(AppPreferences.isDohEnabled() && !(Boolean) newValue);
            return true;
        }
        // Every kind other than 2 comes here, so target must be a Fragment and newValue a String.
        Fragment fragment = (Fragment) target;
        if (InputValidator.isValidPort((String) newValue)) {
            return true;
        }
        DialogHelper.error(fragment.requireActivity(), AppUtils.getString(R.string.settings_error_invalid_port), Toast.LENGTH_LONG).show();
        // False rejects the value, so the old port stays stored and shown.
        return false;
    }
}
