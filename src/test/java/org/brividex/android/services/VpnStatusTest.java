/*
 * Robolectric tests that run MainActivity and MainService against a local BackendServer started
 * once for the class. One test starts the VPN from a first screen, opens a second screen, and
 * expects it to show the running VPN and stop it. The other expects starts to be refused in two
 * ways: in the activity when no multiplex server exists, and after the service runs when VIP
 * points are zero. Robolectric only records service starts, so each start is run by hand with
 * AppTestSupport.startNextService after waiting for it to be queued.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.others.MainNative;
import org.brividex.android.ui.StickySwitch;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;

import app.config.AppPreferences;
import app.vpn.message.VpnStatusMessage.VpnStatus;
import backend.BackendServer;

/** The main screen reopened while the VPN runs asks it for its status; starts without a multiplex server or VIP points are refused. */
@RunWith(RobolectricTestRunner.class)
public class VpnStatusTest {
    /**
     * Static and shared by every test in the class; it is created in startBackend and closed in
     * stopBackend.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    @Before
    public void consentGiven() {
        // Skips the terms screen, grants notifications and makes VPN consent already given before
        // each test, so a switch tap can go straight to starting.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopCore() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    @Test
    public void reopenedMainScreenShowsTheRunningVpn() throws Exception {
        // The first screen starts the VPN, and the test waits until a MainService start is queued.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.stickySwitch.performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.nextStartIs(MainService.class));
        // Runs the queued start by hand, since Robolectric does not create services on its own.
        AppTestSupport.startNextService(MainService.class);
        AppTestSupport.idle(1500);

        // no interstitial: the splash would wait 15 s for one the ad stand-in never fills
        MainApplication.serverConfig.getAdsSettings().getMainInterstitialAd().setEnabled(false);
        // A second MainActivity instance stands for the reopened screen; the first is left as it
        // was.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = reopened.findViewById(R.id.text_status);
        AppTestSupport.idle(1500);
        List<VpnStatus> statuses = AppTestSupport.vpnStatuses();
        // The newest recorded status must be RUNNING after the reopened screen has had 1500 ms to
        // get it.
        assertEquals(VpnStatus.STATUS_RUNNING, statuses.get(statuses.size() - 1));
        // startsWith allows text after the connected-to-server line built from the saved config's
        // name.
        assertTrue(status.getText().toString().startsWith(
                reopened.getString(R.string.main_info_vpn_connected_formatted, AppPreferences.loadConfig().getName())));
        assertEquals(StickySwitch.Direction.RIGHT, reopened.stickySwitch.getDirection());

        // A second tap on the reopened screen's switch must stop the VPN and show the disconnected
        // text within 4000 ms of idling.
        reopened.stickySwitch.performClick();
        AppTestSupport.idle(4000);
        assertEquals(reopened.getString(R.string.main_info_vpn_disconnected), status.getText().toString());
    }

    @Test
    public void startsWithoutAMultiplexServerOrWithoutVipPointsAreRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.text_status);
        // DE with only-multiplex set has no usable server, so the tap is refused in the activity.
        AppPreferences.setSelectedCountryCode("de");
        AppPreferences.prefs.edit().putBoolean("use_multiplexing_preference", true).putBoolean("only_multiplexing_preference", true).commit();
        main.stickySwitch.performClick();
        AppTestSupport.idle(500);
        assertEquals(main.getString(R.string.main_error_no_multiplex), status.getText().toString());
        assertEquals(StickySwitch.Direction.LEFT, main.stickySwitch.getDirection());
        // The switch is back on LEFT and no service start was queued.
        assertFalse(AppTestSupport.nextStartIs(MainService.class));

        // Multiplex is now allowed but not required, and VIP is on with 0 points. This start
        // passes the activity and is refused only after the service runs.
        AppPreferences.prefs.edit().putBoolean("only_multiplexing_preference", false)
                .putBoolean("vip_server_enabled_preference", true).putInt("vip_points_preference", 0).commit();
        AppPreferences.setSelectedCountryCode("auto");
        main.stickySwitch.performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.nextStartIs(MainService.class));
        AppTestSupport.startNextService(MainService.class);
        AppTestSupport.idle(500);
        assertEquals(main.getString(R.string.error_vip_no_points), status.getText().toString());
        assertEquals(StickySwitch.Direction.LEFT, main.stickySwitch.getDirection());
        // The refusal also opens a dialog, checked through the latest one Robolectric recorded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
