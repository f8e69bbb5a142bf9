/*
 * Serves two settings-screen callbacks through one object whose target is fixed at construction. A
 * change on a switch sets whether the target switch is enabled. A click opens an export dialog
 * built from an inflated layout, offering clipboard, file and cancel buttons.
 */
package app.service2;

import android.view.LayoutInflater;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.Preference;

import com.google.android.material.textview.MaterialTextView;
import com.takisoft.preferencex.SwitchPreferenceCompat;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.callbacks.EmptyDialogClickListener;
import app.config.AppPreferences;
import app.config.AppUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.screens.ExportClipboardListener;
import app.screens.ExportFileListener;

/**
 * One listener for several callbacks. target must be a SwitchPreferenceCompat for
 * onPreferenceChange, or a ManageSettingsFragment for onPreferenceClick. Otherwise the cast throws.
 */
public final class SettingsDialogListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is unboxed as a Boolean, so a null value throws NullPointerException.
        SwitchPreferenceCompat dohOnlySwitch = (SwitchPreferenceCompat) target;
        // Stays disabled in proxy run mode, whatever value was chosen (as when the screen is
        // created). Returning true accepts the change.
        dohOnlySwitch.setEnabled((Boolean) newValue && !AppPreferences.isProxyRunMode());
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The clicked preference is ignored; everything comes from the target fragment.
        ManageSettingsFragment fragment = (ManageSettingsFragment) target;
        LayoutInflater inflater = fragment.getLayoutInflater();
        // Inflated with no parent, so the view gets its layout parameters only when the dialog
        // takes it through setView.
        LinearLayoutCompat containerLayout = (LinearLayoutCompat) inflater.inflate(R.layout.layout_settings_reset_dialog, null, false);
        // The reset dialog's layout is reused, with its description replaced by the export
        // message.
        MaterialTextView changeText = containerLayout.findViewById(R.id.settings_reset_description);
        changeText.setText(AppUtils.getString(R.string.settings_export_dialog_message));

        String title = AppUtils.getString(R.string.settings_export_dialog_title);
        String copyText = AppUtils.getString(R.string.export_clipboard);
        String exportText = AppUtils.getString(R.string.export_file);
        String neutral = AppUtils.getString(R.string.cancel);

        // Both export listeners receive the same inflated container that the dialog shows.
        ExportClipboardListener copyListener = new ExportClipboardListener(fragment, containerLayout);
        ExportFileListener exportListener = new ExportFileListener(fragment, containerLayout);
        // Cancel needs no action of its own, since an alert dialog dismisses itself after any
        // button press.
        EmptyDialogClickListener emptyListener = new EmptyDialogClickListener(1);

        // requireActivity throws IllegalStateException if the fragment is not attached at click
        // time.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireActivity());
        builder.setTitle(title);
        builder.setView(containerLayout);
        builder.setPositiveButton(copyText, copyListener);
        builder.setNegativeButton(exportText, exportListener);
        builder.setNeutralButton(neutral, emptyListener);
        builder.create().show();
        return true;
    }

    /**
     * Cast to a different type by each callback, so only the callback matching its type can run
     * without throwing.
     */
    public final Object target;

    public SettingsDialogListener(Object target) {
        this.target = target;
    }
}
