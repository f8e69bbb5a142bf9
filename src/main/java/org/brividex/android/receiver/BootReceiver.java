/*
 * On boot completion, restarts the VPN or proxy service when start-on-boot is enabled and neither
 * service is already running. Proxy mode is started without further checks. VPN mode first asks
 * VpnService.prepare whether consent is already held. If it is not, the user gets an error toast
 * and, when notifications are permitted, a notification that opens MainActivity.
 */
package org.brividex.android.receiver;

import constants.IntentCodes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;

import ui.DialogHelper;

import app.config.AppPreferences;
import app.config.AppUtils;

public class BootReceiver extends BroadcastReceiver {

    public static final Logger logger = LoggerFactory.getLogger(BootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            logger.info("boot completed.");

            // Both services are checked, so a boot broadcast never starts a second service
            // alongside one that is already up.
            if (AppUtils.isServiceRunning(MainService.class) || AppUtils.isServiceRunning(ProxyService.class)) {
                logger.info("before one of services is running, so skip!");
                return;
            }

            // Defaults to false, so nothing starts at boot until this preference has been written
            // as true.
            if (AppPreferences.prefs.getBoolean("start_on_boot_preference", false)) {
                MainApplication.logToggleEvent("boot", true);

                if (AppPreferences.isProxyRunMode()) {
                    // The start is deferred 3000 ms through AppUtils.postDelayed instead of
                    // running inside onReceive; the VPN branch below uses the same delay.
                    AppUtils.postDelayed(AppUtils::startProxyService, 3000);
                } else {
                    // prepare returns null only when this app already holds VPN consent; a
                    // non-null result is the consent screen, which has to be launched from an
                    // activity, hence the notification path below.
                    if (VpnService.prepare(context) == null) {
                        // VPN permission is granted, schedule starting the service
                        AppUtils.postDelayed(AppUtils::startVpnService, 3000);
                    } else {
                        // cannot start the service due to missing VPN permission, notify user
                        DialogHelper.error(context, AppUtils.getString(R.string.start_boot_error_permission), Toast.LENGTH_LONG).show();

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                        // notification channel is required for Android 8+
                        String channel = "";
                        // Channels exist only on API 26+; below that the builder gets the empty
                        // channel id, which older versions do not use.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel("HYPER_VPN_NOTICE", AppUtils.getString(R.string.start_boot_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);

                            // This id must match the channel's id above. On Android 8+ a
                            // notification posted to an unknown channel is not shown.
                            channel = "HYPER_VPN_NOTICE";
                        }

                        // pending intents are immutable where the platform supports it
                        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                        // FLAG_IMMUTABLE exists from API 23; on older versions only
                        // FLAG_UPDATE_CURRENT is passed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
                        }

                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code
                        // and intent and updates its extras instead of creating a second one.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, IntentCodes.REQUEST_MAIN_ACTIVITY, notificationIntent, pendingIntentFlags);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
                        builder.setContentTitle(AppUtils.getString(R.string.start_boot_notification_title));
                        builder.setContentText(AppUtils.getString(R.string.start_boot_notification_message));
                        builder.setSmallIcon(R.drawable.ic_notification);
                        builder.setAutoCancel(true);
                        builder.setContentIntent(contentIntent);
                        Notification notification = builder.build();

                        // Without this grant the notification is built but never posted, leaving
                        // the toast as the only message to the user.
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) ==
                                PackageManager.PERMISSION_GRANTED) {
                            // A fixed notification id means a repeat of this failure replaces the
                            // earlier notice instead of stacking a new one.
                            notificationManager.notify(IntentCodes.NOTIFICATION_BOOT, notification);
                        }
                    }
                }
            }
        }
    }
}
