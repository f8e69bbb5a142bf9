/*
 * Static helpers shared across the app. Main-thread work goes through handler, and background work
 * through one cached thread pool. startVpn and startProxyService both call chooseServer first,
 * which reads ConfigLoader's server map and the user's preferences and writes the chosen server
 * back into AppPreferences. File export and import are two steps: exportToFile or openFile starts
 * a picker with a fixed request code, and the picker's result is later given to
 * handleActivityResult, which does the I/O on the pool.
 */
package app.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.exception.NoMultiplexServerException;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.ServerModel;
import app.service.Messages;
import app.support2.AesEncryptor;
import app.support2.DnsResolver;
import constants.IntentCodes;
import ui.DialogHelper;

/**
 * Static helpers shared by the whole app: resources, main-thread and background execution,
 * service state, device facts, clipboard, and the storage-access-framework file export/import.
 */
public final class AppUtils {
    public static final Logger logger = LoggerFactory.getLogger(AppUtils.class);
    public static final Random random = new Random();
    /** Main-looper handler (MainApplication assigns it again on start). */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /** Request code of the "save to file" document picker. */
    public static final int REQUEST_EXPORT_FILE = 401;
    /** Request code of the "open file" document picker. */
    public static final int REQUEST_IMPORT_FILE = 402;

    /**
     * A cached pool reuses idle threads and creates new ones on demand, so a task passed to
     * execute never waits behind a busy one.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The language values getDeviceLang may return; any other language becomes en.
     */
    private static final List<String> LANGUAGES = Arrays.asList("en", "fa", "ru", "zh-CN", "zh-TW", "fr");

    /** Whether a service of the app has been started and not yet stopped. */
    public static volatile boolean running;

    private AppUtils() {
    }

    /** Runs an action the caller hands over, e.g. after a task has finished. */
    public interface Action {
        void perform();
    }

    /**
     * Hooks around a document-picker result: onStart before the work (show progress), onFinish
     * when it is done (hide progress), onResult with the text read from an opened file, onCancel
     * after a file has been written.
     */
    public interface ActivityResultCallback {
        void onStart();

        void onFinish();

        void onResult(String content);

        void onCancel();
    }

    /** The screen's (locale-applied) resources, set by AbstractBaseActivity; null until then. */
    public static Resources resources;

    public static Resources getResources() {
        // Until a screen sets resources, the application's resources are used, so strings still
        // resolve, but without that screen's locale.
        return resources != null ? resources : MainApplication.appContext.getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public static void runOnUiThread(Runnable runnable) {
        // post always queues, so the runnable runs later even when called from the main thread.
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** Runs the task on a background thread. */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) MainApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports; matching is by
        // fully qualified class name.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the VPN once the user has consented: tells the screen that the server hosts are
     * being resolved, resolves them, then ServiceStarter starts MainService.
     */
    public static void startVpn() {
        Context context = MainApplication.appContext;
        // This message goes out before chooseServer, so the screen hears of resolution even when a
        // multiplex refusal follows.
        Messages.sendToActivity(context, IntentCodes.ACTION_RESOLVING_HOSTNAME, null);
        ServerModel server;
        try {
            server = chooseServer();
        } catch (NoMultiplexServerException e) {
            Messages.sendToActivity(context, IntentCodes.ACTION_NO_MULTIPLEX, null);
            return;
        }
        if (server == null || server.getConfigs() == null || server.getConfigs().isEmpty()) {
            // nothing to resolve: MainService reports the missing server itself
            new ServiceStarter().onComplete();
            return;
        }
        // Both IPv6 preferences default to false when never stored.
        DnsResolver.resolveAll(server,
                AppPreferences.prefs.getBoolean("ipv6_preferences", false),
                AppPreferences.prefs.getBoolean("prefer_ipv6_preferences", false),
                new ServiceStarter());
    }

    /**
     * Picks a server of the chosen location (of any location for the optimal one) from the list of
     * its tier and stores it as the current config the services read. A chosen location that is no
     * longer in the list is dropped for the optimal one, and the screen is told. In multiplex-only
     * mode the list holds only the amux and quic configs: a location without one is refused.
     */
    public static ServerModel chooseServer() throws NoMultiplexServerException {
        HashMap<String, List<ServerModel>> servers = ConfigLoader.loadServers(AppPreferences.isVipServerEnabled());
        String country = AppPreferences.prefs.getString("user_selected_country_code_preference", null);
        // Refusal needs both multiplex flags. With no chosen country, it fires only when the map
        // is empty; with one, only when that country is missing. For example, multiplex-only with
        // country "de" and keys {"nl"} throws before the reset below can run.
        if (AppPreferences.prefs.getBoolean("use_multiplexing_preference", false) && AppPreferences.prefs.getBoolean("only_multiplexing_preference", false)
                && (country == null ? servers.isEmpty() : !servers.containsKey(country))) {
            throw new NoMultiplexServerException();
        }
        // Outside multiplex-only mode, a stored "de" missing from keys {"nl","us"} is reset to
        // auto, and nl or us is drawn below.
        if (country != null && !servers.containsKey(country)) {
            AppPreferences.setSelectedCountryCode("auto");
            Messages.sendToActivity(MainApplication.appContext, IntentCodes.ACTION_LOCATION_FULL, null);
            country = null;
        }
        // An empty map returns the stored config without writing anything new.
        if (servers.isEmpty()) {
            return AppPreferences.loadConfig();
        }
        if (country == null) {
            List<String> countries = new ArrayList<>(servers.keySet());
            // The location is drawn uniformly first, then a server within it, so a location with
            // one server is picked as often as one with ten.
            country = countries.get(random.nextInt(countries.size()));
        }
        List<ServerModel> list = servers.get(country);
        ServerModel server = list.get(random.nextInt(list.size()));
        // The server's JSON passes through AesEncryptor before storage. commit is called before
        // returning, so a service started next reads this choice.
        AppPreferences.edit().putString("current_country_code_preference", country)
                .putString("current_config_preference", AesEncryptor.instance.encrypt(MainApplication.jsonMapper.toJson(server)))
                .commit();
        return server;
    }

    public static void startProxyService() {
        Context context = MainApplication.appContext;
        try {
            // Called for the server it stores. A multiplex refusal returns before ProxyService is
            // started.
            chooseServer();
        } catch (NoMultiplexServerException e) {
            Messages.sendToActivity(context, IntentCodes.ACTION_NO_MULTIPLEX, null);
            return;
        }
        ContextCompat.startForegroundService(context, new Intent(context, ProxyService.class));
    }

    public static void startVpnService() {
        Context context = MainApplication.appContext;
        // Unlike startVpn, this starts MainService directly, with no server choice or host
        // resolution.
        ContextCompat.startForegroundService(context, new Intent(context, MainService.class));
    }

    public static void setRunningState(boolean state) {
        // running is volatile, so this write is visible to other threads without a lock.
        running = state;
    }

    @SuppressWarnings("deprecation")
    public static boolean hasNoNetwork() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Both no active network and an active one that is not connected count as no network.
        return info == null || !info.isConnected();
    }

    public static String getCurrentProcessName() {
        // API 28 and up provide Application.getProcessName; older versions read
        // /proc/self/cmdline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
            // The name ends at the first NUL within the bytes one read returns, up to 256. A name
            // with no NUL in those bytes is cut at the number of bytes read.
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            // A read of -1 at end of file, or of zero bytes, gives null.
            if (length <= 0) {
                return null;
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        } catch (Exception e) {
            logger.error("can not read the process name", e);
            return null;
        }
    }

    /** The device language as one of the app's language values (en when the app has none for it). */
    public static String getDeviceLang() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Chinese is split by script or region: Hant, TW, HK and MO mean zh-TW, and anything else
        // zh-CN. For example, zh_HK gives zh-TW and zh_SG gives zh-CN.
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
                    || "HK".equals(country) || "MO".equals(country);
            language = traditional ? "zh-TW" : "zh-CN";
        }
        // For example, de is not in LANGUAGES, so it becomes en.
        return LANGUAGES.contains(language) ? language : "en";
    }

    /** The display name of a country code, in the language the app shows. */
    public static String getCountryName(String countryCode) {
        if (countryCode == null) {
            return "";
        }
        // Names use the first locale of the current resources' configuration, so they follow the
        // app language rather than the device default.
        Locale display = getResources().getConfiguration().getLocales().get(0);
        String name = new Locale("", countryCode).getDisplayCountry(display);
        // When the display name is empty, the code itself is returned.
        return name.isEmpty() ? countryCode : name;
    }

    public static String getBuildInfo() {
        return getArchitecture();
    }

    public static String getUserAgent() {
        // Built from the device's release, model and build id in the Dalvik user-agent format.
        return "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }

    /** The device's preferred ABI, e.g. arm64-v8a. */
    public static String getArchitecture() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first entry is the most preferred ABI; universal is returned when the list is absent
        // or empty.
        return abis != null && abis.length > 0 ? abis[0] : "universal";
    }

    public static boolean isValueInArray(int arrayRes, String value) {
        return Arrays.asList(getResources().getStringArray(arrayRes)).contains(value);
    }

    /** The battery-optimization settings screen, or null where the device has none. */
    public static Intent createBatteryOptimizationIntent() {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Resolved first so callers never start an intent that no activity can handle.
        if (intent.resolveActivity(MainApplication.appContext.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    public static void openPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            DialogHelper.error(activity, getString(R.string.error_no_app_found)).show();
        }
    }

    public static void sendEmail(Activity activity, String[] addresses, String subject) {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; the recipients go
        // in EXTRA_EMAIL rather than the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogHelper.error(activity, getString(R.string.error_no_app_found)).show();
        }
    }

    /** A byte count as text, e.g. 512 B, 1.5 KB, 2.0 MB. */
    public static String formatBytes(long bytes) {
        // Values below 1024 stay in whole bytes.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            // Divides by 1024 until the value is under 1024 or the unit reaches TB. For example,
            // 1536 gives 1.5 KB, and 3221225472 takes three steps to give 3.0 GB. Past TB the
            // value stays in TB, so 2048 TB prints as 2048.0 TB.
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held; label is the description attached to the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /** The clipboard text, or null when it holds none. */
    public static String readClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read; coerceToText turns a non-text item such as a URI into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    /** Asks the user where to save fileName; the result comes back with REQUEST_EXPORT_FILE. */
    public static void exportToFile(Activity activity, Fragment fragment, String fileName, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        // EXTRA_TITLE is only the suggested name; the user can change it.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startForResult(activity, fragment, intent, REQUEST_EXPORT_FILE);
    }

    /** Asks the user for a file to open; the result comes back with REQUEST_IMPORT_FILE. */
    public static void openFile(Activity activity, Fragment fragment, String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            if (mimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        startForResult(activity, fragment, intent, REQUEST_IMPORT_FILE);
    }

    @SuppressWarnings("deprecation")
    private static void startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        try {
            // Starting from the fragment delivers the result to the fragment's onActivityResult
            // instead of the activity's.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // When a fragment started the picker, the dialog uses the fragment's context.
            Context context = fragment != null ? fragment.requireContext() : activity;
            DialogHelper.error(context, getString(R.string.error_no_app_found)).show();
        }
    }

    /**
     * Finishes a document-picker result: a chosen save location gets the text of exportText
     * written to it (StringWriteTask); an opened file is read and handed to the callback
     * (UriReadTask). Other request codes and cancelled pickers are ignored.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                            Callable<String> exportText, ActivityResultCallback callback) {
        // Cancelled pickers, missing data and a null URI all return here, before callback.onStart,
        // so no callback method runs.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_EXPORT_FILE) {
            callback.onStart();
            // onStart fires on the calling thread, and the write itself then runs on the pool.
            execute(new StringWriteTask(exportText, activity.getContentResolver(), data.getData(), activity, callback));
        } else if (requestCode == REQUEST_IMPORT_FILE) {
            callback.onStart();
            execute(new UriReadTask(activity.getContentResolver(), data.getData(), activity, callback));
        }
    }

    public static void shareText(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        // A non-Activity context has no task for the chooser to join, so NEW_TASK is required to
        // start it from one.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
