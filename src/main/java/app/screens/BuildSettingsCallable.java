/*
 * Builds the settings JSON from the section choices that ExportFileListener stores in
 * ManageSettingsFragment.IMPORT_FLAGS, so those flags must be set before call() runs.
 */
package app.screens;

import android.widget.Toast;

import java.util.concurrent.Callable;

import org.brividex.android.fragments.ManageSettingsFragment;

import app.config.AppPreferences;
import app.config.AppUtils;
import org.brividex.android.R;
import ui.DialogHelper;

public final class BuildSettingsCallable implements Callable {
    public final ManageSettingsFragment fragment;

    public BuildSettingsCallable(ManageSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call() {
        boolean[] importFlags = ManageSettingsFragment.IMPORT_FLAGS;
        // The array is ordered routing, per-app, proxies, but exportJson takes per-app, routing,
        // proxies, which is why the indices are 1, 0, 2.
        String json = AppPreferences.exportJson(importFlags[1], importFlags[0], importFlags[2]);
        if (json == null) {
            // The error dialog is posted to the UI thread, and null is still returned to the
            // caller.
            AppUtils.runOnUiThread(() -> DialogHelper.error(fragment.requireActivity(), AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show());
        }
        return json;
    }
}
