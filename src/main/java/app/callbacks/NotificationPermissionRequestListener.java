package app.callbacks;

import android.content.DialogInterface;

import app.config.AppPreferences;
import org.brividex.android.activities.MainActivity;

public final class NotificationPermissionRequestListener implements DialogInterface.OnClickListener {
    public final MainActivity.DialogHost dialogActivity;

    public NotificationPermissionRequestListener(MainActivity.DialogHost dialogActivity) {
        this.dialogActivity = dialogActivity;
    }

    /**
     * Requests POST_NOTIFICATIONS, then stores false under the preference key with commit, which
     * writes synchronously before onClick returns.
     */
    @Override public final void onClick(DialogInterface dialog, int which) {
        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
        c0.c_2.e(dialogActivity.this$0, permissions, a3.c_2.g0);
        AppPreferences.edit().putBoolean("notification_permission_preference", false).commit();
    }
}
