/*
 * On a dialog click, asks the system for the post-notifications permission with the request code
 * the main screen uses for its result, and stores false under notification_permission_preference.
 */
package app.callbacks;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.config.AppPreferences;
import constants.IntentCodes;
import org.brividex.android.activities.MainActivity;

public final class NotificationPermissionRequestListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NotificationPermissionRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        ActivityCompat.requestPermissions(activity, permissions, IntentCodes.REQUEST_NOTIFICATION_PERMISSION);
        // commit writes synchronously, so the stored false is in place before onClick returns.
        AppPreferences.edit().putBoolean("notification_permission_preference", false).commit();
    }
}
