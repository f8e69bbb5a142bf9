/*
 * Handles a tap on the clear-logs preference by emptying the log files through CoreConfigBuilder,
 * then confirming with a short success toast over the fragment's activity.
 */
package handlers;

import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import org.brividex.android.R;

import app.config.AppUtils;
import app.config.CoreConfigBuilder;
import ui.DialogHelper;

/**
 * "Clear logs" in the development settings: empties every log file and says so.
 */
public final class ClearLogsClickListener implements Preference.OnPreferenceClickListener {
    public final Fragment fragment;

    public ClearLogsClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Runs on the click thread, so the toast appears only after every file has been emptied.
        CoreConfigBuilder.clearLogFiles();
        DialogHelper.success(fragment.requireActivity(), AppUtils.getString(R.string.settings_development_logs_cleared), Toast.LENGTH_SHORT).show();
        // Returning true marks the click as handled, so the preference runs no default action of
        // its own.
        return true;
    }
}
