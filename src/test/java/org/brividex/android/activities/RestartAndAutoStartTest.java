/*
 * Robolectric tests cover when the main activity stops and starts its services: coming back from
 * Settings or the location chooser, at launch with start-at-launch on, and after the notification
 * permission is granted. Each case marks which service is running with AppTestSupport.setRunning,
 * triggers the action, and then checks, in order, a stop broadcast whose "_action" extra holds the
 * expected code and the next service started. The idles between the checks give the activity's
 * delayed work time to run, and nextStartedService waits for the start instead of assuming one
 * delay. One test goes further and checks that a restarted proxy picks up the new SOCKS port and
 * credentials.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;
import org.brividex.android.ui.StickySwitch;

import java.io.File;
import java.nio.file.Files;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.support2.AesEncryptor;
import constants.IntentCodes;

/** The main screen's restarts after a settings change, the auto-start at launch and the notification-permission retry. */
@RunWith(RobolectricTestRunner.class)
public class RestartAndAutoStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void acceptTermsAndStoreAServer() {
        // A stored server with an empty configs list, saved encrypted as the current config
        // together with a country code, so the main screen has a server to start.
        String server = "{\"name\":\"DE-1\",\"location\":\"Frankfurt\",\"ip\":\"127.0.1.1\",\"configs\":[]}";
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true)
                .putString("current_country_code_preference", "de")
                .putString("current_config_preference", AesEncryptor.instance.encrypt(server)).commit();
        // A null prepare result counts as VPN consent already given, so a VPN start needs no
        // consent screen.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopCore() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    @Test
    public void settingsLeftWithVpnModeWhileTheProxyRunsStopTheProxyAndStartTheVpn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The proxy is marked running only after the main activity is set up. Run mode keeps its
        // default, which the expected MainService start shows to be the VPN.
        AppTestSupport.setRunning(ProxyService.class, true);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.menu_settings, 0);
        // The drawer's Settings item starts SettingsActivity for a result. Robolectric does not
        // pass results between activities, so the test builds SettingsActivity from that intent,
        // backs out of it and hands its result to main itself.
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentCodes.REQUEST_SETTINGS, toSettings.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        settings.onBackPressed();
        shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // 2100 ms passes before the stop broadcast is checked. The switching-mode status and the
        // VPN start come after further idles.
        AppTestSupport.idle(2100);
        assertTrue(sent(IntentCodes.STOP_PROXY));
        AppTestSupport.idle(1000);
        assertEquals(main.getString(R.string.main_info_switching_mode), ((TextView) main.findViewById(R.id.text_status)).getText().toString());
        AppTestSupport.idle(4000);
        assertEquals(MainService.class.getName(), nextStartedService());
    }

    @Test
    public void eachRestartCaseStopsTheRunningServiceAndStartsTheChosenMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Arguments: the trigger, the running service, the run mode, the expected stop code and
        // the expected started service. In the second case, for example, MainService is running in
        // proxy mode, so STOP_VPN must be sent and then ProxyService started.
        restartCase(main::restartServices, ProxyService.class, "proxy", IntentCodes.STOP_PROXY, ProxyService.class);
        restartCase(main::restartServices, MainService.class, "proxy", IntentCodes.STOP_VPN, ProxyService.class);
        restartCase(main::restartServices, MainService.class, "vpn", IntentCodes.STOP_VPN, MainService.class);
        Intent changed = new Intent().putExtra("changed", true);
        // A location-chooser result with "changed" set restarts the services in the same way as
        // restartServices.
        restartCase(() -> main.onActivityResult(IntentCodes.REQUEST_CHOOSE_LOCATION, Activity.RESULT_OK, changed),
                MainService.class, "vpn", IntentCodes.STOP_VPN, MainService.class);
        restartCase(() -> main.onActivityResult(IntentCodes.REQUEST_CHOOSE_LOCATION, Activity.RESULT_OK, changed),
                ProxyService.class, "proxy", IntentCodes.STOP_PROXY, ProxyService.class);
    }

    private void restartCase(Runnable trigger, Class<? extends android.app.Service> running, String mode, int stopCode,
                             Class<?> started) throws Exception {
        // Mode and running flags are set for each case. Broadcasts and started services are
        // cleared so that sent() and nextStartedService see only this case's.
        AppPreferences.prefs.edit().putString("run_mode_preference", mode).commit();
        AppTestSupport.setRunning(MainService.class, running == MainService.class);
        AppTestSupport.setRunning(ProxyService.class, running == ProxyService.class);
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearStartedServices();
        trigger.run();
        AppTestSupport.idle(2100);
        assertTrue(sent(stopCode));
        AppTestSupport.idle(5000);
        // The message names the case, for example "MainService running, proxy mode".
        assertEquals(running.getSimpleName() + " running, " + mode + " mode", started.getName(), nextStartedService());
    }

    @Test
    public void startAtLaunchStartsTheVpn() throws Exception {
        // Stored before the activity is built, so the flag is in place when the screen starts.
        AppPreferences.prefs.edit().putBoolean("start_at_launch_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle(2100);
        assertEquals(main.getString(R.string.main_starting_vpn_launched), ((TextView) main.findViewById(R.id.text_status)).getText().toString());
        AppTestSupport.idle(1000);
        assertEquals(MainService.class.getName(), nextStartedService());
    }

    @Test
    public void vpnWithoutNotificationPermissionAsksForItAndStartsAgainOnceGranted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        // No POST_NOTIFICATIONS grant here. The service, started by hand, makes the main screen
        // show the missing-permission status and a dialog.
        AppUtils.startVpnService();
        AppTestSupport.startNextService(MainService.class);
        AppTestSupport.idle(100);
        assertEquals(main.getString(R.string.error_notification_permission), ((TextView) main.findViewById(R.id.text_status)).getText().toString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(IntentCodes.REQUEST_NOTIFICATION_PERMISSION, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The permission is granted in the shadow app and then reported to the activity, which
        // starts MainService again within about a second.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestSupport.idle(1100);
        assertEquals(MainService.class.getName(), nextStartedService());
    }

    @Test
    public void backFromSettingsRestartsTheRunningProxyWithTheNewSocksPortAndCredentials() throws Exception {
        // Proxy mode, both ports and remote DNS are stored before the activity is built, so the
        // first proxy start uses them.
        AppPreferences.prefs.edit().putString("run_mode_preference", "proxy")
                .putString("http_proxy_port_preference", "18080").putString("socks5_proxy_port_preference", "11080")
                .putString("remote_dns_servers_preference", "9.9.9.9").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        // Setting the switch to the right side asks for ProxyService, which the next line creates
        // and starts.
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        ServiceController<ProxyService> proxy = AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);
        assertTrue(proxy.get().isProxyRunning());

        SettingsActivity settings = SettingsTest.openSettings(main);
        PreferenceFragmentCompat proxyMode = SettingsTest.screen(SettingsTest.open(settings, "proxy_mode_settings_preference"));
        // The SOCKS port changes from 11080 to 11081 and inbound auth is turned on with
        // credentials. Leaving Settings with these changes must restart the running proxy.
        SettingsTest.enter(proxyMode, "socks5_proxy_port_preference", "11081");
        proxyMode.findPreference("inbound_proxy_auth_enabled_preference").performClick();
        SettingsTest.enter(proxyMode, "inbound_proxy_username_preference", "me");
        SettingsTest.enter(proxyMode, "inbound_proxy_password_preference", "secret");
        SettingsTest.leave(main, settings);

        AppTestSupport.idle(2100);
        assertTrue(sent(IntentCodes.STOP_PROXY));
        // After STOP_PROXY the proxy must stop itself. It is then destroyed and marked not
        // running, so the activity sees nothing running and starts a new one.
        AppTestSupport.waitFor(() -> shadowOf(proxy.get()).isStoppedBySelf());
        assertTrue(shadowOf(proxy.get()).isStoppedBySelf());
        proxy.destroy();
        AppTestSupport.setRunning(ProxyService.class, false);
        AppTestSupport.idle(3000);
        ServiceController<ProxyService> restarted = AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);
        assertTrue(restarted.get().isProxyRunning());
        // The restarted proxy's config file must hold the new port and both credentials as written
        // in Settings.
        String written = new String(Files.readAllBytes(new File(main.getFilesDir(), "leaf.encrypted_json").toPath()));
        assertTrue(written, written.contains("\"port\":11081") && written.contains("\"me\"") && written.contains("\"secret\""));
        restarted.destroy();
    }

    @Test
    public void backFromSettingsWithNothingRunningStartsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        SettingsTest.leave(main, SettingsTest.openSettings(main));
        // 6000 ms is longer than the other tests wait for a restart, yet nothing is started and no
        // stop broadcast is sent.
        AppTestSupport.idle(6000);
        assertNull(AppTestSupport.next());
        assertFalse(sent(IntentCodes.STOP_PROXY) || sent(IntentCodes.STOP_VPN));
    }

    /** The next service the app starts, waiting for the background steps (host resolution) before it. */
    private static String nextStartedService() throws InterruptedException {
        // A one-element array lets the lambda keep the service it found, since a lambda can only
        // capture effectively final locals.
        String[] started = new String[1];
        AppTestSupport.waitFor(() -> (started[0] = AppTestSupport.next()) != null);
        return started[0];
    }

    /**
     * Stop requests are told apart by their int "_action" extra. An intent without that extra
     * reads as 0, which matches no stop code.
     */
    private boolean sent(int code) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getIntExtra("_action", 0) == code) {
                return true;
            }
        }
        return false;
    }
}
