/*
 * Runs a local HTTP and SOCKS5 proxy as a foreground service, optionally with a DNS-over-HTTPS
 * server on its own thread. onCreate registers a broadcast receiver for stop and status-query
 * requests and prepares the notification. onStartCommand reads the ports, fills in and posts that
 * notification, and then either starts the proxy or hands off to a reconnect task. Status goes
 * back to the activity through sendStatus, which on fatal outcomes also kills the process. The
 * user-stop flag decides in onDestroy whether an always-on alarm should restart the service.
 */
package org.brividex.android.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import constants.IntentCodes;

import leaf.Config;

import dns.DohServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jobs.ReconnectRunnable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.message.ProxyStatusMessage;

import app.model.ServerModel;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.exception.CreationSessionException;
import org.brividex.android.exception.NoProtocolException;
import org.brividex.android.exception.NoProxyAddedForAutoSelection;
import org.brividex.android.exception.NoProxySelectedException;
import org.brividex.android.others.MainNative;
import org.brividex.android.receiver.AlarmReceiver;

import app.callbacks.RuleImportTask;

import app.tasks.ServiceTask;
import app.service.Messages;
import app.ui.sidesheet.SideSheetTask;

import app.support2.TrafficCounter;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.CoreConfigBuilder;
import app.config.DohConfigLoader;

public class ProxyService extends Service {
  public static final Logger LOGGER = LoggerFactory.getLogger("proxy");
  public NotificationCompat.Builder notificationBuilder;
  public NotificationManagerCompat notificationManager;
  public BroadcastReceiver messageReceiver;

  /**
   * The guard lets stopProxy run its stop task once, so repeated stop requests during shutdown
   * only log.
   */
  public boolean stopping; // set while the proxy is being stopped
  public boolean stoppedByUser; // stopped on purpose - so don't start alarm mechanism
  /**
   * These are volatile so a read here sees writes made from any other thread.
   */
  public volatile boolean leafRunning;
  public volatile boolean dnsRunning;
  public volatile Thread leafThread;
  public volatile Thread dnsThread;
  public int httpPort;
  public int socksPort;
  /**
   * Stays 0 unless DoH is enabled when startProxy runs; it is passed into the core config as the
   * DNS port.
   */
  public volatile int dnsPort = 0;

  public final boolean isProxyRunning() {
    // Because ?: binds looser than &&, the DNS part reads (dnsThread != null && DoH enabled) ?
    // dnsRunning : true. With DoH on and a DNS thread created, the result needs both leafRunning
    // and dnsRunning. With DoH off or no DNS thread, only the leaf thread and leafRunning count.
    return (leafThread != null && leafRunning)
        && (dnsThread != null && AppPreferences.isDohEnabled() ? dnsRunning : true);
  }

  public final void sendStatus(
      ProxyStatusMessage.ProxyStatus proxyStatus, String message, boolean isForegroundRemove) {
    ProxyStatusMessage proxyStatusMessage = new ProxyStatusMessage(proxyStatus, message);
    // Ports are attached only when the proxy is up, so the activity can show the listen addresses.
    if (proxyStatus == ProxyStatusMessage.ProxyStatus.STATUS_RUNNING
        || proxyStatus == ProxyStatusMessage.ProxyStatus.START_SUCCESS) {
      proxyStatusMessage.setSocksPort(socksPort);
      proxyStatusMessage.setHttpPort(httpPort);
    }

    Messages.sendToActivity(this, IntentCodes.ACTION_PROXY_STATUS, proxyStatusMessage);
    // A true flag ends the whole process after notifying the activity and clearing the
    // notification. Code after such a call is not expected to run.
    if (isForegroundRemove) {
      AppUtils.setRunningState(false);
      notificationManager.cancel(IntentCodes.PROXY_NOTIFICATION_ID);
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  public final void startLeaf(ServerModel serverModel)
      throws CreationSessionException,
          NoProtocolException,
          NoProxyAddedForAutoSelection,
          NoProxySelectedException {
    // socksPort and httpPort come from onStartCommand, and dnsPort from startProxy. Both must be
    // set before this call.
    Config coreConfig =
        CoreConfigBuilder.buildConfig(
            serverModel.getIp(), serverModel.getConfigs(), 0, socksPort, httpPort, dnsPort
        );

    // The native side reads the config from this file in app-private storage, so it must be
    // written before the runner thread starts.
    File nativeConfigFile = new File(getFilesDir(), "leaf.encrypted_json");
    boolean isConfigFileWrote =
        MainNative.writeConfigFile(
            MainApplication.jsonMapper.toJson(coreConfig), nativeConfigFile.getAbsolutePath());

    if (!isConfigFileWrote) {
      sendStatus(
          ProxyStatusMessage.ProxyStatus.START_FAILED,
          AppUtils.getString(R.string.error_write_config),
          true);
      return;
    }

    // The native environment is set up before the runner thread is created, because that thread
    // uses the config file.
    CoreConfigBuilder.setupNativeEnv();
    leafThread =
        new Thread(
            new RuleImportTask(this, nativeConfigFile, 1));
    leafThread.start();
  }

  public final void startProxy(ServerModel currentServer) {
    //** start dns-over-https server
    if (AppPreferences.isDohEnabled()) {
      dnsPort = AppPreferences.getDohPort();

      DohServer dohServer = DohConfigLoader.loadDohConfig();
      dnsThread = new Thread(new DohRunner(this, 1, dohServer));
      dnsThread.start();
    }

    // Each configuration exception maps to its own error string. Every one of them reports
    // START_FAILED with process removal.
    try {
      startLeaf(currentServer);
    } catch (NoProtocolException e) {
      sendStatus(
          ProxyStatusMessage.ProxyStatus.START_FAILED,
          AppUtils.getString(R.string.error_protocol_not_found),
          true);
      return;
    } catch (CreationSessionException e) {
      sendStatus(
          ProxyStatusMessage.ProxyStatus.START_FAILED,
          AppUtils.getString(R.string.error_creation_session_failed),
          true);
      return;
    } catch (NoProxySelectedException e) {
      sendStatus(
          ProxyStatusMessage.ProxyStatus.START_FAILED,
          AppUtils.getString(R.string.error_no_proxy_selected),
          true);
      return;
    } catch (NoProxyAddedForAutoSelection e) {
      sendStatus(
          ProxyStatusMessage.ProxyStatus.START_FAILED,
          AppUtils.getString(R.string.error_no_proxy_auto_mode),
          true);
      return;
    }

    //** record the connection start time and traffic counters, then report after 1s
    AppPreferences.saveConnectionTime(System.currentTimeMillis());
    // Current traffic counters are stored as a baseline, so usage for this session can be measured
    // from here.
    AppPreferences.saveLastRxBytes(TrafficCounter.getRxBytes(true));
    AppPreferences.saveLastTxBytes(TrafficCounter.getTxBytes(true));
    // START_SUCCESS is sent 1000 ms later, not at once, which gives the runner thread time after
    // start().
    AppUtils.postDelayed(
        () -> {
          sendStatus(ProxyStatusMessage.ProxyStatus.START_SUCCESS, null, false);
        },
        1000L);
  }

  public final void stopProxy() {
    if (stopping) {
      LOGGER.info("wait until proxy service disconnects completely...");
      return;
    }
    // Set before the stop thread starts, so a second request arriving meanwhile returns early.
    stopping = true;

    // the user wants to stop the vpn - the revoke alarm must not restart it
    stoppedByUser = true;

    // Stopping runs on a worker thread, off the thread that delivered the request.
    new Thread(new ServiceTask(4, this)).start();
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // Returning null means the service cannot be bound. Clients talk to it only through
    // broadcasts.
    return null;
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    LOGGER.debug("onCreated called");
    // reading the field makes sure AppUtils is initialized
    Logger appLogger = AppUtils.logger;
    Messages.sendToService(MainApplication.appContext, IntentCodes.PROXY_SERVICE_CREATED);

    messageReceiver =
        new BroadcastReceiver() {
          @Override
          public final void onReceive(Context context, Intent intent) {
            // Requests carry an int "_action" (0 if absent, so it matches neither branch) and an
            // optional "_data" string.
            int action = intent.getIntExtra("_action", 0);
            String data = intent.getStringExtra("_data");
            LOGGER.debug("received action: {}, data: {}", action, data);

            // stop proxy service request
            if (action == IntentCodes.STOP_PROXY) {
              stopProxy();
            }
            // activity asks for the proxy status
            else if (action == IntentCodes.QUERY_PROXY_STATUS) {
              LOGGER.info("activity need know proxy status, is running? " + ProxyService.this.isProxyRunning());

              if (ProxyService.this.isProxyRunning()) {
                ProxyService.this.sendStatus(ProxyStatusMessage.ProxyStatus.STATUS_RUNNING, null, false);
              } else {
                ProxyService.this.sendStatus(ProxyStatusMessage.ProxyStatus.STATUS_NOT_RUNNING, null, false);
              }
            }
          }
        };
    // register receiver for service messages
    IntentFilter messageFilter = new IntentFilter(Messages.ACTION_TO_SERVICE);
    // From API 33 a runtime receiver must declare whether it is exported. NOT_EXPORTED limits
    // delivery to broadcasts from this app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(messageReceiver, messageFilter);
    }

    notificationManager = NotificationManagerCompat.from(this);
    // Before API 26 channels do not exist and NotificationCompat ignores the channel id, so the
    // empty string is enough there.
    String channel = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel("HYPER_VPN_PROXY", AppUtils.getString(R.string.proxy_notification_channel),
              NotificationManager.IMPORTANCE_DEFAULT);
      NotificationChannelOptions.apply(notificationChannel);
      notificationManager.createNotificationChannel(notificationChannel);
      channel = "HYPER_VPN_PROXY";
    }

    notificationBuilder = new NotificationCompat.Builder(this, channel);
    notificationBuilder.setAutoCancel(true);
    // Ongoing keeps the notification from being swiped away while the service runs in the
    // foreground.
    notificationBuilder.setOngoing(true);
    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
    notificationBuilder.setOnlyAlertOnce(true);
    notificationBuilder.setShowWhen(false);
    notificationBuilder.setSound(null);
    notificationBuilder.setSmallIcon(R.drawable.ic_notification);

    // FLAG_IMMUTABLE exists from API 23. For example, on API 31 the value is FLAG_UPDATE_CURRENT |
    // FLAG_IMMUTABLE, and on API 22 it is only FLAG_UPDATE_CURRENT.
    int pendingIntentFlags =
        PendingIntent.FLAG_UPDATE_CURRENT |
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    // start main activity
    Intent mainIntent = new Intent(this, MainActivity.class);
    notificationBuilder.setContentIntent(
        PendingIntent.getActivity(this, IntentCodes.REQUEST_MAIN_ACTIVITY, mainIntent, pendingIntentFlags));

    // set stop vpn from notification button
    Intent stopIntent = new Intent(Messages.ACTION_TO_SERVICE);
    // An explicit package keeps the stop broadcast inside this app, where the non-exported
    // receiver above picks it up as STOP_PROXY.
    stopIntent.setPackage("org.brividex.android");
    stopIntent.putExtra("_action", IntentCodes.STOP_PROXY);
    stopIntent.putExtra("_data", (String) null);

    PendingIntent stopPendingIntent =
        PendingIntent.getBroadcast(
            this,
            IntentCodes.STOP_PROXY_REQUEST_CODE,
            stopIntent,
            pendingIntentFlags
        );

    notificationBuilder.addAction(
        new NotificationCompat.Action(
            R.drawable.ic_baseline_clear_24, AppUtils.getString(R.string.stop), stopPendingIntent));
    new Thread(new SideSheetTask(2, this)).start();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // remove notification
    stopForeground(true);

    // unregister receiver
    try {
      unregisterReceiver(messageReceiver);
    } catch (IllegalArgumentException e) {
      LOGGER.error("failed to unregister receiver", e);
    }

    AppUtils.setRunningState(false);

    // The restart alarm is set only when the service ended without a user stop and the always-on
    // preference is true.
    if (!stoppedByUser) {
      if (AppPreferences.prefs.getBoolean("always_on_vpn_preference", false)) {
        AlarmManager alarmManager = (AlarmManager) MainApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        Intent revokeIntent = new Intent(MainApplication.appContext, AlarmReceiver.class);
        revokeIntent.setAction("org.brividex.android.revoke_detected");

        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          // From API 31 a PendingIntent must state mutability. Below that, 0 is used.
          flags = PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent pendingIntent =
            PendingIntent.getBroadcast(MainApplication.appContext, IntentCodes.REVOKE_ALARM_REQUEST_CODE, revokeIntent, flags);

        // The delay is 5 s, so the alarm fires at now + 5000 ms as an RTC_WAKEUP, which also wakes
        // the device.
        long delay = TimeUnit.SECONDS.toMillis(5);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        LOGGER.info("revoke broadcast set");
      }
    }

    LOGGER.info("must kill proxy the process");
    // The service runs in its own process, and ending it here also ends any proxy threads still
    // alive.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @Override
  public final void onLowMemory() {
    LOGGER.debug("onLowMemory called");
    // The proxy is stopped under memory pressure before the system reclaims the process.
    stopProxy();
    super.onLowMemory();
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    LOGGER.debug("onStartCommand called");
    // Ports are reread on every start command, so a changed preference takes effect on the next
    // start or reconnect.
    httpPort = AppPreferences.getHttpProxyPort();
    socksPort = AppPreferences.getSocks5ProxyPort();

    ServerModel currentServer = AppPreferences.loadConfig();
    String ip = AppPreferences.prefs.getString("proxy_listen_ip_preference", null);
    String proxyMessage =
        AppUtils.getFormattedString(
            R.string.proxy_notification_message_formatted,
            "http://" + ip + ":" + httpPort,
            "socks5(h)://" + ip + ":" + socksPort);

    // The title is built as country name, " - ", the server location, and then " (" + vip text +
    // ")" only when VIP servers are enabled.
    String location =
        AppUtils.getCountryName(
                AppPreferences.prefs.getString("current_country_code_preference", null))
            + " - " + currentServer.getLocation()
            + (AppPreferences.isVipServerEnabled() ? " (" + AppUtils.getString(R.string.vip) + ")" : "");

    notificationBuilder.setContentTitle(location);
    notificationBuilder.setSubText(currentServer.getName());
    notificationBuilder.setContentText(proxyMessage);
    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(proxyMessage));

    Notification notification = notificationBuilder.build();
    // startForeground is called before any failure report, so the service is in the foreground
    // even when it then exits.
    startForeground(IntentCodes.PROXY_NOTIFICATION_ID, notification);
    if (AppUtils.hasNoNetwork()) {
      LOGGER.warn("user not have internet connection");
      sendStatus(
          ProxyStatusMessage.ProxyStatus.START_FAILED,
          AppUtils.getString(R.string.error_no_network),
          true);

      // NOT_STICKY tells the system not to recreate the service after this failure.
      return START_NOT_STICKY;
    }

    sendStatus(ProxyStatusMessage.ProxyStatus.CONNECTING, null, false);
    // If the threads from an earlier start still count as running, a reconnect task is used, so a
    // second set of proxy threads is not started.
    if (isProxyRunning()) {
      LOGGER.warn("seems the proxy is running...");
      new Thread(new ReconnectRunnable(this, 2, currentServer)).start();
    } else {
      startProxy(currentServer);
    }
    // STICKY asks the system to recreate the service if it is killed. The restart then passes
    // through this method again.
    return START_STICKY;
  }
}
