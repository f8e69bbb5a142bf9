/*
 * Shows something on the main screen, picked by mode. Mode 0 builds and shows a dialog with the
 * time-syncing title and message and one OK button. Every other mode posts the restarting-VPN
 * status and toast at warning level.
 */
package app.callbacks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

public final class MainActivityDialogTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityDialogTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                String title = AppUtils.getString(R.string.main_time_syncing_dialog_title);
                // The title and message are set before the dialog is built, so both appear when it
                // is shown.
                builder.setTitle(title);
                builder.setMessage(AppUtils.getString(R.string.main_time_syncing_dialog_message));
                builder.setPositiveButton(
                    AppUtils.getString(R.string.ok),
                    new NoopDialogClickListener()
                );
                // create applies the settings made above, so any further builder calls would have
                // to come before this line.
                builder.create().show();
                break;
            default:
                // Status text, toast text and level are passed together, so the label and the
                // toast report the same event.
                activity.updateStatus(AppUtils.getString(R.string.main_info_restarting_vpn),
                    AppUtils.getString(R.string.main_info_restarting_vpn_toast),
                    MainActivity.MessageLevel.WARNING);
        }
    }
}
