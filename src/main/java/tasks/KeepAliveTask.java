/*
 * Starts the keep-alive service again when the preference allows it and no service of the app is
 * alive.
 */
package tasks;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import org.brividex.android.MainApplication;
import org.brividex.android.services.KeepAliveService;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;

import app.config.AppPreferences;
import app.config.AppUtils;

/**
 * Run by the keep-alive alarm: starts KeepAliveService again while keep alive is enabled and none
 * of the services runs.
 */
public final class KeepAliveTask implements Runnable {

    @Override
    public final void run() {
        // The preference defaults to false, so this does nothing until the switch has been turned
        // on.
        if (!AppPreferences.prefs.getBoolean("keep_alive_service_enabled_preference", false)) {
            return;
        }
        // If any one of the three services is running, it returns without starting a second
        // foreground service.
        if (AppUtils.isServiceRunning(MainService.class) || AppUtils.isServiceRunning(ProxyService.class)
                || AppUtils.isServiceRunning(KeepAliveService.class)) {
            return;
        }
        Context context = MainApplication.appContext;
        // startForegroundService is used because the task can run while the app is in the
        // background.
        ContextCompat.startForegroundService(context, new Intent(context, KeepAliveService.class));
    }
}
