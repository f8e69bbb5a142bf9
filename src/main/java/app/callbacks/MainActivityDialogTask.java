package app.callbacks;

import androidx.appcompat.app.AlertController;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

/**
 * Mode 0 shows the time-syncing dialog, whose only button, OK, does nothing on click. Any other
 * mode shows the restarting-VPN warning.
 */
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
                e7.b_2 builder = new e7.b_2(activity);
                String title = AppUtils.getString(R.string.main_time_syncing_dialog_title);
                // The title and message are written into builder.a before the dialog is built, so
                // both appear when it is shown.
                AlertController.b_2 params = builder.a;
                params.d = title;
                params.f = AppUtils.getString(R.string.main_time_syncing_dialog_message);
                builder.g(
                    AppUtils.getString(R.string.ok),
                    new NoopDialogClickListener()
                );
                builder.a().show();
                break;
            default:
                activity.showMessage(AppUtils.getString(R.string.main_info_restarting_vpn),
                    AppUtils.getString(R.string.main_info_restarting_vpn_toast),
                    MainActivity.MessageLevel.WARNING);
        }
    }
}
