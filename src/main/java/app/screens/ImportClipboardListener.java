/*
 * Handles the confirm button of the import-from-clipboard dialog. It reads the routing, per-app
 * and proxies checkboxes, takes the clipboard text, and passes both to AppPreferences.importJson.
 * A result of -1 shows a parse error; any other result is formatted into the success message.
 */
package app.screens;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.config.AppPreferences;
import app.config.AppUtils;
import ui.DialogHelper;

public final class ImportClipboardListener implements DialogInterface.OnClickListener {
    public final ManageSettingsFragment fragment;
    public final LinearLayoutCompat dialogView;

    public ImportClipboardListener(ManageSettingsFragment fragment, LinearLayoutCompat dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean isRouting = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_routing)).isChecked();
        boolean isPerApp = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_perapp)).isChecked();
        boolean isProxies = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_upstream_proxies)).isChecked();
        ManageSettingsFragment.LOG.debug("import settings from clipboard, routing? {}, perapp? {}, proxies? {}", isRouting, isPerApp, isProxies);
        String text = AppUtils.readClipboard(fragment.requireActivity());
        // When the clipboard gives null, nothing is imported and no message is shown.
        if (text != null) {
            // importJson takes per-app, routing and proxies in that order, not the order in which
            // the boxes are read.
            int res = AppPreferences.importJson(text, isPerApp, isRouting, isProxies);
            // -1 is the failure signal; any other value is inserted as-is into the success string.
            if (res == -1) {
                DialogHelper.error(fragment.requireActivity(), AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show();
            } else {
                DialogHelper.success(fragment.requireActivity(), AppUtils.getFormattedString(R.string.settings_import_success_formatted, res), Toast.LENGTH_LONG).show();
            }
        }
    }
}
