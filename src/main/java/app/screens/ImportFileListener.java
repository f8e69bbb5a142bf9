/*
 * Handles the confirm button of the import-from-file dialog. It stores the three checkbox choices
 * in the static ManageSettingsFragment.IMPORT_FLAGS array and then asks AppUtils.openFile for a
 * JSON document. The array keeps the choices for whatever code handles the opened file, so it must
 * be filled before openFile is called.
 */
package app.screens;

import android.content.DialogInterface;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.config.AppUtils;

public final class ImportFileListener implements DialogInterface.OnClickListener {
    public final ManageSettingsFragment fragment;
    public final LinearLayoutCompat dialogView;

    public ImportFileListener(ManageSettingsFragment fragment, LinearLayoutCompat dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean isRouting = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_routing)).isChecked();
        boolean isPerApp = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_perapp)).isChecked();
        boolean isProxies = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_upstream_proxies)).isChecked();
        ManageSettingsFragment.LOG.debug("import settings from file, routing? {}, perapp? {}, proxies? {}", isRouting, isPerApp, isProxies);
        boolean[] importFlags = ManageSettingsFragment.IMPORT_FLAGS;
        // Same layout as the export side: index 0 routing, 1 per-app, 2 proxies.
        importFlags[0] = isRouting;
        importFlags[1] = isPerApp;
        importFlags[2] = isProxies;
        AppUtils.openFile(null, fragment, "application/json");
    }
}
