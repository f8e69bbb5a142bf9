package org.brividex.android.worker;

import android.app.NotificationChannel;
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

import c0.v0_2;
import c0.w_2;
import c0.y0_2;

import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

import constants.IntentCodes;
import notifications.NotificationChannelHelper;
import payload.NotificationContent;
import payload.PushMessage;
import payload.RemoteConfigPayload;
import payload.RemoteSettingsPayload;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import task.ImageNotificationTask;
import task.PlainNotificationTask;

/**
 * Worker that handles one push message in three independent parts: an optional notification,
 * remote settings written to preferences, and remote config loads.
 */
public class FirebaseHandleWorker extends Worker {
    public static final Logger logger = LoggerFactory.getLogger(FirebaseHandleWorker.class);

    public FirebaseHandleWorker(Context context,
                                WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        String data = getInputData().getString("data");
        // A missing or empty payload is the only case reported as Failure.
        if (TextUtils.isEmpty(data)) {
            return new ListenableWorker.Result.Failure();
        }
        PushMessage message = MainApplication.jsonMapper.fromJson(PushMessage.class, data);
        // the message lists the version codes it is meant for
        if (!message.getVersions().contains(4416)) {
            logger.b(MainApplication.jsonMapper.toJson(message.getVersions()),
                    "this fcm not for this version\nit is for {}");
            // Returning Success rather than Failure means a message meant for other versions is
            // dropped without a retry.
            return new ListenableWorker.Result.Success();
        }
        NotificationContent notificationContent = message.getNotification();
        if (notificationContent.isEnabled()) {
            // Notification channels exist only from Android O, so below that the empty id is kept.
            String channelId = "";
            v0_2 v = new v0_2(getApplicationContext());

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
                // Create a notification channel for android O+
                y0_2.d();
                NotificationChannel channel = y0_2.b(AppUtils.getString(R.string.fcm_notification_channel));
                NotificationChannelHelper.configure(channel);
                v.b(channel);

                channelId = "HYPER_VPN_EMERGENCY";
            }
            w_2 notificationBuilder = new w_2(getApplicationContext(), channelId);
            notificationBuilder.e(16, true);
            // first line
            notificationBuilder.c(notificationContent.getTitle());
            // second line
            notificationBuilder.d(notificationContent.getText());
            notificationBuilder.j = 1;
            notificationBuilder.t.icon = R.drawable.ic_notification;

            // action link
            Intent outputIntent = new Intent(Intent.ACTION_VIEW);
            outputIntent.setData(Uri.parse(notificationContent.getLink()));
            outputIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_IMMUTABLE exists only from API 23, and from Android 12 every PendingIntent must
            // state its mutability. With the fixed request code, a later message with the same
            // link replaces the earlier intent. A different link still gives a separate
            // PendingIntent, because the data Uri takes part in intent matching.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent outputPending = PendingIntent.getActivity(getApplicationContext(),
                    IntentCodes.FIREBASE_NOTIFICATION,
                    outputIntent,
                    flag);
            notificationBuilder.g = outputPending;

            // with image
            if (!TextUtils.isEmpty(notificationContent.getImageUrl())) {
                try {
                    // Picasso's get() loads synchronously, so it must stay on this background
                    // worker thread. Only the notify step is posted to the UI thread.
                    Bitmap bitmap = Picasso.get()
                            .load(notificationContent.getImageUrl())
                            .get();
                    AppUtils.runOnUiThread(new ImageNotificationTask(this,
                            notificationBuilder,
                            bitmap,
                            v));
                } catch (IOException e) {
                    // If the image fails to load, no notification is shown at all, and the work
                    // still reports Success.
                    e.printStackTrace();
                }
            } else {
                // without image
                AppUtils.runOnUiThread(new PlainNotificationTask(this,
                        notificationBuilder,
                        notificationContent,
                        v));
                logger.l("show notification without image");
            }
        }

        RemoteSettingsPayload remoteSettingsPayload = message.getSettings();
        if (remoteSettingsPayload.isEnabled()) {
            // apply() writes to disk asynchronously. Each set value replaces the whole stored set
            // rather than merging with it.
            AppPreferences.getEditor()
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
            logger.l("remote settings applied");
        }

        RemoteConfigPayload remoteConfigPayload = message.getConfig();
        if (remoteConfigPayload.isEnabled()) {
            if (remoteConfigPayload.isLoadAppConfig()) {
                // The same URL serves both the app config and the server list loads.
                ConfigLoader.loadAppConfig(remoteConfigPayload.getUrl(), null);
            }
            if (remoteConfigPayload.isLoadServersList()) {
                ConfigLoader.loadServerList(remoteConfigPayload.getUrl(), null);
                ConfigLoader.loadServerListDetails(remoteConfigPayload.getUrl(), null);
            }

            logger.t("load remote config; url: {}, app config? {}, servers list? {}",
                    remoteConfigPayload.getUrl(),
                    remoteConfigPayload.isLoadAppConfig(),
                    remoteConfigPayload.isLoadServersList());
        }

        // Success is returned whatever each part did, so WorkManager never reruns a processed
        // message.
        return new ListenableWorker.Result.Success();
    }
}
