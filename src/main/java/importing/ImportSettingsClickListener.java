/*
 * Builds the import dialog on the reset dialog's layout, swapping in the import text, and hands
 * that same inflated view to both import listeners. They read the group checkboxes from it when
 * their button is tapped, so the choice is taken at click time, not when the dialog opens.
 */
package importing;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.Preference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.callbacks.EmptyDialogClickListener;
import app.config.AppUtils;
import app.screens.ImportClipboardListener;
import app.screens.ImportFileListener;

/**
 * Opens the import dialog, built like the export one: the group checkboxes, then paste from the
 * clipboard (positive), open a file (negative) or cancel (neutral).
 */
public final class ImportSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final ManageSettingsFragment fragment;

    public ImportSettingsClickListener(ManageSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Inflated with no parent and attachToRoot false because the dialog attaches the view
        // itself. A fresh view is made on every tap.
        LinearLayoutCompat dialogView = (LinearLayoutCompat) fragment.getLayoutInflater().inflate(R.layout.layout_settings_reset_dialog, null, false);
        MaterialTextView description = dialogView.findViewById(R.id.settings_reset_description);
        description.setText(AppUtils.getString(R.string.settings_import_dialog_message));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireActivity());
        builder.setTitle(AppUtils.getString(R.string.settings_import_dialog_title));
        builder.setView(dialogView);
        builder.setPositiveButton(AppUtils.getString(R.string.import_clipboard), new ImportClipboardListener(fragment, dialogView));
        builder.setNegativeButton(AppUtils.getString(R.string.import_file), new ImportFileListener(fragment, dialogView));
        // Cancel goes through EmptyDialogClickListener, so neither import listener runs.
        builder.setNeutralButton(AppUtils.getString(R.string.cancel), new EmptyDialogClickListener(1));
        builder.create().show();
        // True marks the click as handled, so the preference does nothing further.
        return true;
    }
}
