/*
 * Turns one push message, passed in as a JSON string under the input key "data", into local
 * actions, and drops it unless its version list contains 4416. Three sections are then handled in
 * order, each gated by its own enabled flag: a notification, remote settings written to app
 * preferences, and remote config loads through ConfigLoader. Notification posting is handed to
 * tasks run on the UI thread; when an image URL is given, the image is first fetched synchronously
 * on the worker thread. The only failure result is for empty or missing input.
 */
package org.brividex.android.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

import constants.IntentCodes;
import org.brividex.android.services.NotificationChannelOptions;
import payload.NotificationContent;
import payload.PushMessage;
import payload.RemoteConfigPayload;
import payload.RemoteSettingsPayload;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import task.ImageNotificationTask;
import task.PlainNotificationTask;

public class FirebaseHandleWorker extends Worker {
    public static final Logger logger = LoggerFactory.getLogger(FirebaseHandleWorker.class);

    public FirebaseHandleWorker(Context context,
                                WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // A missing key gives null, which TextUtils.isEmpty treats the same as an empty string.
        String data = getInputData().getString("data");
        if (TextUtils.isEmpty(data)) {
            return ListenableWorker.Result.failure();
        }
        PushMessage message = MainApplication.jsonMapper.fromJson(data, PushMessage.class);
        // the message lists the version codes it is meant for
        if (!message.getVersions().contains(4416)) {
            // Returning success here consumes the message without retry; for example versions
            // [4410, 4416] continue, while [4410] is only logged.
            logger.debug("this fcm not for this version\nit is for {}",
                    MainApplication.jsonMapper.toJson(message.getVersions()));
            return ListenableWorker.Result.success();
        }
        NotificationContent notificationContent = message.getNotification();
        // The three sections are independent, so a disabled notification still lets settings and
        // config be processed.
        if (notificationContent.isEnabled()) {
            String channelId = "";
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // Channels exist only from API 26; creating an existing id again keeps the channel and
            // only refreshes its name and description.
            if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
                // Create a notification channel for android O+
                NotificationChannel channel = new NotificationChannel("HYPER_VPN_EMERGENCY",
                        AppUtils.getString(R.string.fcm_notification_channel), NotificationManager.IMPORTANCE_HIGH);
                // Options are applied before registering because most channel settings cannot be
                // changed after creation.
                NotificationChannelOptions.apply(channel);
                notificationManager.createNotificationChannel(channel);

                channelId = "HYPER_VPN_EMERGENCY";
            }
            // Below API 26 the builder gets the empty channel id, which those versions ignore.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            notificationBuilder.setAutoCancel(true);
            // first line
            notificationBuilder.setContentTitle(notificationContent.getTitle());
            // second line
            notificationBuilder.setContentText(notificationContent.getText());
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);

            // action link
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse(notificationContent.getLink()));
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (sdkVersion >= android.os.Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists only from API 23; Android 12 and later reject a
                // PendingIntent without a mutability flag.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent linkPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    IntentCodes.FIREBASE_NOTIFICATION,
                    linkIntent,
                    flags);
            notificationBuilder.setContentIntent(linkPendingIntent);

            // with image
            if (!TextUtils.isEmpty(notificationContent.getImageUrl())) {
                try {
                    // Picasso's get() blocks until the image is loaded and must not run on the
                    // main thread; Worker.doWork already runs on a background thread, so it is
                    // safe to call here.
                    Bitmap bitmap = Picasso.get()
                            .load(notificationContent.getImageUrl())
                            .get();
                    AppUtils.runOnUiThread(new ImageNotificationTask(this,
                            notificationBuilder,
                            bitmap,
                            notificationManager));
                } catch (IOException e) {
                    // On a failed fetch no notification is posted for this message, but settings
                    // and config below are still processed.
                    e.printStackTrace();
                }
            } else {
                // without image
                AppUtils.runOnUiThread(new PlainNotificationTask(this,
                        notificationBuilder,
                        notificationContent,
                        notificationManager));
                logger.info("show notification without image");
            }
        }

        RemoteSettingsPayload remoteSettingsPayload = message.getSettings();
        if (remoteSettingsPayload.isEnabled()) {
            // All thirteen values go through one editor and are stored together by apply, so a
            // partial settings update is not left behind.
            AppPreferences.edit()
                    .putBoolean("using_cdn_preference", remoteSettingsPayload.isUsingCdn())
                    .putString("remote_dns_servers_preference", remoteSettingsPayload.getRemoteDnsServers())
                    .putBoolean("doh_enabled_preferences", remoteSettingsPayload.isDohEnabled())
                    .putString("doh_servers_preference", remoteSettingsPayload.getDohServers())
                    .putBoolean("use_multiplexing_preference", remoteSettingsPayload.isUseMultiplexing())
                    .putBoolean("only_multiplexing_preference", remoteSettingsPayload.isOnlyMultiplexing())
                    .putStringSet("prefer_protocols_preference", remoteSettingsPayload.getPreferProtocols())
                    .putBoolean("using_web_socket_preference", remoteSettingsPayload.isUsingWebSocket())
                    .putBoolean("user_upstream_proxy_preference", remoteSettingsPayload.isUserUpstreamProxy())
                    .putBoolean("auto_upstream_proxy_preference", remoteSettingsPayload.isAutoUpstreamProxy())
                    .putStringSet("upstream_proxy_list_preference", remoteSettingsPayload.getUpstreamProxyList())
                    .putString("auto_upstream_proxy_mode_preference", remoteSettingsPayload.getAutoUpstreamProxyMode())
                    .putString("auto_protocol_mode_preference", remoteSettingsPayload.getAutoProtocolMode())
                    .apply();
            logger.info("remote settings applied");
        }

        RemoteConfigPayload remoteConfigPayload = message.getConfig();
        if (remoteConfigPayload.isEnabled()) {
            if (remoteConfigPayload.isLoadAppConfig()) {
                // The same URL serves both the app config and the server lists.
                ConfigLoader.updateConfig(remoteConfigPayload.getUrl(), null);
            }
            if (remoteConfigPayload.isLoadServersList()) {
                // Loading server lists updates both the regular and the VIP list from that URL.
                ConfigLoader.updateServers(remoteConfigPayload.getUrl(), null);
                ConfigLoader.updateVipServers(remoteConfigPayload.getUrl(), null);
            }

            logger.debug("load remote config; url: {}, app config? {}, servers list? {}",
                    remoteConfigPayload.getUrl(),
                    remoteConfigPayload.isLoadAppConfig(),
                    remoteConfigPayload.isLoadServersList());
        }

        // Success is reported even when the image fetch failed, so the message is not retried.
        return ListenableWorker.Result.success();
    }
}
