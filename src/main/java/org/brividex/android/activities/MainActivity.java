/*
 * Runs the main screen of a VPN/proxy client and turns the status broadcasts of MainService and
 * ProxyService into visible state. onCreate installs the splash screen, applies the stored
 * language and theme, and shows dialogs driven by server config and preferences. It then wires the
 * drawer, location button, switch and DoH toggle, and registers statusReceiver, which sends each
 * status code to one of the static handlers (onStartSuccess, onProxyOrVpnConnected, onStartFailed,
 * onDisconnect, onNotRunning). Those handlers share the connection baseline fields, which are
 * mirrored into AppPreferences, and the two PeriodicTask timers, which onPause stops and onResume
 * or onStartSuccess post again on AppUtils.handler. Ads load only while MainService runs, and a
 * loading flag guards each kind.
 */
package org.brividex.android.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.locale.LocaleActivity;

import app.callbacks.ActivityBackgroundTask;
import app.callbacks.ActivityClickListener;
import app.callbacks.AdInitListener;
import app.callbacks.AdLoadTimeoutChecker;
import app.callbacks.BatteryAlertDismissListener;
import app.callbacks.DialogActionListener;
import app.callbacks.DialogChoiceListener;
import app.callbacks.DohToggleListener;
import app.callbacks.CancelDialogClickListener;
import app.callbacks.LocationChangedTask;
import app.callbacks.MainBannerAdListener;
import app.callbacks.MainInterstitialAdCallback;
import app.callbacks.MainNativeAdCallback;
import app.callbacks.MainNavigationListener;
import app.callbacks.MainActivityDelayedTask;
import app.callbacks.MainModeSwitchRunnable;
import app.callbacks.MainStartMessageRunnable;
import app.callbacks.NavigationClickListener;
import app.callbacks.NoopDialogClickListener;
import app.callbacks.NotificationPermissionRequestListener;
import app.callbacks.OpenVipPointsClickListener;
import app.callbacks.RecentChangesDismissListener;
import app.callbacks.ShutdownOrStartupTask;
import app.callbacks.SendEventRunnable;
import app.callbacks.TrafficRefresher;
import app.callbacks.MainWarningRunnable;
import app.callbacks.VpnStateResetTask;
import app.service.Messages;

import constants.IntentCodes;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.squareup.picasso.Picasso;

import dialogs.RatingDialog;

import ipcheck.IpResultTask;

import listeners.SwitchChangeListener;

import lombok.SneakyThrows;

import app.vpn.message.ProxyStatusMessage;
import app.vpn.message.VpnStatusMessage;

import app.support2.PeriodicTask;
import app.support2.TrafficCounter;

import remote.config.VersionNotSupportedSettings;

import service.ServiceRunnable;

import splash.NoKeepOnScreenCondition;

import status.StatusCheckTask;

import tasks.ProxyStartTask;
import tasks.ModeTask;

import ui.DialogHelper;

import app.config.AppPreferences;
import app.config.ConfigLoader;
import app.config.AppUtils;
import app.config.UpdateChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.brividex.android.BuildConfig;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;
import org.brividex.android.ui.CircleImageView;
import org.brividex.android.ui.StickySwitch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main screen. It shows the state of the VPN service (MainService) or the proxy service
 * (ProxyService) and follows the updates they broadcast on
 * "org.brividex.android.message_activity". All UI here runs on the main thread.
 */
public class MainActivity extends LocaleActivity {
    /**
     * Set from AppPreferences.isProxyRunMode() by startConnectionTimer and loadConnectionData.
     * startConnectionTimer passes it to TrafficCounter to choose which counters it samples.
     */
    public boolean proxyMode = false;
    
    /**
     * Wall-clock milliseconds at which the current connection started, or 0 after
     * resetConnectionData. It is persisted so that loadConnectionData can restore it when the
     * activity finds a service that is already running.
     */
    public long connectionTime = 0;
    /**
     * Traffic counter values captured at connection start. They are reset to 0 and persisted
     * together with connectionTime.
     */
    public long lastRxBytes = 0;
    public long lastTxBytes = 0;

    /**
     * Set to the current time in onCreate only on the path that loads an interstitial and installs
     * MainNativeAdCallback as the splash keep-on-screen condition.
     */
    public long startTime = 0;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each activity instance
     * owns exactly one registration.
     */
    public BroadcastReceiver statusReceiver;
    public static final Logger LOG = LoggerFactory.getLogger("activity");
    
    public MaterialTextView txText, rxText, statusText, vipPointsText;

    /**
     * The traffic refresher and the duration ticker. onPause and onDisconnect pause them through
     * their stopped flag, and onResume and onStartSuccess clear the flag and post pollingTask
     * again.
     */
    public PeriodicTask trafficRefreshTimer;
    public PeriodicTask durationTimer;
    
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    
    public CircleImageView locationImage;
    public MaterialTextView locationText;

    public StickySwitch stickySwitch;
    public MaterialTextView durationText;
    
    /**
     * Shown and dismissed only through showProgress and dismissProgress, which skip the call when
     * the dialog is already in the wanted state or the activity is going away.
     */
    public ProgressDialog progressDialog;
    /**
     * A non-null value means an interstitial is ready to show. It is cleared when the shown ad is
     * dismissed.
     */
    public InterstitialAd interstitialAd;
    /**
     * While a flag is true, further calls to the matching load method return early with a warning.
     */
    public boolean interstitialLoading = false;
    public boolean bannerLoading = false;

    public MenuItem quickDohItem;
    public SwitchMaterial quickDohSwitch;

    public MenuItem vipPointsItem;

    /**
     * Built on the first fetchPublicIp call and reused for every later check.
     */
    public OkHttpClient httpClient;
    
    public NestedScrollView adsParent;

    /**
     * Filled from proxy status messages on START_SUCCESS and STATUS_RUNNING, and read when the
     * proxy addresses are formatted. Each stays 0 until the first such message arrives.
     */
    public int proxyHttpPort = 0;
    public int proxySocksPort = 0;

    public int maxStartAttempts = 10;

    /**
     * Chooses which DialogHelper popup updateStatus uses when the app is not in the foreground. It
     * has no effect on the in-screen status text.
     */
    public enum MessageLevel {
        WARNING,
        ERROR,
        SUCCESS,
        INFO
    }
    
    @Override
    @SneakyThrows
    public final void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the androidx splashscreen
        // library requires.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        // The splash screen is held only when an interstitial is enabled and MainService is
        // already running. In that case the ad load starts first, startTime is stamped, and
        // MainNativeAdCallback decides when the splash may go.
        if (MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd().isEnabled() && AppUtils.isServiceRunning(MainService.class)) {
            loadInterstitialAd();
            startTime = System.currentTimeMillis();
            splashScreen.setKeepOnScreenCondition(new MainNativeAdCallback(this));
        } else {
            splashScreen.setKeepOnScreenCondition(new NoKeepOnScreenCondition());
        }

        // Until the terms preference is set, the terms screen is started and this activity
        // finishes. finish() does not return, so the rest of onCreate still runs, and the
        // isFinishing() check before the recent-changes dialog skips that dialog on this path.
        if (!AppPreferences.prefs.getBoolean("never_show_terms_preference", false)) {
            Intent intent = new Intent(this, TermsOfServiceActivity.class);
            startActivity(intent);
            
            finish();
        }
        
        Locale systemLocale = getResources().getConfiguration().locale;
        LOG.debug("language -> {}, country -> {}, displayName -> {}, displayLanguage -> {}", systemLocale.getLanguage(), systemLocale.getCountry(), systemLocale.getDisplayName(), systemLocale.getDisplayLanguage());
        
        // Builds a language tag that matches the stored app language format. For example, language
        // "zh" with country "TW" gives "zh-TW", and "fa" with no country gives "fa".
        String systemLanguage;
        if (!TextUtils.isEmpty(systemLocale.getCountry())) {
            systemLanguage = systemLocale.getLanguage() + "-" + systemLocale.getCountry();
        } else {
            systemLanguage = systemLocale.getLanguage();
        }
        
        String appLanguage = AppPreferences.getLanguage();
        
        if (!systemLanguage.equals(appLanguage)) {
            LOG.debug("current language -> {}, must be -> {}", systemLanguage, AppPreferences.getLanguage());
            
            Locale newLocale;
            // The first two dash-separated parts become language and country, so "zh-CN" becomes
            // new Locale("zh", "CN"). Any further parts are ignored.
            if (appLanguage.contains("-")) {
                String[] parts = appLanguage.split("-");
                newLocale = new Locale(parts[0], parts[1]);
            } else {
                newLocale = new Locale(appLanguage);
            }

            setLocale(newLocale);
        }

        // "light" and "dark" force a night mode, and "auto" or any other stored value follows the
        // system setting.
        String theme = AppPreferences.prefs.getString("theme_preference", null);
        switch (theme) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "auto":
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        
        // When the server marks this build as not supported, a non-cancelable dialog is shown. Its
        // message is chosen by an exact match on the app language, so "zh-CN" gets the simplified
        // text, while a tag such as "fa-IR" matches no case and falls back to English.
        VersionNotSupportedSettings minimumSettings = MainApplication.serverConfig.getNotSupportedSettings();
        
        if (minimumSettings.isEnabled()) {
            String messageText;
            
            switch (AppPreferences.getLanguage()) {
                case "fa":
                    messageText = minimumSettings.getMessages().getPersian();
                    break;
                case "fr":
                    messageText = minimumSettings.getMessages().getFrench();
                    break;
                case "ru":
                    messageText = minimumSettings.getMessages().getRussian();
                    break;
                case "zh-CN":
                    messageText = minimumSettings.getMessages().getSimplifiedChinese();
                    break;
                case "zh-TW":
                    messageText = minimumSettings.getMessages().getTraditionalChinese();
                    break;
                default:
                    messageText = minimumSettings.getMessages().getEnglish();
                    break;
            }
            
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
            
            dialogBuilder.setMessage(messageText);
            dialogBuilder.setCancelable(false);
            
            // Each button is added only when its target (a Play package or an update URL) is
            // configured in the server settings.
            if (!TextUtils.isEmpty(minimumSettings.getGooglePlayPkg())) {
                dialogBuilder.setNeutralButton(AppUtils.getString(R.string.main_not_supported_google_button), new DialogActionListener(this, minimumSettings, 1));
            }
            
            if (!TextUtils.isEmpty(minimumSettings.getUpdateUrl())) {
                dialogBuilder.setPositiveButton(AppUtils.getString(R.string.main_not_supported_update_button), new DialogChoiceListener(this, 0, minimumSettings));
            }
            
            // A changed package name gets the generic title. Otherwise the title is formatted with
            // the version string shown here.
            if (minimumSettings.isPackageNameChanged()) {
                dialogBuilder.setTitle(AppUtils.getString(R.string.main_app_not_supported_title));
            } else {
                dialogBuilder.setTitle(AppUtils.getFormattedString(R.string.main_version_not_supported_title_formatted, "5.1.4"));
            }
            
            dialogBuilder.create().show();
        }

        // The ShutdownOrStartupTask runs on its own thread, so onCreate continues at once without
        // waiting for it.
        Thread startupThread = new Thread(new ShutdownOrStartupTask(this, 0));
        startupThread.start();

        // commit() writes synchronously, so the battery and rating checks further down read the
        // already incremented count. On a first launch the stored value becomes 1.
        int appLaunchCount = AppPreferences.prefs.getInt("app_launch_count_preference", 0);
        AppPreferences.edit().putInt("app_launch_count_preference", appLaunchCount + 1).commit();
        
        adsParent = findViewById(R.id.main_ads_parent);
        
        // loadBannerAd also returns early unless MainService is running, so on a cold start with
        // no service this only checks the config.
        if (MainApplication.serverConfig.getAdsSettings().getMainBannerAd().isEnabled()) {
            loadBannerAd();
        }
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(AppUtils.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        drawerLayout = findViewById(R.id.drawer);
        
        navigationView = findViewById(R.id.navigation);
        
        MenuItem contributeItem = navigationView.getMenu().findItem(R.id.menu_contribute);
        MenuItem translateItem = navigationView.getMenu().findItem(R.id.menu_translate);
        MenuItem telegramItem = navigationView.getMenu().findItem(R.id.menu_telegram);
        
        String telegramLink = MainApplication.serverConfig.getTelegramLink();
        String translationLink = MainApplication.serverConfig.getTranslateAddress();
        
        LOG.debug("telegram link: {}, translation link: {}", telegramLink, translationLink);
        
        // Each link item is visible only when its link is non-empty, and the contribute entry is
        // visible when either one is. For example, an empty translation link with a set Telegram
        // link shows Telegram and contribute, but hides translate.
        translateItem.setVisible(!TextUtils.isEmpty(translationLink));
        telegramItem.setVisible(!TextUtils.isEmpty(telegramLink));
        contributeItem.setVisible(translateItem.isVisible() || telegramItem.isVisible());
        
        vipPointsItem = navigationView.getMenu().findItem(R.id.menu_vip_points);
        quickDohItem = navigationView.getMenu().findItem(R.id.menu_quick_doh);
        
        navigationView.setNavigationItemSelectedListener(new MainNavigationListener(this, translationLink, telegramLink));

        // VIP points start disabled when no VPN service runs. statusReceiver enables the item
        // again on START_SUCCESS or STATUS_RUNNING.
        if (!AppUtils.isServiceRunning(MainService.class)) {
            vipPointsItem.setEnabled(false);
        }
        
        AppCompatImageView btnMenu = findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new NavigationClickListener(this, 1));

        FrameLayout btnLocation = findViewById(R.id.parent_location);
        
        locationImage = findViewById(R.id.image_location);
        locationText = findViewById(R.id.text_location);

        // This needs locationImage and locationText, which are looked up just above.
        updateLocationUi();
        
        btnLocation.setOnClickListener(new ActivityClickListener(this, 1));
        
        // This is computed once here. The status branch below uses it to decide between asking the
        // service and showing the matching "off" text.
        boolean isAnyServiceRunning = AppUtils.isServiceRunning(MainService.class) || AppUtils.isServiceRunning(ProxyService.class);

        // The refresher runs every 3000 ms and the duration task every 1000 ms. Neither starts
        // here; onResume and onStartSuccess post them.
        trafficRefreshTimer = new PeriodicTask(
            new TrafficRefresher(this, 0), 3000
        );

        durationTimer = new PeriodicTask(
            new ActivityBackgroundTask(this, 1), 1000
        );
        
        // statusText has to exist before the first updateStatus call below, which writes to it.
        statusText = findViewById(R.id.text_status);
        
        // A running service gets a "checking" text until its reply arrives. Otherwise the off text
        // follows the mode in priority order: proxy, then DoH-only DNS, then VPN.
        if (isAnyServiceRunning) {
            String message = AppUtils.getString(R.string.main_info_checking_status);
            updateStatus(message, message, MessageLevel.INFO);
            
            // The status query uses IntentCodes.QUERY_PROXY_STATUS in proxy mode and ACTION_STATUS
            // otherwise. The answer comes back through statusReceiver.
            Messages.sendToService(this, AppPreferences.isProxyRunMode() ? IntentCodes.QUERY_PROXY_STATUS : IntentCodes.ACTION_STATUS);
        } else if (AppPreferences.isProxyRunMode()) {
            String message = AppUtils.getString(R.string.main_proxy_off);
            updateStatus(message, message, MessageLevel.INFO);
        } else if (AppPreferences.isDohOnlyDns()) {
            String message = AppUtils.getString(R.string.main_doh_off);
            updateStatus(message, message, MessageLevel.INFO);
        } else {
            String message = AppUtils.getString(R.string.main_vpn_off);
            updateStatus(message, message, MessageLevel.INFO);
        }
        
        txText = findViewById(R.id.text_tx);
        rxText = findViewById(R.id.text_rx);
        
        stickySwitch = findViewById(R.id.btn_switch);
        stickySwitch.setOnSelectedChangeListener(new SwitchChangeListener(this));

        durationText = findViewById(R.id.text_duration);

        // The menu layout has to supply a SwitchMaterial and a MaterialTextView as the action
        // views of these two items, or these casts fail.
        quickDohSwitch = (SwitchMaterial) quickDohItem.getActionView();
        vipPointsText = (MaterialTextView) vipPointsItem.getActionView();
        
        quickDohSwitch.setChecked(AppPreferences.isDohEnabled());
        quickDohSwitch.setOnCheckedChangeListener(new DohToggleListener(this));

        // vipPointsText must be assigned before this call, which is why it comes after the casts
        // above.
        updateVipPoints();
        
        LOG.info("try to register receiver");

        // The receiver is created after every view and menu field is assigned, because its
        // branches write to them. It reads an int "_action" (0 when absent) and a JSON "_data"
        // string. Status payloads are decoded with MainApplication.jsonMapper, and actions that
        // match no branch are ignored.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                final int action = intent.getIntExtra("_action", 0);
                final String data = intent.getStringExtra("_data");
                
                LOG.info("received message from service; action: {}, data: {}", action, data);

                // In the VPN branch, the VIP points item is enabled only on START_SUCCESS and
                // STATUS_RUNNING. The failure, stop, not-running and permission cases disable it,
                // and CONNECTING or DISCONNECTING leave it as it is.
                if (action == IntentCodes.ACTION_VPN_STATUS) {
                    final VpnStatusMessage status = MainApplication.jsonMapper.fromJson(data, VpnStatusMessage.class);
                    
                    switch (status.getStatus()) {
                        case STATUS_NOT_RUNNING: {
                            vipPointsItem.setEnabled(false);
                            
                            onNotRunning(MainActivity.this, false);
                            break;
                        }
                        case CONNECTING: {
                            showProgress();
                            String message = AppUtils.getString(R.string.main_starting_vpn_service);
                            updateStatus(message, message, MessageLevel.INFO);
                            break;
                        }
                        case DISCONNECTING: {
                            showProgress();
                            String message = AppUtils.getString(R.string.main_stopping_vpn_service);
                            updateStatus(message, message, MessageLevel.INFO);
                            break;
                        }
                        // VPN permission is missing, so the consent flow starts. Its answer comes
                        // back through onActivityResult with REQUEST_VPN_PERMISSION.
                        case NEED_PREPARE: {
                            vipPointsItem.setEnabled(false);
                            requestVpnPermission();
                            break;
                        }
                        // A fresh start records a new time and traffic baseline before
                        // onStartSuccess posts the timers and shows the connected state.
                        case START_SUCCESS: {
                            vipPointsItem.setEnabled(true);
                            
                            loadBannerAd();
                            loadInterstitialAd();
                            
                            startConnectionTimer(MainActivity.this);

                            onStartSuccess(MainActivity.this, false);
                            break;
                        }
                        // The baseline is zeroed in both the fields and the preferences before the
                        // error is reported, so a failed start leaves no stale connection time.
                        case START_FAILED: {
                            vipPointsItem.setEnabled(false);
                            
                            resetConnectionData(MainActivity.this);

                            onStartFailed(MainActivity.this, status.getErrorMessage());
                            break;
                        }
                        case STOP_SUCCESS: {
                            vipPointsItem.setEnabled(false);

                            resetConnectionData(MainActivity.this);
                            onDisconnect(MainActivity.this, false);
                            break;
                        }
                        // The service was already running, so the saved baseline is restored
                        // instead of stamping a new one. The duration and traffic therefore keep
                        // counting from the original start after the activity is recreated.
                        case STATUS_RUNNING: {
                            vipPointsItem.setEnabled(true);
                            
                            loadConnectionData(MainActivity.this);
                            
                            loadBannerAd();
                            loadInterstitialAd();
                            
                            onProxyOrVpnConnected(MainActivity.this, false);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (action == IntentCodes.ACTION_PROXY_STATUS) {
                    // The proxy branch mirrors the VPN branch, but it has no NEED_PREPARE case and
                    // never touches the VIP item or ads. The ports are copied before the handlers
                    // that format them into the status text.
                    final ProxyStatusMessage status = MainApplication.jsonMapper.fromJson(data, ProxyStatusMessage.class);

                    switch (status.getStatus()) {
                        case STATUS_NOT_RUNNING: {
                            onNotRunning(MainActivity.this, true);
                            break;
                        }
                        case CONNECTING : {
                            showProgress();
                            String message = AppUtils.getString(R.string.main_starting_proxy_service);
                            updateStatus(message, message, MessageLevel.INFO);
                            break;
                        }
                        case DISCONNECTING: {
                            showProgress();
                            String message = AppUtils.getString(R.string.main_stopping_proxy_service);
                            updateStatus(message, message, MessageLevel.INFO);
                            break;
                        }
                        case START_SUCCESS: {
                            proxyHttpPort = status.getHttpPort();
                            proxySocksPort = status.getSocksPort();
                            
                            startConnectionTimer(MainActivity.this);

                            onStartSuccess(MainActivity.this, true);
                            break;
                        }
                        case START_FAILED: {
                            resetConnectionData(MainActivity.this);
                            
                            onStartFailed(MainActivity.this, status.getErrorMessage());
                            break;
                        }
                        case STOP_SUCCESS: {
                            resetConnectionData(MainActivity.this);
                            onDisconnect(MainActivity.this, true);
                            break;
                        }
                        case STATUS_RUNNING: {
                            proxyHttpPort = status.getHttpPort();
                            proxySocksPort = status.getSocksPort();

                            loadConnectionData(MainActivity.this);
                            
                            onProxyOrVpnConnected(MainActivity.this, true);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (action == IntentCodes.ACTION_LOCATION_FULL) {
                    DialogHelper.info(MainActivity.this, AppUtils.getString(R.string.main_location_info_full)).show();

                    updateLocationUi();
                } else if (action == IntentCodes.ACTION_NO_MULTIPLEX) {
                    resetConnectionData(MainActivity.this);
                    onStartFailed(MainActivity.this, AppUtils.getString(R.string.main_error_no_multiplex));
                } else if (action == IntentCodes.ACTION_RESOLVING_HOSTNAME) {
                    showProgress();
                    String message = AppUtils.getString(R.string.main_resolving_hostname);
                    updateStatus(message, message, MessageLevel.INFO);
                } else if (action == IntentCodes.ACTION_VIP_NO_POINTS) {
                    resetConnectionData(MainActivity.this);
                    onStartFailed(MainActivity.this, AppUtils.getString(R.string.error_vip_no_points));

                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                    
                    dialogBuilder.setTitle(AppUtils.getString(R.string.vip_points_low_dialog_title));
                    dialogBuilder.setMessage(AppUtils.getString(R.string.vip_points_low_dialog_message));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(AppUtils.getString(R.string.vip_points_low_dialog_positive_btn), new OpenVipPointsClickListener(MainActivity.this));
                    dialogBuilder.setNegativeButton(AppUtils.getString(R.string.cancel), new CancelDialogClickListener());
                    
                    if (AppUtils.isServiceRunning(MainService.class)) {
                        dialogBuilder.create().show();
                    }
                } else if (action == IntentCodes.ACTION_NOTIFICATION_PERMISSION) {
                    resetConnectionData(MainActivity.this);
                    onStartFailed(MainActivity.this, AppUtils.getString(R.string.error_notification_permission));
                    
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                    
                    dialogBuilder.setTitle(AppUtils.getString(R.string.notification_permission_dialog_title));
                    dialogBuilder.setMessage(AppUtils.getString(R.string.notification_permission_dialog_message));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(AppUtils.getString(R.string.ok), new NotificationPermissionRequestListener(MainActivity.this));
                    dialogBuilder.setNegativeButton(AppUtils.getString(R.string.cancel), new CancelDialogClickListener());
                    dialogBuilder.create().show();
                }
            }
        };
        
        // From API 33 a receiver flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, new IntentFilter(Messages.ACTION_TO_ACTIVITY), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, new IntentFilter(Messages.ACTION_TO_ACTIVITY));
        }

        // From API 23, once the app has been launched 20 times, the battery optimization prompt
        // appears on each launch. It is skipped when no intent is available or the never-show
        // preference is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppPreferences.prefs.getInt("app_launch_count_preference", 0) >= 20) {
                Intent intent = AppUtils.createBatteryOptimizationIntent();
                if ((intent != null) && !AppPreferences.prefs.getBoolean("never_show_battery_alert_preference", false)) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    
                    String message = AppUtils.getString(R.string.main_battery_optimization_dialog_message);
                    
                    builder.setTitle(AppUtils.getString(R.string.main_battery_optimization_dialog_title));
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    
                    builder.setPositiveButton(AppUtils.getString(R.string.ok), new DialogActionListener(this, intent, 0));
                    builder.setNegativeButton(AppUtils.getString(R.string.no), new NoopDialogClickListener());
                    
                    builder.setNeutralButton(AppUtils.getString(R.string.never), new BatteryAlertDismissListener());
                    
                    builder.create().show();
                }
            }
        }

        // Auto-start runs only when neither service is running and the start-at-launch preference
        // is on. The mode-specific task is delayed 2000 ms, and the toggle event is logged at
        // once.
        if (!AppUtils.isServiceRunning(MainService.class) && !AppUtils.isServiceRunning(ProxyService.class) && AppPreferences.prefs.getBoolean("start_at_launch_preference", false)) {
            if (AppPreferences.isProxyRunMode()) {
                AppUtils.postDelayed(new ProxyStartTask(2, this), 2000L);
            } else {
                AppUtils.postDelayed(new MainStartMessageRunnable(this, 0), 2000L);
            }
            
            MainApplication.logToggleEvent("launch", true);
        }

        // The rating dialog is offered on every launch from the 50th until the submitted flag is
        // set.
        if ((AppPreferences.prefs.getInt("app_launch_count_preference", 0) >= 50) && !AppPreferences.prefs.getBoolean("is_rating_submitted_preference", false)) {
            RatingDialog dialog = new RatingDialog();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        }
        
        Window window = getWindow();
        Resources resources = getResources();
        
        Drawable backgroundDrawable = ResourcesCompat.getDrawable(resources, R.drawable.background_gradient, null);
        
        // setStatusBarColor and setNavigationBarColor only take effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The transparent bars let the gradient window
        // background show behind them.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(backgroundDrawable);
        
        UpdateChecker.showUpdateIfAvailable(this);
        
        // Shown until its version-specific preference is set, and not at all when this instance is
        // already finishing after the terms redirect.
        if (!isFinishing() && !AppPreferences.prefs.getBoolean("need_show_recent_changes_preference_5.1.4", false)) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);

            dialogBuilder.setTitle(AppUtils.getFormattedString(R.string.recent_changes_dialog_title_formatted, BuildConfig.VERSION_NAME));
            dialogBuilder.setMessage(AppUtils.getString(R.string.recent_changes_dialog_message));
            dialogBuilder.setPositiveButton(AppUtils.getString(R.string.ok), new RecentChangesDismissListener());
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();
        }
        
        // The walk starts from the asset root, so each entry is a relative path such as
        // "dir/name". A method name matches only if it equals a full relative path.
        ArrayList<String> assetFiles = new ArrayList<String>();
        listAssetFiles("", assetFiles);
        
        // use the first supported encryption method that is bundled as an asset
        String encryptionMethod = "";
        // The methods are tried in the order the native list gives them, and the first one present
        // among the assets wins. For example, a list of ["a", "b"] with only "b" bundled selects
        // "b".
        JSONArray clientMethods = new JSONObject(MainNative.getEncryptionMethods()).getJSONArray("methods");
        
        for (int i = 0; i < clientMethods.length(); i += 1) {
            String method = clientMethods.getString(i);
            
            if (assetFiles.contains(method)) {
                encryptionMethod = method;
                
                break;
            }
        }
        
        MainNative.checkEncryptionMethod(encryptionMethod);
    }
        
    @Override
    public final void onDestroy() {
        // This undoes the registration made in onCreate, before the activity is torn down.
        unregisterReceiver(statusReceiver);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer. Otherwise the task moves to the background instead of
        // finishing, so the activity and its receiver stay alive. Returning true consumes the key
        // in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                moveTaskToBack(false);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        
        // The stopped flags are set here. onResume clears them again before posting each
        // pollingTask.
        durationTimer.stopped = true;
        trafficRefreshTimer.stopped = true;
        
        LOG.info("timer tasks stopped");
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        LOG.debug("received request code {} and notification permission code: {}", requestCode, IntentCodes.REQUEST_NOTIFICATION_PERMISSION);
        LOG.debug("received permissions {}", TextUtils.join(", ", permissions));
        LOG.debug("received grant results {}", TextUtils.join(", ", Collections.singletonList(grantResults)));
        
        if (requestCode == IntentCodes.REQUEST_NOTIFICATION_PERMISSION) {
            // An empty result array, as given when the request is cancelled, counts as a denial.
            // On a grant, the start is retried after 1000 ms in the current mode.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (AppPreferences.isProxyRunMode()) {
                    AppUtils.postDelayed(new ProxyStartTask(2, this), 1000L);
                } else {
                    AppUtils.postDelayed(new MainModeSwitchRunnable(this, 0), 1000L);
                }
            } else {
                DialogHelper.error(this, AppUtils.getString(R.string.error_notification_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();

        // The remote config is refreshed on every resume.
        ConfigLoader.updateConfig(IntentCodes.getBaseUrl(), null);
        
        // With no service running, the screen is reset to its idle state: the off text for the
        // mode, the switch on the left, zero duration and traffic, and no progress dialog.
        if (!AppUtils.isServiceRunning(MainService.class) && !AppUtils.isServiceRunning(ProxyService.class)) {
            LOG.info("services not running");
            
            if (AppPreferences.isProxyRunMode()) {
                String message = AppUtils.getString(R.string.main_proxy_off);
                updateStatus(message, message, MessageLevel.INFO);
            } else if (AppPreferences.isDohOnlyDns()) {
                String message = AppUtils.getString(R.string.main_doh_off);
                updateStatus(message, message, MessageLevel.INFO);
            } else {
                String message = AppUtils.getString(R.string.main_vpn_off);
                updateStatus(message, message, MessageLevel.INFO);
            }
            
            stickySwitch.setPosition(StickySwitch.Direction.LEFT, false, false);
            
            durationText.setText(AppUtils.getString(R.string.main_duration_zero));
            
            rxText.setText(AppUtils.getString(R.string.main_data_zero));
            txText.setText(AppUtils.getString(R.string.main_data_zero));

            dismissProgress();
        } else {
            // A service is running, so the timers start again and a status check is scheduled
            // after 1000 ms. The progress dialog stays up until a status reply leads to a handler
            // that dismisses it.
            durationTimer.stopped = false;
            AppUtils.handler.post(durationTimer.pollingTask);
            
            trafficRefreshTimer.stopped = false;
            AppUtils.handler.post(trafficRefreshTimer.pollingTask);
            
            LOG.info("timer tasks started");
            
            String message = AppUtils.getString(R.string.main_info_checking_status);
            updateStatus(message, message, MessageLevel.INFO);
            
            showProgress();
            
            AppUtils.postDelayed(new StatusCheckTask(1, this), 1000L);
        }

        updateLocationUi();
        
        // The DoH switch is re-read from preferences on every resume, and a fresh listener is
        // attached.
        quickDohSwitch.setChecked(AppPreferences.isDohEnabled());
        quickDohSwitch.setOnCheckedChangeListener(new DohToggleListener(this));
        
        updateVipPoints();

        // Both ad loads still return early unless MainService is running, so these checks only add
        // the per-ad config gate.
        if (MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd().isEnabled()) {
            loadInterstitialAd();
        }
        
        if (MainApplication.serverConfig.getAdsSettings().getMainBannerAd().isEnabled()) {
            loadBannerAd();
        }
    }

    @Override
    public final boolean shouldShowRequestPermissionRationale(String permission) {
        // This only logs the query and returns the framework's answer.
        LOG.debug("shouldShowRequestPermissionRationale {}", permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        
        // The VPN consent result: approval starts the VPN, and refusal posts MainWarningRunnable
        // after 2000 ms.
        if (requestCode == IntentCodes.REQUEST_VPN_PERMISSION) {
            if (resultCode == RESULT_OK) {
                AppUtils.startVpn();
            } else {
                AppUtils.postDelayed(new MainWarningRunnable(this, 0), 2000L);
            }
        }
        
        if (requestCode == IntentCodes.REQUEST_SETTINGS) {
            if (resultCode == RESULT_OK) {
                // The settings screen asks for a restart through the "need_restart_leaf" extra.
                // result is read only on RESULT_OK.
                if (result.getBooleanExtra("need_restart_leaf", false)) {
                    restartServices();
                }
            }
        }
        
        if (requestCode == IntentCodes.REQUEST_CHOOSE_LOCATION) {
            if (resultCode == RESULT_OK) {
                if (result.getBooleanExtra("changed", false)) {
                    // A new location restarts whichever service is running, checking MainService
                    // first. When neither runs, a start in the current mode is scheduled. Each
                    // path waits 2000 ms.
                    if (AppUtils.isServiceRunning(MainService.class) || AppUtils.isServiceRunning(ProxyService.class)) {
                        LOG.info("restarting services, because location changed");
                        
                        if (AppUtils.isServiceRunning(MainService.class)) {
                            AppUtils.postDelayed(new ModeTask(2, this), 2000L);
                        } else if (AppUtils.isServiceRunning(ProxyService.class)) {
                            AppUtils.postDelayed(new ShutdownOrStartupTask(this, 1), 2000L);
                        }
                    } else {
                        if (AppPreferences.isProxyRunMode()) {
                            AppUtils.postDelayed(new ProxyStartTask(2, this), 2000L);
                        } else {
                            AppUtils.postDelayed(new LocationChangedTask(this), 2000L);
                        }
                    }

                    updateLocationUi();
                }
            }
        }
    }

    public final void requestVpnPermission() {
        // VpnService.prepare returns null when consent has already been given, so the VPN starts
        // at once. Otherwise the system consent screen opens, and its answer arrives in
        // onActivityResult.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            String message = AppUtils.getString(R.string.main_info_granting_permission);
            updateStatus(message, message, MessageLevel.INFO);
            startActivityForResult(intent, IntentCodes.REQUEST_VPN_PERMISSION);
        } else {
            AppUtils.startVpn();
        }
    }

    public final void restartServices() {
        LOG.info("try to restart services...");

        boolean proxyModeSelected = AppPreferences.isProxyRunMode();
        
        boolean mainServiceRunning = AppUtils.isServiceRunning(MainService.class);
        boolean proxyServiceRunning = AppUtils.isServiceRunning(ProxyService.class);
        
        // The restart notice is shown only when some service is actually running.
        if (proxyServiceRunning || mainServiceRunning) {
            DialogHelper.info(this, AppUtils.getString(R.string.main_info_services_restart)).show();
        }

        // ProxyService is checked first, so it decides the path if both report running. For
        // example, a running proxy after the user chose VPN mode gets ProxyToVpnSwitchTask, and a
        // running MainService after the user chose proxy mode gets MainActivityDelayedTask. Each
        // is delayed 2000 ms.
        if (proxyServiceRunning) {
            if (!proxyModeSelected) {
                AppUtils.postDelayed(new ProxyToVpnSwitchTask(this), 2000L);
            } else {
                AppUtils.postDelayed(new ShutdownOrStartupTask(this, 1), 2000L);
            }
        } else if (mainServiceRunning) {
            if (proxyModeSelected) {
                AppUtils.postDelayed(new MainActivityDelayedTask(this, 0), 2000L);
            } else {
                AppUtils.postDelayed(new ServiceRunnable(1, this), 2000L);
            }
        } else {
            LOG.info("return from settings, all services are off.");
        }
    }

    /**
     * AssetManager.list gives an empty array for a file. A path with no children is therefore
     * recorded as a leaf, and a directory is walked into by its path joined with the entry name.
     */
    public final void listAssetFiles(String path, ArrayList<String> list) throws IOException {
        String[] assetList = getAssets().list(path);
        
        if (assetList.length > 0) {
            for (String asset : assetList) {
                // For example, if the root lists ["fonts", "x.bin"] and "fonts" lists ["a.ttf"],
                // the result is ["fonts/a.ttf", "x.bin"]. The empty-path check keeps root entries
                // free of a leading slash.
                listAssetFiles(path.isEmpty() ? asset : path + "/" + asset, list);
            }
        } else {
            list.add(path);
        }
    }

    /**
     * Two texts are taken so the on-screen status and the background popup can differ. The level
     * matters only for the popup.
     */
    public final void updateStatus(final String message, final String messageToShow, final MessageLevel messageLevel) {
        LOG.debug("updateStatus() called with: message = [" + message + "], toastMessage = [" + messageToShow + "], toastLevel = [" + messageLevel + "]");
        
        // In the foreground only statusText changes. In the background a DialogHelper popup is
        // used instead. INFO popups are built without the LENGTH_LONG argument the other levels
        // pass.
        if (MainApplication.isInForeground) {
            statusText.setText(message);
        } else {
            switch (messageLevel) {
                case ERROR:
                    DialogHelper.error(this, messageToShow, Toast.LENGTH_LONG).show();
                    break;
                case WARNING:
                    DialogHelper.warning(this, messageToShow, Toast.LENGTH_LONG).show();
                    break;
                case INFO:
                    DialogHelper.info(this, messageToShow).show();
                    break;
                case SUCCESS:
                    DialogHelper.success(this, messageToShow, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }
    
    public final void fetchPublicIp() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            httpClient = builder.build();
        }

        Request.Builder builder = new Request.Builder();
        builder.get();
        // The check address comes from the backend setting (the main server's /checkip).
        builder.url(IntentCodes.getMainServerUrl() + "/checkip");
        Request request = builder.build();
        
        // OkHttp runs enqueue callbacks off the main thread, so both outcomes hand their work to
        // the UI thread. A failure runs ModeTask 3, and a response passes its full body text to
        // IpResultTask.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                AppUtils.runOnUiThread(new ModeTask(3, MainActivity.this));
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                AppUtils.runOnUiThread(new IpResultTask(MainActivity.this, 1, body));
            }
        });
    }

    // --- General UI updates ---
    
    public final void showProgress() {
        // Showing or dismissing a dialog on an activity that is finishing or destroyed would touch
        // a window that is going away, so both methods skip the call then.
        if (!progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            progressDialog.show();
        }
    }

    public final void dismissProgress() {
        if (progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    public final void updateLocationUi() {
        // The DNS icon is used only in VPN mode with DoH-only DNS. Proxy mode always shows a
        // server location.
        if (!AppPreferences.isProxyRunMode() && AppPreferences.isDohOnlyDns()) {
            locationImage.setImageResource(R.drawable.ic_location_dns);
            locationText.setText(AppUtils.getString(R.string.main_location_dns));
        } else {
            String selectedLocation = AppPreferences.prefs.getString("user_selected_country_code_preference", null);
            
            // No saved country code means the optimal-location entry. A code such as "de" loads
            // "<base>/country_icons/ic_list_de.png" and shows the country name looked up for "DE".
            if (TextUtils.isEmpty(selectedLocation)) {
                locationImage.setImageResource(R.drawable.ic_location_optimal);
                locationText.setText(AppUtils.getString(R.string.optimal_location));
            } else {
                Picasso.get().load(IntentCodes.getBaseUrl() + "/country_icons/ic_list_" + selectedLocation + ".png").into(locationImage);
                locationText.setText(AppUtils.getCountryName(selectedLocation.toUpperCase(Locale.US)));
            }
            
            // The VIP suffix is appended after the name is set, in both the optimal and the
            // country case.
            if (AppPreferences.isVipServerEnabled()) {
                locationText.append(" (" + AppUtils.getString(R.string.vip) + ")");
            }
        }
    }
    
    public final void updateVipPoints() {
        vipPointsText.setGravity(Gravity.CENTER_VERTICAL);
        vipPointsText.setTypeface(vipPointsText.getTypeface(), Typeface.BOLD);
        vipPointsText.setTextColor(getResources().getColor(R.color.colorRed));
        // With no stored value, 5 is shown. The styling is reapplied on each call.
        vipPointsText.setText(String.valueOf(AppPreferences.prefs.getInt("vip_points_preference", 5)));
    }
    
    public final boolean isInterstitialLoaded() {
        // Readiness is only whether an ad object is held. A dismissed ad sets it back to null.
        return interstitialAd != null;
    }
    
    public final void showInterstitialAd() {
        // Nothing happens when no ad is held. The callback is attached before show() so that
        // dismissal handling is in place when the ad closes.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public final void onAdShowedFullScreenContent() {
                }

                @Override
                public final void onAdImpression() {
                }

                // Once onAdDismissedFullScreenContent() is called, the used ad is dropped and the next one starts loading, so a
                // later start has one ready.
                @Override
                public final void onAdDismissedFullScreenContent() {
                    interstitialAd = null;

                    loadInterstitialAd();
                }
            });

            interstitialAd.show(this);
        }
    }
    
    public final void loadInterstitialAd() {
        // Interstitials load only while MainService runs, so proxy mode or an idle app never
        // requests one.
        if (!AppUtils.isServiceRunning(MainService.class)) {
            return;
        }
        
        if (interstitialLoading) {
            LOG.warn("interstitial ad is already loading");
            return;
        }

        // The flag is set before the request so that calls made while it is in flight (from
        // onResume or a status message) are skipped. The outcome goes to
        // MainInterstitialAdCallback.
        interstitialLoading = true;
        
        Bundle extras = new Bundle();
        // The same extras bundle is passed to the AdMob adapter as a network extra in both load
        // methods.
        extras.putString("npa", "0");
        
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        
        AdRequest adRequest = builder.build();

        InterstitialAd.load(this, MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd().getUnitId(), adRequest, new MainInterstitialAdCallback(this));
    }
    
    public final void loadBannerAd() {
        // This has the same MainService and in-flight gates as loadInterstitialAd.
        if (!AppUtils.isServiceRunning(MainService.class)) {
            return;
        }
        
        if (bannerLoading) {
            LOG.warn("banner ad is already loading");
            return;
        }

        bannerLoading = true;
        
        Bundle extras = new Bundle();
        extras.putString("npa", "0");
        
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        
        AdRequest adRequest = builder.build();

        String unitId = MainApplication.serverConfig.getAdsSettings().getMainBannerAd().getUnitId();

        // The request goes through AdLoader as a native ad. MainNativeAdCallback receives the ad,
        // and MainBannerAdListener receives load events.
        AdLoader.Builder loaderBuilder = new AdLoader.Builder(this, unitId);

        MainNativeAdCallback nativeAdCallback = new MainNativeAdCallback(this);
        loaderBuilder.forNativeAd(nativeAdCallback);
        
        MainBannerAdListener adListener = new MainBannerAdListener(this);
        loaderBuilder.withAdListener(adListener);
        
        AdLoader adLoader = loaderBuilder.build();

        adLoader.loadAd(adRequest);
    }

    public static void startConnectionTimer(MainActivity act) {
        // A new baseline is recorded at the moment of a successful start: the current time and
        // both traffic counters for the current mode, each stored in a field and persisted through
        // AppPreferences.
        act.proxyMode = AppPreferences.isProxyRunMode();
        
        act.connectionTime = System.currentTimeMillis();
        AppPreferences.saveConnectionTime(act.connectionTime);
        
        act.lastRxBytes = TrafficCounter.getRxBytes(act.proxyMode);
        AppPreferences.saveLastRxBytes(act.lastRxBytes);
        
        act.lastTxBytes = TrafficCounter.getTxBytes(act.proxyMode);
        AppPreferences.saveLastTxBytes(act.lastTxBytes);
    }
    
    public static void loadConnectionData(MainActivity act) {
        // Each value defaults to 0 when nothing is stored, which is the same state
        // resetConnectionData leaves.
        act.proxyMode = AppPreferences.isProxyRunMode();

        act.connectionTime = AppPreferences.prefs.getLong("connection_time_preference", 0);
        act.lastRxBytes = AppPreferences.prefs.getLong("last_rx_bytes_preference", 0);
        act.lastTxBytes = AppPreferences.prefs.getLong("last_tx_bytes_preference", 0);
        
        LOG.debug("loaded data; proxy? {}, oldTime: {}, lastRx: {}, lastTx: {}", act.proxyMode, act.connectionTime, act.lastRxBytes, act.lastTxBytes);
    }
    
    public static void resetConnectionData(MainActivity act) {
        // The fields and their persisted copies are zeroed together, so a later loadConnectionData
        // cannot bring back a finished connection.
        act.connectionTime = 0;
        AppPreferences.saveConnectionTime(act.connectionTime);
        
        act.lastRxBytes = 0;
        AppPreferences.saveLastRxBytes(act.lastRxBytes);

        act.lastTxBytes = 0;
        AppPreferences.saveLastTxBytes(act.lastTxBytes);
    }
    
    /**
     * The status text is always updated. The timers stop and VpnStateResetTask runs after 800 ms
     * only while in the foreground.
     */
    public static void onDisconnect(MainActivity act, boolean isProxy) {
        LOG.debug("on disconnect called is user in ui? {}", MainApplication.isInForeground);
        
        // isProxy comes from the type of the status message, while the DoH-only choice is read
        // from preferences.
        if (isProxy) {
            act.updateStatus(AppUtils.getString(R.string.main_info_proxy_disconnected), AppUtils.getString(R.string.main_info_proxy_disconnected_toast), MessageLevel.INFO);
        } else if (AppPreferences.isDohOnlyDns()) {
            act.updateStatus(AppUtils.getString(R.string.main_info_doh_disconnected), AppUtils.getString(R.string.main_info_doh_disconnected_toast), MessageLevel.INFO);
        } else {
            act.updateStatus(AppUtils.getString(R.string.main_info_vpn_disconnected), AppUtils.getString(R.string.main_info_vpn_disconnected_toast), MessageLevel.INFO);
        }
        
        // Outside the foreground the timers are left as they are, and onPause has already stopped
        // them.
        if (MainApplication.isInForeground) {
            act.durationTimer.stopped = true;
            act.trafficRefreshTimer.stopped = true;

            LOG.info("timer tasks stopped");

            AppUtils.postDelayed(new VpnStateResetTask(act, isProxy), 800L);
        }
    }
    
    /**
     * Reached from STATUS_RUNNING, when the connection already exists. Unlike onStartSuccess, it
     * neither posts the timers (onResume does that when a service runs) nor touches ads, and it
     * uses the "running" popup texts.
     */
    public static void onProxyOrVpnConnected(MainActivity act, boolean isProxy) {
        if (isProxy) {
            String ip = AppPreferences.prefs.getString("proxy_listen_ip_preference", null);
            
            String formattedString = AppUtils.getFormattedString(R.string.main_info_proxy_connected_formatted, "http://" + ip + ":" + act.proxyHttpPort, "socks5(h)://" + ip + ":" + act.proxySocksPort);
            
            act.updateStatus(formattedString, AppUtils.getString(R.string.main_info_proxy_running_toast), MessageLevel.SUCCESS);
        } else if (AppPreferences.isDohOnlyDns()) {
            act.updateStatus(AppUtils.getString(R.string.main_info_doh_connected), AppUtils.getString(R.string.main_info_doh_connected_toast), MessageLevel.SUCCESS);
        } else {
            // In full VPN mode, the connected text names the loaded config, and a public IP check
            // starts.
            act.updateStatus(AppUtils.getFormattedString(R.string.main_info_vpn_connected_formatted, AppPreferences.loadConfig().getName()), AppUtils.getString(R.string.main_info_vpn_running_toast), MessageLevel.SUCCESS);

            act.fetchPublicIp();
        }
        
        if (MainApplication.isInForeground) {
            act.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, true, false);

            act.dismissProgress();
        }
    }
    
    public static void onStartSuccess(MainActivity act, boolean isProxy) {
        if (isProxy) {
            String ip = AppPreferences.prefs.getString("proxy_listen_ip_preference", null);
            
            String formattedString = AppUtils.getFormattedString(R.string.main_info_proxy_connected_formatted, "http://" + ip + ":" + act.proxyHttpPort, "socks5(h)://" + ip + ":" + act.proxySocksPort);
            
            act.updateStatus(formattedString, AppUtils.getString(R.string.main_info_proxy_connected_toast), MessageLevel.SUCCESS);
        } else if (AppPreferences.isDohOnlyDns()) {
            act.updateStatus(AppUtils.getString(R.string.main_info_doh_connected), AppUtils.getString(R.string.main_info_doh_connected_toast), MessageLevel.SUCCESS);
        } else {
            act.updateStatus(AppUtils.getFormattedString(R.string.main_info_vpn_connected_formatted, AppPreferences.loadConfig().getName()), AppUtils.getString(R.string.main_info_vpn_connected_toast), MessageLevel.SUCCESS);
            
            act.fetchPublicIp();
            
            // MobileAds is initialized only on a full VPN start with ads enabled, not for proxy or
            // DoH-only DNS.
            if (MainApplication.serverConfig.getAdsSettings().isEnabled()) {
                AdInitListener callback = new AdInitListener();

                MobileAds.initialize(act, callback);
            }
        }
        
        // In the foreground, the timers are posted, the switch moves right and the location row is
        // redrawn.
        if (MainApplication.isInForeground) {
            act.durationTimer.stopped = false;
            AppUtils.handler.post(act.durationTimer.pollingTask);
            
            act.trafficRefreshTimer.stopped = false;
            AppUtils.handler.post(act.trafficRefreshTimer.pollingTask);
            
            LOG.info("timer tasks started");
            
            act.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, true, false);

            act.updateLocationUi();
            
            // An interstitial is considered only for a full VPN start. A ready ad is shown and the
            // progress dialog closed. Otherwise AdLoadTimeoutChecker runs on the UI thread, and
            // this method leaves the progress dialog open.
            if (MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd().isEnabled() && !isProxy && !AppPreferences.isDohOnlyDns()) {
                if (act.isInterstitialLoaded()) {
                    act.showInterstitialAd();
                    act.dismissProgress();
                } else {
                    AppUtils.runOnUiThread(new AdLoadTimeoutChecker(act));
                }
            } else {
                act.dismissProgress();
            }
        }
    }
    
    /**
     * The error always goes out through updateStatus. The switch moves back and the progress
     * dialog closes only in the foreground.
     */
    public static void onStartFailed(MainActivity act, String msg) {
        // The same message is used for the status text and the error popup.
        act.updateStatus(msg, msg, MessageLevel.ERROR);
        
        if (MainApplication.isInForeground) {
            act.stickySwitch.setPosition(StickySwitch.Direction.LEFT, true, false);

            act.dismissProgress();
        }
    }
    
    /**
     * Unlike the other handlers, this one dismisses the progress dialog whether or not the app is
     * in the foreground. SendEventRunnable runs after 2000 ms.
     */
    public static void onNotRunning(MainActivity act, boolean isProxy) {
        // The same generic error text is used for both VPN and proxy. isProxy only reaches
        // SendEventRunnable and the log.
        String message = AppUtils.getString(R.string.main_error_unknown);
        act.updateStatus(message, message, MessageLevel.ERROR);
        
        act.dismissProgress();

        AppUtils.postDelayed(new SendEventRunnable(isProxy), 2000L);
        
        LOG.debug("not running; proxy? {}", isProxy);
    }
}
