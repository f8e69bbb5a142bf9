/*
 * Groups the integer codes by hundreds: activity results and permission requests in the 100s,
 * pending intents in the 200s, notification ids in the 300s, messages to the services in the 1000s
 * and messages to the main screen in the 2000s. The lookups read the backend settings on every
 * call instead of caching them, so getBaseUrl picks up a config loaded later.
 */
package constants;

import android.text.TextUtils;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

import app.config.AppUtils;

/**
 * Request codes, notification ids, the message codes sent between the screens and the services
 * (int extra "_action" of the app's message broadcasts), and the backend addresses.
 */
public final class IntentCodes {
    // activity results and permission requests
    public static final int REQUEST_VPN_PERMISSION = 100;
    public static final int REQUEST_SETTINGS = 101;
    public static final int REQUEST_CHOOSE_LOCATION = 102;
    public static final int REQUEST_NOTIFICATION_PERMISSION = 103;
    public static final int ADD_PROXY_REQUEST = 104;

    // pending intents
    public static final int REQUEST_MAIN_ACTIVITY = 200;
    public static final int REQUEST_START_SERVICE = 201;
    public static final int REQUEST_KEEP_ALIVE_ALARM = 202;
    public static final int REVOKE_ALARM_REQUEST_CODE = 203;
    public static final int STOP_PROXY_REQUEST_CODE = 204;
    public static final int STOP_VPN_REQUEST_CODE = 205;

    // notification ids
    public static final int PROXY_NOTIFICATION_ID = 300;
    /**
     * Posting with an id already in use replaces that notification, so the proxy and VPN services
     * keep separate ids.
     */
    public static final int VPN_NOTIFICATION_ID = 301;
    public static final int NOTIFICATION_KEEP_ALIVE = 302;
    public static final int NOTIFICATION_BOOT = 303;
    public static final int FIREBASE_NOTIFICATION = 304;

    // messages to the services ("org.brividex.android.message_service")
    public static final int ACTION_STATUS = 1001;
    public static final int QUERY_PROXY_STATUS = 1002;
    public static final int STOP_PROXY = 1003;
    public static final int STOP_VPN = 1004;
    public static final int ACTION_STOP = 1005;
    public static final int ACTION_UPDATE = 1006;
    public static final int PROXY_SERVICE_CREATED = 1007;

    // messages to the main screen ("org.brividex.android.message_activity")
    public static final int ACTION_VPN_STATUS = 2001;
    public static final int ACTION_PROXY_STATUS = 2002;
    public static final int ACTION_LOCATION_FULL = 2003;
    public static final int ACTION_NO_MULTIPLEX = 2004;
    public static final int ACTION_RESOLVING_HOSTNAME = 2005;
    public static final int ACTION_VIP_NO_POINTS = 2006;
    public static final int ACTION_NOTIFICATION_PERMISSION = 2007;

    private IntentCodes() {
    }

    /**
     * The backend that serves the config, the server lists and the CA file: the string resource
     * main_server_url, or the system property "backend.url" where a run points it elsewhere.
     */
    public static String getMainServerUrl() {
        // The system property, when present, wins over the resource; with no property set, the
        // resource string is returned.
        return System.getProperty("backend.url", AppUtils.getString(R.string.main_server_url));
    }

    /**
     * Base of the pages and icons: the loaded config's base_url, else the main server.
     */
    public static String getBaseUrl() {
        String baseUrl = MainApplication.serverConfig == null ? null : MainApplication.serverConfig.getBaseUrl();
        // TextUtils.isEmpty treats null and "" alike, so a missing config, a null base_url and an
        // empty one all fall back to the main server.
        return TextUtils.isEmpty(baseUrl) ? getMainServerUrl() : baseUrl;
    }

    public static String getBaseEmail() {
        // This lookup has no fallback and returns null until the config is loaded.
        return MainApplication.serverConfig == null ? null : MainApplication.serverConfig.getBaseEmailAddress();
    }
}
