package app.service2;

import android.view.LayoutInflater;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.Preference;

import com.google.android.material.textview.MaterialTextView;
import com.takisoft.preferencex.SwitchPreferenceCompat;

import java.io.Serializable;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.callbacks.EmptyDialogClickListener;
import app.common.Callback;
import app.config.AppPreferences;
import app.config.AppUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.screens.ExportClipboardListener;
import app.screens.ExportFileListener;
import app.tasks.PendingTask;
import app.tasks.TaskCompleteListener;

/**
 * One listener for several callbacks. target must be a BindConnection.Request for onComplete, a
 * SwitchPreferenceCompat for g, or a ManageSettingsFragment for b. Otherwise the cast throws.
 */
public final class SettingsDialogListener implements TaskCompleteListener, Preference.e_2, Callback, Preference.d_2 {

    // TaskCompleteListener
    @Override
    public void onComplete(PendingTask task) {
        BindConnection.Request tmp = (BindConnection.Request) target;
        // Completes the bound call once its intent task has finished.
        tmp.completion.trySetResult(null);
    }

    @Override
    public boolean g(Serializable newValue) {
        SwitchPreferenceCompat tmp = (SwitchPreferenceCompat) target;
        // Stays off whenever AppPreferences.isRestricted() is true, whatever value was chosen.
        // Returning true accepts the change.
        tmp.F((Boolean) newValue && !AppPreferences.isRestricted());
        return true;
    }

    @Override
    public void b(Preference preference) {
        ManageSettingsFragment tmp = (ManageSettingsFragment) target;
        LayoutInflater cached = tmp.e0_3;
        // The cached inflater is reused when present.
        LayoutInflater inflater = cached == null ? tmp.U(null) : cached;
        LinearLayoutCompat containerLayout = (LinearLayoutCompat) inflater.inflate(R.layout.layout_settings_reset_dialog, null, false);
        MaterialTextView changeText = containerLayout.findViewById(R.id.settings_reset_description);
        changeText.setText(AppUtils.getString(R.string.settings_export_dialog_message));

        String title = AppUtils.getString(R.string.settings_export_dialog_title);
        String copyText = AppUtils.getString(R.string.export_clipboard);
        String exportText = AppUtils.getString(R.string.export_file);
        String neutral = AppUtils.getString(R.string.cancel);

        ExportClipboardListener copyListener = new ExportClipboardListener(tmp, containerLayout);
        ExportFileListener exportListener = new ExportFileListener(tmp, containerLayout);
        EmptyDialogClickListener emptyListener = new EmptyDialogClickListener(1);

        DialogBuilder builder = new DialogBuilder(tmp.V());
        AlertController.b_2 params = builder.params;
        params.d = title;
        params.r = containerLayout;
        // Positive copies the settings to the clipboard, negative exports them to a file, and
        // neutral cancels.
        builder.setPositiveButton(copyText, copyListener);
        builder.setNegativeButton(exportText, exportListener);
        params.k = neutral;
        params.l = emptyListener;
        builder.create().show();
    }

    public final Object target;

    public SettingsDialogListener(Object target) {
        this.target = target;
    }
}
