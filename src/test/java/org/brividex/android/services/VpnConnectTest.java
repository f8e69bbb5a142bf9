/*
 * Follows one VPN session from start to end through the UI. The switch first meets a pending
 * consent, so the test answers the consent activity with RESULT_OK after clearing the prepare
 * result. MainService is then started and left to connect. The test checks the connected status
 * and duration, the leaf config written with the tun interface's descriptor, and the notification.
 * Turning the switch off must then run the status sequence from connecting to stop success and
 * leave no leaf thread.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.others.MainNative;
import org.brividex.android.ui.StickySwitch;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.config.AppPreferences;
import app.config.CoreConfigBuilder;
import app.model.ServerModel;
import app.vpn.message.VpnStatusMessage.VpnStatus;
import backend.BackendServer;
import constants.IntentCodes;

/**
 * VPN mode as a user drives it: the switch, the consent screen, the host pre-resolution, MainService with the
 * leaf stand-in, the connected screen and notification, then the switch off and the stop sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    /**
     * Stops the native core and DoH so the connection does not outlive the test.
     */
    @After
    public void stopCore() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    @Test
    public void switchOnAskForConsentConnectsTheVpnAndSwitchOffDisconnectsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the tun device with the LAN left out and only the app's own package routed (IPv6 is on by default); fixed
        // DNS servers (the default picks one of the config's at random on every build)
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).putBoolean("bypass_lan_preference", true)
                .putBoolean("per_app_enabled_preference", true).putString("remote_dns_servers_preference", "9.9.9.9,149.112.112.112").commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Any non-null prepare result makes the switch ask for consent; only the request code is
        // checked, not this intent.
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.text_status);

        main.stickySwitch.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentCodes.REQUEST_VPN_PERMISSION, request.requestCode);
        assertEquals(main.getString(R.string.main_info_granting_permission), status.getText().toString());
        // Cleared before RESULT_OK is delivered, so any later prepare check finds consent in
        // place.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

        // The start follows the host pre-resolution, so the test polls until MainService is the
        // next start instead of reading it at once.
        AppTestSupport.waitFor(() -> AppTestSupport.nextStartIs(MainService.class));
        ServiceController<MainService> service = AppTestSupport.startNextService(MainService.class);
        AppTestSupport.idle(2000);
        Thread.sleep(1000); // the duration counts wall-clock time
        // The first 2000 ms idle lets the connection come up. After a one-second real sleep, the
        // next idle refreshes the duration so it no longer shows the zero text.
        AppTestSupport.idle(1000);

        ServerModel server = AppPreferences.loadConfig();
        assertTrue(status.getText().toString().startsWith(main.getString(R.string.main_info_vpn_connected_formatted, server.getName())));
        assertEquals(StickySwitch.Direction.RIGHT, main.stickySwitch.getDirection());
        assertNotEquals(main.getString(R.string.main_duration_zero), ((TextView) main.findViewById(R.id.text_duration)).getText().toString());
        String received = new String(Files.readAllBytes(new File(app.getFilesDir(), "leaf.encrypted_json").toPath()));
        // The expected config puts the tun descriptor where proxy mode passes 0, and uses 0 for
        // both proxy ports and the last argument.
        String built = MainApplication.jsonMapper.toJson(CoreConfigBuilder.buildConfig(server.getIp(), server.getConfigs(), service.get().tunInterface.getFd(), 0, 0, 0));
        assertEquals(built, received);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(IntentCodes.VPN_NOTIFICATION_ID);
        assertEquals(server.getName(), notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The notification's text must have changed from its first message, and its subtext must
        // carry the server name.
        assertNotEquals("the speed meter replaced the first text", app.getString(R.string.vpn_notification_message),
                notification.extras.getString(Notification.EXTRA_TEXT));

        main.stickySwitch.performClick();
        AppTestSupport.idle(4000);
        // The 4000 ms idle covers the whole stop. The statuses must have been recorded in exactly
        // this order, once each.
        assertEquals(Arrays.asList(VpnStatus.CONNECTING, VpnStatus.START_SUCCESS, VpnStatus.DISCONNECTING, VpnStatus.STOP_SUCCESS), AppTestSupport.vpnStatuses());
        assertEquals(main.getString(R.string.main_info_vpn_disconnected), status.getText().toString());
        assertEquals(StickySwitch.Direction.LEFT, main.stickySwitch.getDirection());
        assertNull(service.get().leafThread);
    }
}
