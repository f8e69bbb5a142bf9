/*
 * Builds the manage-settings screen with optional reset, export and import entries, each wired to
 * a handler that receives this fragment. onCreate prepares a non-cancelable loading dialog.
 * onActivityResult hands the result and a build-settings callable to a shared helper. That
 * helper's callback shows and hides the dialog and imports the returned JSON.
 */
package org.brividex.android.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import app.service2.SettingsDialogListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import importing.ImportSettingsClickListener;

import ui.DialogHelper;

import app.config.AppUtils;
import app.config.AppPreferences;

import app.screens.BuildSettingsCallable;
import app.screens.ResetSettingsClickListener;

public class ManageSettingsFragment extends BasePreferenceFragment {
    public static final Logger LOG = LoggerFactory.getLogger(ManageSettingsFragment.class);

    /**
     * Static and shared by every instance; elements 1, 0 and 2 are passed in that order as
     * importJson's second to fourth arguments. The reference is final, but the elements can
     * change.
     */
    public static final boolean[] IMPORT_FLAGS = new boolean[]{false, false, false};
    public ProgressDialog progressDialog;

    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_manage, rootKey);

        Preference reset = findPreference("reset_to_default_preference");
        // Each of the three entries is null-checked, so the XML may leave out any of them.
        if (reset != null) {
            reset.setOnPreferenceClickListener(new ResetSettingsClickListener(this));
        }

        Preference export = findPreference("export_settings_preference");
        if (export != null) {
            export.setOnPreferenceClickListener(new SettingsDialogListener(this));
        }

        Preference importPreference = findPreference("import_settings_preference");
        if (importPreference != null) {
            importPreference.setOnPreferenceClickListener(new ImportSettingsClickListener(this));
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setIndeterminate(true);
        // Not cancelable, so a back press or outside tap cannot close it; within this class, only
        // onFinish dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(AppUtils.getString(R.string.loading));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The raw request and result codes go straight to the helper, which decides which
        // callbacks run.
        AppUtils.handleActivityResult(requireActivity(), requestCode, resultCode, data,
                new BuildSettingsCallable(this), new AppUtils.ActivityResultCallback() {
                    @Override
                    public final void onResult(String result) {
                        // A null result is dropped silently, with no message.
                        if (result != null) {
                            // A return of -1 shows the parse-failure error. Any other value is
                            // shown as a count; for example, 12 produces the success message
                            // formatted with 12.
                            int importedParams = AppPreferences.importJson(result, IMPORT_FLAGS[1],
                                    IMPORT_FLAGS[0], IMPORT_FLAGS[2]);
                            if (importedParams == -1) {
                                DialogHelper.error(requireActivity(),
                                        AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show();
                            } else {
                                DialogHelper.success(requireActivity(),
                                        AppUtils.getFormattedString(
                                                R.string.settings_import_success_formatted, importedParams), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public final void onCancel() {
                    }

                    @Override
                    public final void onStart() {
                        // Shows only when not already visible and while the activity is neither
                        // finishing nor destroyed, so repeated starts never stack dialogs.
                        if (!progressDialog.isShowing() && !requireActivity().isFinishing() &&
                                !requireActivity().isDestroyed()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public final void onFinish() {
                        // Skips the dismiss once the activity is finishing or destroyed, and when
                        // the dialog is not showing.
                        if (progressDialog.isShowing() && !requireActivity().isFinishing() &&
                                !requireActivity().isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }
}
