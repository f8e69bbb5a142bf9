/*
 * Exercises proxy run mode from the main screen's switch. Before each test, the preferences select
 * proxy mode with fixed HTTP and SOCKS ports; then MainActivity is built and earlier service
 * starts are cleared. Each test moves the switch right and takes the ProxyService it started. From
 * there it checks the leaf config that was written, the status text, the stops from the switch and
 * from the notification, and the reasons shown when a start fails. A last test checks how port
 * preferences of 0 are resolved.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.others.MainNative;
import org.brividex.android.ui.StickySwitch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.config.AppPreferences;
import app.config.ConfigLoader;
import app.config.CoreConfigBuilder;
import app.model.ServerModel;

/** Proxy mode from the main switch: ProxyService runs leaf on the HTTP/SOCKS ports and stops from the switch. */
@RunWith(RobolectricTestRunner.class)
public class ProxyModeTest {
    private MainActivity main;

    @Before
    public void proxyMode() {
        // The two ports differ, so the status text and the written config can tell them apart. A
        // single fixed DNS server keeps the built config the same when the test rebuilds it.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true)
                .putString("run_mode_preference", "proxy")
                .putString("http_proxy_port_preference", "18080")
                .putString("socks5_proxy_port_preference", "11080")
                .putString("remote_dns_servers_preference", "9.9.9.9").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // Firebase's own
    }

    @After
    public void stopNative() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    /**
     * Reads the main screen's status line; it is also used as the assertion message, so a failure
     * shows the actual text.
     */
    private String status() {
        return ((TextView) main.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void switchStartsTheProxyOnItsPortsAndStopsIt() throws Exception {
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        // Robolectric only records the start, so startNextService runs the ProxyService and
        // returns its controller.
        ServiceController<ProxyService> service = AppTestSupport.startNextService(ProxyService.class);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(main.getString(R.string.stop), notification.actions[0].title.toString());

        // 1200 ms lets leaf come up on both ports before the running flag and the status text are
        // read.
        AppTestSupport.idle(1200);
        assertTrue(service.get().isProxyRunning());
        assertTrue(status(), status().contains(":18080") && status().contains(":11080"));
        ServerModel server = AppPreferences.loadConfig();
        String written = new String(Files.readAllBytes(new File(main.getFilesDir(), "leaf.encrypted_json").toPath()));
        // The written file must equal the config built from the loaded server, with 11080 and
        // 18080 in the SOCKS and HTTP port slots. The string checks then confirm that each port
        // sits on its own inbound tag.
        assertEquals(MainApplication.jsonMapper.toJson(
                CoreConfigBuilder.buildConfig(server.getIp(), server.getConfigs(), 0, 11080, 18080, 0)), written);
        assertTrue(written, written.contains("\"port\":11080,\"settings\":{},\"tag\":\"socks_in\"")
                && written.contains("\"port\":18080,\"settings\":{},\"tag\":\"http_in\""));

        main.stickySwitch.setPosition(StickySwitch.Direction.LEFT, false, true);
        // After 500 ms the status shows that stopping is under way. The further 3000 ms lets the
        // service finish and stop itself.
        AppTestSupport.idle(500);
        assertEquals(main.getString(R.string.main_stopping_proxy_service), status());
        AppTestSupport.idle(3000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(main.getString(R.string.main_info_proxy_disconnected), status());
        service.destroy();
    }

    @Test
    public void theNotificationsStopActionStopsTheProxy() throws Exception {
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        ServiceController<ProxyService> service = AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);

        // The foreground notification's first action stops the proxy without the switch.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        AppTestSupport.idle(3500);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(service.get().isProxyRunning());
        assertEquals(main.getString(R.string.main_info_proxy_disconnected), status());
        service.destroy();
    }

    /**
     * Shared by the failure cases. It starts from the switch and gives the service 300 ms to give
     * up. It then requires that no proxy runs and that the switch has gone back left, and returns
     * the status text holding the reason.
     */
    private String failedStart() throws InterruptedException {
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        ServiceController<ProxyService> service = AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(300);
        assertFalse(service.get().isProxyRunning());
        assertEquals(StickySwitch.Direction.LEFT, main.stickySwitch.getDirection());
        service.destroy();
        return status();
    }

    @Test
    public void failedStartsShowTheirReasonAndTurnTheSwitchBack() throws Exception {
        // Preferences are never reset between the cases below, so each later case still carries
        // the earlier settings. The expected reason depends on that order.
        AppPreferences.prefs.edit().putStringSet("prefer_protocols_preference", Collections.singleton("none")).commit();
        assertEquals(main.getString(R.string.error_protocol_not_found), failedStart());

        AppPreferences.prefs.edit().putBoolean("user_upstream_proxy_preference", true)
                .putBoolean("auto_upstream_proxy_preference", false).commit();
        assertEquals(main.getString(R.string.error_no_proxy_selected), failedStart());
        AppPreferences.prefs.edit().putBoolean("auto_upstream_proxy_preference", true).commit();
        assertEquals(main.getString(R.string.error_no_proxy_auto_mode), failedStart());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the start must fail with the no-network reason.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(main.getString(R.string.error_no_network), failedStart());
    }

    @Test
    public void portZeroPicksARandomPortInRangeAndAnyOtherPortIsKept() {
        AppPreferences.prefs.edit().putString("http_proxy_port_preference", "0")
                .putString("doh_port_preference", "0").commit();
        // Fifty reads, because one random port could fall in range by chance. Each read with 0
        // stored must give a port from 10000 to 50000 inclusive, while the SOCKS port stored as
        // 11080 comes back unchanged.
        for (int i = 0; i < 50; i++) {
            int http = AppPreferences.getHttpProxyPort();
            int doh = AppPreferences.getDohPort();
            assertTrue(http + " " + doh, http >= 10000 && http <= 50000 && doh >= 10000 && doh <= 50000);
        }
        assertEquals(11080, AppPreferences.getSocks5ProxyPort());
    }

}
