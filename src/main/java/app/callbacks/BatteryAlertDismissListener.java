/*
 * On any dialog button, stores true under the never-show battery alert key, committing
 * synchronously.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.config.AppPreferences;

public final class BatteryAlertDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        AppPreferences.edit().putBoolean("never_show_battery_alert_preference", true).commit();
    }
}
