/*
 * Handles the confirm button of the export-to-file dialog. It stores the three checkbox choices in
 * the static ManageSettingsFragment.IMPORT_FLAGS array and then calls AppUtils.exportToFile with
 * the file name "brividex_settings.json" and the JSON MIME type. The array carries the choices
 * over to BuildSettingsCallable, which reads them when building the file contents.
 */
package app.screens;

import android.content.DialogInterface;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.config.AppUtils;

public final class ExportFileListener implements DialogInterface.OnClickListener {
    public final ManageSettingsFragment fragment;
    public final LinearLayoutCompat dialogView;

    public ExportFileListener(ManageSettingsFragment fragment, LinearLayoutCompat dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean isRouting = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_routing)).isChecked();
        boolean isPerApp = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_perapp)).isChecked();
        boolean isProxies = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_upstream_proxies)).isChecked();
        boolean[] importFlags = ManageSettingsFragment.IMPORT_FLAGS;
        // The layout is index 0 routing, 1 per-app and 2 proxies, the same layout that
        // ImportFileListener and BuildSettingsCallable use.
        importFlags[0] = isRouting;
        importFlags[1] = isPerApp;
        importFlags[2] = isProxies;
        ManageSettingsFragment.LOG.debug("export to file, routing? {}, perapp? {}, proxies? {}", isRouting, isPerApp, isProxies);
        // The flags are stored before this call. Because the array is static, a later export or
        // import dialog overwrites these choices.
        AppUtils.exportToFile(null, fragment, "brividex_settings.json", "application/json");
    }
}
