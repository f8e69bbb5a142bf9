/*
 * Handles the confirm button of the export-to-clipboard dialog. It reads the routing, per-app and
 * proxies checkboxes, builds JSON for those sections with AppPreferences.exportJson, and copies it
 * to the clipboard under a fixed label. Unlike the file export, it does everything at once and
 * does not touch IMPORT_FLAGS.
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

public final class ExportClipboardListener implements DialogInterface.OnClickListener {
    public final ManageSettingsFragment fragment;
    public final LinearLayoutCompat dialogView;

    public ExportClipboardListener(ManageSettingsFragment fragment, LinearLayoutCompat dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The same checkbox ids are used by the reset, import and export dialogs.
        boolean isRouting = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_routing)).isChecked();
        boolean isPerApp = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_perapp)).isChecked();
        boolean isProxies = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_upstream_proxies)).isChecked();
        ManageSettingsFragment.LOG.debug("export to clipboard, routing? {}, perapp? {}, proxies? {}", isRouting, isPerApp, isProxies);
        // exportJson takes per-app first, then routing, then proxies.
        String json = AppPreferences.exportJson(isPerApp, isRouting, isProxies);
        // A null result means the JSON could not be built, so nothing is copied and an error is
        // shown instead.
        if (json != null) {
            AppUtils.copyToClipboard(fragment.requireActivity(), AppUtils.getString(R.string.settings_clipboard_label), json);
        } else {
            DialogHelper.error(fragment.requireActivity(), AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show();
        }
    }
}
