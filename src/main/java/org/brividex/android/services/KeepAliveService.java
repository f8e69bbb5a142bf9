/*
 * Runs as a foreground service with a persistent notification whose action starts the proxy or VPN
 * service, chosen by the run mode read in onCreate. If it is destroyed without a stop request, it
 * sets an exact alarm five seconds ahead, which AlarmReceiver turns into a KeepAliveTask. A
 * non-exported receiver on Messages.ACTION_TO_SERVICE breaks that loop: ACTION_STOP clears
 * restartAlarmOnDestroy before stopSelf, so onDestroy skips the alarm. onCreate builds the
 * notification that onStartCommand later passes to startForeground.
 */
package org.brividex.android.services;

import constants.IntentCodes;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.receiver.AlarmReceiver;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.service.Messages;

/**
 * It's just a service to trigger automatic restart.
 */
public class KeepAliveService extends Service {

    public static final Logger logger = LoggerFactory.getLogger(KeepAliveService.class);
    /**
     * Built once in onCreate and reused by every onStartCommand; it is null until onCreate has
     * run.
     */
    public NotificationCompat.Builder notificationBuilder;
    public BroadcastReceiver serviceReceiver;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Starts true, so any destruction other than one triggered by ACTION_STOP sets the restart
     * alarm again.
     */
    public boolean restartAlarmOnDestroy = true;
    /**
     * Incremented only from the Timer's background thread.
     */
    public int tickCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0.
                int action = intent.getIntExtra("_action", 0);
                String data = intent.getStringExtra("_data");
                logger.debug("received action: {}, data: {}", action, data);

                if (action == IntentCodes.ACTION_STATUS || action == IntentCodes.ACTION_UPDATE) {
                    // nothing for now
                } else if (action == IntentCodes.ACTION_STOP) {
                    // Must be cleared before stopSelf, because onDestroy reads it to decide
                    // whether to schedule the restart alarm.
                    restartAlarmOnDestroy = false;
                    stopSelf();
                }
            }
        };

        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, serviceReceiver, new IntentFilter(Messages.ACTION_TO_SERVICE),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // notification channel is required for Android 8+
        String channel = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("HYPER_VPN_KEEP",
                    AppUtils.getString(R.string.keep_alive_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannelOptions.apply(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel);
            channel = "HYPER_VPN_KEEP";
        }

        // build the foreground notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
        builder.setAutoCancel(false);
        builder.setContentText(AppUtils.getString(R.string.keep_alive_notification_message));
        // The formatted title gets an empty argument and is trimmed, which removes whitespace left
        // where the argument would have appeared.
        builder.setContentTitle(
                AppUtils.getFormattedString(R.string.keep_alive_notification_title_formatted, "").trim());
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setOnlyAlertOnce(true);
        builder.setShowWhen(false);
        builder.setSound(null);
        builder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder = builder;

        // pending intents are immutable where the platform supports it
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // open main activity on notification tap
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(this, IntentCodes.REQUEST_MAIN_ACTIVITY, notificationIntent, pendingIntentFlags);
        // The same immutable flags are reused here and for the start action below, so neither
        // PendingIntent can be altered by whoever fires it.
        notificationBuilder.setContentIntent(notificationPendingIntent);

        // this intent is for the start action in the notification
        Class serviceClass = AppPreferences.isProxyRunMode() ? ProxyService.class : MainService.class;

        // foreground service pending intent on Android 8+
        PendingIntent pendingIntent;
        // On Android 8+ the start action is a foreground-service PendingIntent. Older versions use
        // a plain service PendingIntent; both use the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(this, IntentCodes.REQUEST_START_SERVICE, new Intent(this, serviceClass), pendingIntentFlags);
        } else {
            Intent serviceIntent = new Intent(this, serviceClass);
            pendingIntent = PendingIntent.getService(this, IntentCodes.REQUEST_START_SERVICE, serviceIntent, pendingIntentFlags);
        }
        notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_baseline_vpn_key_24,
                AppUtils.getString(R.string.start), pendingIntent));

        // Created and scheduled once here, so a later start of the running service does not
        // schedule it again. The task just counts ticks for logging.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                logger.debug("timer task called {}", tickCount);
            }
        };
        // The first tick comes after 500 ms, then one every 1000 ms on the Timer's own thread
        // until onDestroy cancels it.
        timer.schedule(timerTask, 500, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("on destroy called");

        // Passing true also removes the foreground notification.
        stopForeground(true);

        if (timer != null) {
            timer.cancel();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets the rest of teardown, including the alarm, still run.
        try {
            unregisterReceiver(serviceReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("failed to unregister receiver", e);
        }

        if (restartAlarmOnDestroy) {
            AlarmManager alarmManager = (AlarmManager) MainApplication.appContext.getSystemService(ALARM_SERVICE);

            Intent keepAliveIntent = new Intent(MainApplication.appContext, AlarmReceiver.class);
            keepAliveIntent.setAction("org.brividex.android.keep_alive");

            int pendingIntentFlags = 0;
            // From Android 12, a PendingIntent must state its mutability, so FLAG_MUTABLE is set
            // there; older versions pass 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent keepAlivePendingIntent =
                    PendingIntent.getBroadcast(MainApplication.appContext, IntentCodes.REQUEST_KEEP_ALIVE_ALARM, keepAliveIntent, pendingIntentFlags);
            // Fires 5 s after destruction.
            long triggerTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);

            // RTC_WAKEUP uses wall-clock time and wakes the device; setExact asks for delivery at
            // that moment rather than in a batched window.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, keepAlivePendingIntent);

            logger.info("keep broadcast set");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Depends on onCreate having set notificationBuilder; every start command rebuilds the
        // notification from that same builder.
        Notification notification = notificationBuilder.build();
        startForeground(IntentCodes.NOTIFICATION_KEEP_ALIVE, notification);

        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }
}
