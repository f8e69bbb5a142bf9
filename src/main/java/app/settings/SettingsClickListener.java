/*
 * Serves a settings preference click and a toolbar menu click from one object. The preference
 * click opens the battery optimization screen or shows an info or warning dialog. The menu click
 * passes the item id to the activity.
 */
package app.settings;

import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.callbacks.AbstractBaseActivity;
import ui.DialogHelper;
import app.config.AppUtils;

import org.brividex.android.R;
import org.brividex.android.fragments.GeneralSettingsFragment;

/**
 * One class serves two callbacks. target must be a GeneralSettingsFragment when used for the
 * preference click and an AbstractBaseActivity when used for the toolbar menu, otherwise the cast
 * fails.
 */
public final class SettingsClickListener implements Toolbar.OnMenuItemClickListener, Preference.OnPreferenceClickListener {
    public final Object target;

    public SettingsClickListener(Object target) {
        this.target = target;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        // The fragment is used only for requireActivity, which throws if it is not attached to an
        // activity.
        Fragment generalSettingsFragment = (GeneralSettingsFragment) this.target;
        GeneralSettingsFragment.LOG.info("user wants to change android battery optimizations");
        // Marshmallow is API 23, so on older devices only the warning below is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = AppUtils.createBatteryOptimizationIntent();
            // A null intent from AppUtils is not launched; an info dialog is shown in its place.
            if (intent != null) {
                generalSettingsFragment.requireActivity().startActivity(intent);
            } else {
                DialogHelper.info(generalSettingsFragment.requireActivity(), AppUtils.getString(R.string.settings_info_android_marshmallow_before)).show();
            }
        } else {
            DialogHelper.warning(generalSettingsFragment.requireActivity(), AppUtils.getString(R.string.settings_warning_not_marshmallow), Toast.LENGTH_LONG).show();
        }
        // The return is true on every branch, so the click always counts as handled.
        return true;
    }

    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        AbstractBaseActivity activity = (AbstractBaseActivity) this.target;
        // The handled flag is whatever handleMenuAction returns for this item id.
        return activity.handleMenuAction(menuItem.getItemId());
    }
}
