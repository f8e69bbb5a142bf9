/*
 * Opens the reset confirmation dialog when the reset preference is tapped. It inflates the reset
 * dialog layout, sets its description and title, and wires OK to ResetConfirmListener and Cancel
 * to NoOpClickListener. ResetConfirmListener receives the same inflated view so that it can read
 * the checkboxes the user toggled.
 */
package app.screens;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.Preference;

import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.config.AppUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ResetSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final ManageSettingsFragment fragment;

    public ResetSettingsClickListener(ManageSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // There is no parent here because the builder's setView attaches the layout to the dialog.
        LinearLayoutCompat dialogView = (LinearLayoutCompat) fragment.getLayoutInflater().inflate(R.layout.layout_settings_reset_dialog, null);
        MaterialTextView descView = dialogView.findViewById(R.id.settings_reset_description);
        descView.setText(AppUtils.getString(R.string.settings_reset_dialog_message));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireActivity());
        builder.setTitle(AppUtils.getString(R.string.settings_reset_dialog_title));
        builder.setView(dialogView);
        // The same dialogView instance is passed, so the listener sees the dialog's checkbox
        // state.
        builder.setPositiveButton(AppUtils.getString(R.string.ok), new ResetConfirmListener(fragment, dialogView));
        builder.setNegativeButton(AppUtils.getString(R.string.cancel), new NoOpClickListener());
        builder.create().show();
        // Returning true marks the click as handled.
        return true;
    }
}
