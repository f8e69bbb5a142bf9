/*
 * Initialises process-wide state in onCreate, in a fixed order: appContext, Firebase and the Gson
 * mapper come first, then the "main" preference store. That store is migrated from the legacy file
 * or reset once, then topped up with defaults. Logging, native library loading, connectivity
 * watching and foreground tracking follow. Later steps clear cached config on a new version code,
 * copy bundled data files, load serverConfig, subscribe to messaging topics in the main process
 * and trim logs, and then a StartupTask thread starts. Other code reads the results through the
 * volatile static fields and getters, and reports analytics through logFirebaseEvent.
 */
package org.brividex.android;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.analytics.AnalyticsRegistrar;
import app.common.LogLayout;
import app.common.StartupTask;
import app.common.TopicListener;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import app.config.CoreConfigBuilder;
import app.config.IoUtils;
import app.config.NetworkChangeReceiver;
import app.config.NetworkState;
import constants.IntentCodes;
import app.locale.LocaleApplication;
import app.model.AppConfig;
import app.model.ServerModel;
import app.preferences.PreferenceStore;
import app.preferences.PreferenceStoreLocks;
import app.preferences.PreferenceStores;
import app.security.SecurityProviderUpdater;
import app.service2.ServiceSubscriber;
import app.support2.AesEncryptor;
import app.support2.ForegroundTracker;
import app.support2.LatchCallback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;

import com.getkeepsafe.relinker.ReLinker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import lombok.SneakyThrows;

import org.brividex.android.others.MainNative;
import org.brividex.android.services.KeepAliveService;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a listener on the AppForegroundTracker built in onCreate, so onForeground and
 * onBackground receive the transitions that the tracker detects.
 */
public class MainApplication extends LocaleApplication implements ForegroundTracker.ForegroundListener {

    /**
     * Assigned at the start of onCreate; the preference store creation, configureLogger and the
     * native loader all dereference it, so they must run after that assignment.
     */
    public static volatile Context appContext;
    /**
     * Filled by ConfigLoader.loadAppConfig late in onCreate and returned by getAppConfig; it stays
     * null until then.
     */
    public static volatile AppConfig serverConfig;
    public static volatile Gson jsonMapper;
    public static volatile boolean isInForeground; // true while the app is in the foreground
    /**
     * Returned by isConnected; nothing in this class writes it.
     */
    public static volatile boolean connected;
    /**
     * Set by ConfigLoader.checkCaCert once the CA file matches the backend's checksum.
     */
    public static volatile boolean initialized;
    /**
     * logFirebaseEvent calls it without a null check, so it must be assigned before any event is
     * logged; onCreate sets it right after Firebase setup.
     */
    public static volatile FirebaseAnalytics firebaseAnalytics;
    /**
     * Computed once per process in onCreate from user_subscription_preference; a missing key reads
     * as the "nothing" default and counts as no subscription.
     */
    public static volatile boolean hasSubscription;

    /**
     * Messages from this logger reach app.log or app.vpn.log through the root logger's file
     * appender that configureLogger adds.
     */
    public static final Logger logger = LoggerFactory.getLogger("application");

    @Override
    @SneakyThrows
    public final void onCreate() {
        super.onCreate();
        MainApplication.appContext = getApplicationContext();
        // Firebase is set up from the google_app_id / google_api_key / gcm_defaultSenderId /
        // project_id string resources; a second call returns the app already set up.
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Shared asset manager; the bundled data copy later opens its files through
        // IoUtils.assets.
        IoUtils.assets = getAssets();

        // Gson that only handles fields annotated with @Expose
        // Fields without @Expose are skipped both when reading and when writing JSON.
        jsonMapper = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // shared preference store named "main", created once and cached
        HashMap<String, PreferenceStore> stores = PreferenceStores.stores;
        // Double-checked lookup: a fast unlocked get, then a second get under
        // PreferenceStoreLocks.LOCK, so a store that another thread holding the same lock put in
        // between is reused rather than replaced.
        PreferenceStore store = stores.get("main");
        if (store == null) {
            synchronized (PreferenceStoreLocks.LOCK) {
                PreferenceStore existing = stores.get("main");
                if (existing == null) {
                    existing = new PreferenceStore(appContext.getApplicationContext());
                    stores.put("main", existing);
                }
                store = existing;
            }
        }
        // Every later AppPreferences read and edit in this method goes through this store.
        AppPreferences.prefs = store;
        // first launch with the new preference store
        if (!AppPreferences.prefs.getBoolean("initial_after_install_preference", false)) {
            // Legacy SharedPreferences file named "main"; the upgrade flag is matched literally
            // with the spelling "inital_after_upgrade_preference".
            SharedPreferences oldPrefs = appContext.getSharedPreferences("main", MODE_PRIVATE);
            if (oldPrefs.getBoolean("inital_after_upgrade_preference", false)) { // copy values from the old preferences file
                // Keys missing from the old file are written with the fallback: false for
                // booleans, null for strings and string sets.
                String[] booleans = new String[]{"always_on_vpn_preference", "start_on_boot_preference", "bypass_lan_preference", "ipv6_preferences", "prefer_ipv6_preferences", "start_at_launch_preference", "per_app_enabled_preference", "notification_speed_meter_preference", "never_show_support_alert_preference", "never_show_battery_alert_preference", "never_show_terms_preference", "is_rating_submitted_preference"};
                for (String key : booleans) {
                    AppPreferences.edit().putBoolean(key, oldPrefs.getBoolean(key, false)).commit();
                }
                String[] strings = new String[]{"remote_dns_servers_preference", "leaf_log_level_preference", "per_app_mode_preference", "run_mode_preference", "http_proxy_port_preference", "socks5_proxy_port_preference", "user_subscription_preference", "proxy_listen_ip_preference", "user_selected_country_code_preference", "current_country_code_preference"};
                for (String key : strings) {
                    AppPreferences.edit().putString(key, oldPrefs.getString(key, null)).commit();
                }
                String[] stringsSets = new String[]{"allowed_packages_list_preference", "disallowed_packages_list_preference", "custom_bypass_rules_preference", "custom_proxy_rules_preference", "custom_block_rules_preference", "prefer_protocols_preference"};
                for (String key : stringsSets) {
                    AppPreferences.edit().putStringSet(key, oldPrefs.getStringSet(key, null)).commit();
                }
                AppPreferences.edit().putInt("app_launch_count_preference", oldPrefs.getInt("app_launch_count_preference", 0)).commit();
            } else {
                // With no legacy values to copy, the store is reset before the install flag is
                // set.
                AppPreferences.resetPreferences(true, true, true);
            }
            // Set only after all copies, and each put commits on its own, so a crash midway leaves
            // the flag unset and the next launch repeats the whole migration.
            AppPreferences.edit().putBoolean("initial_after_install_preference", true).commit();
        }
        // defaults for preferences missing from the store
        if (!AppPreferences.prefs.contains("prefer_protocols_preference")) {
            // Each default is written only when its key is absent, so values the user changed
            // survive restarts.
            AppPreferences.edit().putStringSet("prefer_protocols_preference", new HashSet<>(Arrays.asList("vmess", "trojan", "shadowsocks"))).commit();
        }
        if (!AppPreferences.prefs.contains("notification_speed_meter_preference")) {
            AppPreferences.edit().putBoolean("notification_speed_meter_preference", true).commit();
        }
        if (!AppPreferences.prefs.contains("current_language_preference")) {
            AppPreferences.edit().putString("current_language_preference", AppUtils.getDeviceLang()).commit();
        }
        if (!AppPreferences.prefs.contains("using_web_socket_preference")) {
            AppPreferences.edit().putBoolean("using_web_socket_preference", true).commit();
        }
        if (!AppPreferences.prefs.contains("doh_enabled_preferences")) {
            // The four DoH keys are seeded together, keyed on doh_enabled_preferences alone; if
            // that key exists but another of them is missing, the other stays missing.
            AppPreferences.edit().putBoolean("doh_enabled_preferences", false).putString("doh_listen_ip_preference", "127.0.0.1").putString("doh_port_preference", "0").putString("doh_servers_preference", "brividex").commit();
        }
        if (!AppPreferences.prefs.contains("resolve_domains_preference")) {
            AppPreferences.edit().putBoolean("resolve_domains_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("disabled_custom_routing_preference")) {
            AppPreferences.edit().putBoolean("disabled_custom_routing_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("only_dns_preferences")) {
            AppPreferences.edit().putBoolean("only_dns_preferences", false).commit();
        }
        if (!AppPreferences.prefs.contains("keep_alive_service_enabled_preference")) {
            AppPreferences.edit().putBoolean("keep_alive_service_enabled_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("can_bypass_vpn_network_preference")) {
            AppPreferences.edit().putBoolean("can_bypass_vpn_network_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("use_multiplexing_preference")) {
            AppPreferences.edit().putBoolean("use_multiplexing_preference", true).putBoolean("only_multiplexing_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("using_cdn_preference")) {
            AppPreferences.edit().putBoolean("using_cdn_preference", true).commit();
        }
        if (!AppPreferences.prefs.contains("user_upstream_proxy_preference")) {
            AppPreferences.edit().putBoolean("user_upstream_proxy_preference", false).putBoolean("auto_upstream_proxy_preference", true).putString("proxy_export_type_preference", "json").putString("auto_upstream_proxy_mode_preference", "failover").commit();
        }
        if (!AppPreferences.prefs.contains("bypass_in_core_preference")) {
            AppPreferences.edit().putBoolean("bypass_in_core_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("theme_preference")) {
            AppPreferences.edit().putString("theme_preference", "auto").commit();
        }
        if (!AppPreferences.prefs.contains("inbound_proxy_auth_enabled_preference")) {
            AppPreferences.edit().putBoolean("inbound_proxy_auth_enabled_preference", false).commit();
        }
        if (!AppPreferences.prefs.contains("auto_protocol_mode_preference")) {
            AppPreferences.edit().putString("auto_protocol_mode_preference", "failover").commit();
        }
        // store the current config in encrypted form once
        if (AppPreferences.prefs.contains("current_config_preference") && !AppPreferences.prefs.getBoolean("plz_do_not_try_to_steal_my_servers_i_bet_you_can_not", false)) {
            // The stored JSON is parsed with JSONObject, mapped to ServerModel by the @Expose-only
            // mapper, which drops unannotated fields, then serialised again and encrypted before
            // being written back.
            try {
                String config = AppPreferences.prefs.getString("current_config_preference", null);
                JSONObject object = new JSONObject(config);
                ServerModel model = jsonMapper.fromJson(object.toString(), ServerModel.class);
                AppPreferences.edit().putString("current_config_preference", AesEncryptor.instance.encrypt(jsonMapper.toJson(model))).commit();
            } catch (JSONException e) {
                // On a JSONException the stored value is left as it was.
                e.printStackTrace();
            }
            // Written after the try, so a JSONException does not cause a retry on a later launch.
            AppPreferences.edit().putBoolean("plz_do_not_try_to_steal_my_servers_i_bet_you_can_not", true).commit();
        }
        if (!AppPreferences.prefs.contains("upstream_doh_proxy_preference")) {
            AppPreferences.edit().putBoolean("upstream_doh_proxy_preference", false).commit();
        }
        // Overwritten with "trace" on every start, replacing any stored choice; configureLogger
        // also sets TRACE on the root logger directly.
        AppPreferences.edit().putString("app_log_level_preference", "trace").commit();

        // Runs after appContext is set, because the log path is built under getFilesDir.
        configureLogger(); // configure logger

        logger.debug("on create called");

        // loading native library
        if (MainNative.loaded) {
            // The library is already loaded in this process, so the load and the wait are skipped.
            MainNative.logger.info("initialization before done");
        } else {
            // Blocks the calling thread until the loader's LatchCallback counts down. On interrupt
            // the stack trace is printed and startup continues, whether or not the library loaded.
            // ReLinker tries System.loadLibrary first (java.library.path), then the APK's lib/.
            CountDownLatch latch = new CountDownLatch(1);
            // Routes ReLinker's log output into MainNative.logger.
            AnalyticsRegistrar loaderLogger = new AnalyticsRegistrar(MainNative.logger);
            ReLinker.log(loaderLogger).force().loadLibrary(appContext, "native_lib", new LatchCallback(latch));
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // watch connectivity changes
        try {
            // A failure here is caught, so startup goes on without connectivity broadcasts.
            NetworkState.connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Registered on the application context and not unregistered here, so it stays active
            // for the life of the process.
            NetworkChangeReceiver receiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onForeground and onBackground keep isInForeground in step with the activity lifecycle.
        new AppForegroundTracker(this).listeners.add(this);
        // Runs after the load wait above; a false result is only reported as the
        // app_not_initialized event, and startup continues.
        boolean nativeInitialized = MainNative.initialize(appContext);
        logger.debug("is native initialize? {}", nativeInitialized);
        if (!nativeInitialized) {
            logFirebaseEvent("app_not_initialized", null);
        }

        try {
            // Any exception from the provider update is swallowed, so startup continues without
            // it.
            SecurityProviderUpdater.update(appContext);
        } catch (Exception ignore) {
        }

        // default Picasso singleton
        // Picasso accepts only one singleton and throws if one is already set. This must run
        // before the first Picasso.get().
        Picasso.setSingletonInstance(new Picasso.Builder(appContext).build());

        // The key embeds VERSION_CODE, e.g. "upgrade_to_new_version_preference_4416", so the
        // cleanup runs once per version code: the first launch of each build reads the default
        // true, deletes the files and stores false under that build's key.
        if (AppPreferences.prefs.getBoolean("upgrade_to_new_version_preference_" + BuildConfig.VERSION_CODE, true)) { // clear out of date legacy config information for new version upgrade
            boolean hasDeleted = ConfigLoader.getAppConfigFile().delete();
            ConfigLoader.logger.info("is config file cleared? {}", hasDeleted);
            // Both files are deleted even when one of them is missing, so a stale patch never
            // outlives its server list.
            hasDeleted = ConfigLoader.getServersFile().delete() & ConfigLoader.getServersPatchFile().delete();
            // The logged value is true only when both files existed and were deleted; a file that
            // was simply absent also makes it false.
            ConfigLoader.logger.info("is old servers and patch cleared? {}", hasDeleted);
            hasDeleted = ConfigLoader.getVipServersFile().delete() & ConfigLoader.getVipServersPatchFile().delete();
            ConfigLoader.logger.info("is old vip servers and patch cleared? {}", hasDeleted);
            AppPreferences.edit().putBoolean("upgrade_to_new_version_preference_" + BuildConfig.VERSION_CODE, false).commit();
        }

        // Copies geo.mmdb, site.dat and iran.dat from the APK assets into the core assets
        // directory, overwriting existing files. The flag is cleared only after all three succeed,
        // so a failed copy leaves it true and the copy is retried on the next launch.
        if (AppPreferences.prefs.getBoolean("need_update_assets_preference_11", true)) { // copy the bundled data files
            String[] assets = new String[]{"geo.mmdb", "site.dat", "iran.dat"};
            for (String asset : assets) {
                File target = new File(CoreConfigBuilder.getAssetsDir(), asset);
                try (InputStream in = IoUtils.assets.open(asset)) {
                    try (OutputStream out = new FileOutputStream(target)) {
                        // Copies in 2048-byte chunks; only count bytes are written each time,
                        // because a read can return fewer than the buffer holds, and -1 ends the
                        // loop.
                        byte[] buf = new byte[2048];
                        int count;
                        while ((count = in.read(buf)) != -1)
                            out.write(buf, 0, count);
                    }
                }
            }
            AppPreferences.edit().putBoolean("need_update_assets_preference_11", false).commit();
        }
        // Anything that read AppUtils.handler before this point saw its earlier value.
        AppUtils.handler = new Handler(Looper.getMainLooper());

        // Runs after the version cleanup, so on the first launch of a new build the deleted cached
        // config file is gone by the time this loads.
        serverConfig = ConfigLoader.loadAppConfig();
        logger.debug("base url: {}\nbase email: {}", IntentCodes.getBaseUrl(), IntentCodes.getBaseEmail());
        hasSubscription = !AppPreferences.prefs.getString("user_subscription_preference", "nothing").equals("nothing");

        // When none of the three services is reported running, the stored running state is reset
        // to false, so a state left over from an earlier process is cleared.
        if (!AppUtils.isServiceRunning(MainService.class) && !AppUtils.isServiceRunning(ProxyService.class) && !AppUtils.isServiceRunning(KeepAliveService.class)) {
            AppUtils.setRunningState(false);
        }

        // Runs after loadAppConfig has set serverConfig.
        ConfigLoader.checkCaCert();

        // subscribing to broadcast notification
        if (AppUtils.getCurrentProcessName() != null && "org.brividex.android".equals(AppUtils.getCurrentProcessName())) { // only in the main process
            // Topic names are built from each pattern and version: with "main" and "_v2" the
            // unsubscribe check uses "main_v2", while the subscription goes to "main_release_v2"
            // and the TopicListener receives "main" and "_v2".
            String[] patterns = new String[]{"main"};
            String[] versions = new String[]{"_v2"};
            Set<String> unsubscribedTopics = AppPreferences.prefs.getStringSet("unsubscribed_topics_preference", new HashSet<>());
            for (String pattern : patterns) {
                for (String version : versions) {
                    String topic = pattern + version;
                    if (!unsubscribedTopics.contains(topic)) {
                        FirebaseMessaging.getInstance().subscribeToTopic(pattern + "_release" + version).addOnCompleteListener(new TopicListener(pattern, version));
                    }
                }
            }
            // Subscribed in the main process on every start, without checking
            // unsubscribed_topics_preference.
            FirebaseMessaging.getInstance().subscribeToTopic("main_release_v3").addOnCompleteListener(new ServiceSubscriber(1, "main"));
        }
        // every tenth launch, clear the logs once they reach 1 MiB
        if (AppPreferences.prefs.getInt("app_launch_count_preference", 0) % 10 == 0) {
            // Runs when the launch count is a multiple of ten, including 0 when the key is
            // missing; sizes of the LOG_FILES under getFilesDir are summed, and File.length gives
            // 0 for a missing file.
            long logSize = 0;
            for (Object log : CoreConfigBuilder.LOG_FILES) {
                File file = new File(appContext.getFilesDir(), (String) log);
                logSize += file.length();
            }
            // For example, two logs of 600000 bytes total 1200000, which reaches the 1048576-byte
            // limit and clears them.
            if (logSize >= 1048576L) {
                CoreConfigBuilder.clearLogFiles();
                logger.info("logs cleared due to size limit");
            }
        }

        // StartupTask runs on a new plain thread, so onCreate returns without waiting for it.
        new Thread(new StartupTask(0)).start();
    }

    /**
     * Replaces the logback setup with one file appender on the root logger. Called from onCreate,
     * so appContext must already be set.
     */
    public static void configureLogger() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.stop();

        FileAppender fileAppender = new FileAppender<>();
        fileAppender.setContext(loggerContext);
        // The main process writes app.log, and any other process, including one whose name is
        // unknown, writes app.vpn.log, so two processes never share one file.
        String dest = new File(appContext.getFilesDir(), AppUtils.getCurrentProcessName() != null && "org.brividex.android".equals(AppUtils.getCurrentProcessName()) ? "app.log" : "app.vpn.log").getAbsolutePath();
        fileAppender.setFile(dest);
        LogLayout layout = new LogLayout();
        LayoutWrappingEncoder encoder = new LayoutWrappingEncoder<>();
        encoder.setLayout(layout);
        encoder.setContext(fileAppender.getContext());
        fileAppender.setEncoder(encoder);
        fileAppender.start();

        // attach the file appender to the root logger
        Level level = Level.TRACE;
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        // With the root level at TRACE, messages of every level reach the file.
        root.setLevel(level);
        root.addAppender(fileAppender);
    }

    public static AppConfig getAppConfig() {
        return serverConfig;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Converts params into a Bundle of string values; null params send the event with a null
     * bundle.
     */
    public static void logFirebaseEvent(String eventName, Map<String, String> params) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * For example, logToggleEvent("notification", true) in VPN mode sends toggle_vpn with
     * toggle=start and where=notification; the run mode is read when the event is logged.
     */
    public static void logToggleEvent(String place, boolean status) {
        Map<String, String> map = new HashMap<>();
        map.put("toggle", status ? "start" : "stop");
        map.put("where", place);
        logFirebaseEvent(AppPreferences.isProxyRunMode() ? "toggle_proxy" : "toggle_vpn", map);
    }

    @Override
    public final void onBackground() {
        // The volatile write makes the new state visible to other threads reading isInForeground.
        MainApplication.isInForeground = false;
        logger.info("state background");
    }

    @Override
    public final void onForeground() {
        MainApplication.isInForeground = true;
        logger.info("state foreground");
    }
}
