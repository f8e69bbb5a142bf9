/*
 * Robolectric tests that connect the main screen in proxy run mode against a local backend shared
 * by the whole class. They check the drawer's quick DoH switch, the duration and traffic counters,
 * and the public-IP status line. connect moves the sticky switch right and takes the ProxyService
 * that the app asked to start. disconnect moves it left, destroys that service and clears its
 * running flag. @After stops the native leaf and DoH parts after every test. Waits use fixed
 * AppTestSupport.idle times or polling with waitFor.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.ProxyService;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.file.Files;

import app.callbacks.TrafficRefresher;
import app.config.AppPreferences;
import backend.BackendServer;

/** The drawer's quick DoH switch, the counters of a running connection and the public-IP check. */
@RunWith(RobolectricTestRunner.class)
public class DohAndCountersTest {
    private static BackendServer backend;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    @Before
    public void proxyMode() {
        // Proxy run mode makes the switch start ProxyService. The DoH port set here is the one the
        // leaf config is later expected to contain.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true)
                .putString("run_mode_preference", "proxy")
                .putString("doh_port_preference", "15353").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // Firebase's own
    }

    @After
    public void stopNative() {
        // Runs even when a test fails midway, so native leaf and DoH state never carries into the
        // next test.
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.text_status)).getText().toString();
    }

    private ServiceController<ProxyService> connect() throws InterruptedException {
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        // startNextService builds the service the switch asked to start; the 1200 ms idle gives it
        // time to bring the proxy up before tests assert.
        ServiceController<ProxyService> service = AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);
        return service;
    }

    private void disconnect(ServiceController<ProxyService> service) throws InterruptedException {
        main.stickySwitch.setPosition(StickySwitch.Direction.LEFT, false, true);
        // The 4500 ms idle lets the stop finish. The controller is then destroyed and the
        // AppTestSupport running flag reset, so later code sees the service as stopped.
        AppTestSupport.idle(4500);
        service.destroy();
        AppTestSupport.setRunning(ProxyService.class, false);
    }

    @Test
    public void quickDohSwitchRestartsTheRunningProxyWithDoh() throws Exception {
        ServiceController<ProxyService> first = connect();
        // A first connection with DoH off must not start DNS.
        assertFalse(first.get().dnsRunning);

        // Checking the switch while connected stores DoH as enabled and must make the running
        // service stop itself. The restarted ProxyService is then taken as the second one.
        main.quickDohSwitch.setChecked(true);
        assertTrue(AppPreferences.isDohEnabled());
        AppTestSupport.idle(5500);
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();
        AppTestSupport.setRunning(ProxyService.class, false);
        AppTestSupport.idle(2000);

        ServiceController<ProxyService> second = AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);
        assertTrue(second.get().dnsRunning);
        assertTrue(second.get().isProxyRunning());
        String leafConfig = new String(Files.readAllBytes(new File(main.getFilesDir(), "leaf.encrypted_json").toPath()));
        // The leaf config must name the DoH port from @Before, ending a quoted address.
        assertTrue(leafConfig, leafConfig.contains(":15353\""));

        disconnect(second);
        assertFalse(second.get().dnsRunning);
        assertEquals(main.getString(R.string.main_info_proxy_disconnected), status());
    }

    @Test
    public void dohWithNoServerStoredUsesTheBackendsServers() throws Exception {
        // as a settings push that names no DoH server leaves it
        AppPreferences.prefs.edit().putBoolean("doh_enabled_preferences", true).remove("doh_servers_preference").commit();
        ServiceController<ProxyService> service = connect();
        assertTrue(service.get().dnsRunning);
        assertTrue(service.get().isProxyRunning());
        disconnect(service);
    }

    @Test
    public void durationTicksWhileConnectedAndThePublicIpComesFromTheBackend() throws Exception {
        ServiceController<ProxyService> service = connect();
        // Waits until the timer leaves 0:00:00, then expects single-digit seconds, so it counts
        // from zero in one-second steps.
        AppTestSupport.waitFor(() -> !main.durationText.getText().toString().equals("0:00:00"));
        assertTrue(main.durationText.getText().toString().matches("0:00:0[1-9]"));
        assertEquals("0 B", main.rxText.getText().toString()); // the proxy has no tun to count

        main.fetchPublicIp();
        AppTestSupport.waitFor(() -> status().contains("IP"));
        // The status gains a final line with the public IP. The backend runs locally, so it
        // reports the loopback address.
        assertTrue(status(), status().endsWith("\n" + main.getString(R.string.main_info_public_ip_formatted, "127.0.0.1")));
        disconnect(service);
        // The timer resets to zero on disconnect.
        assertEquals("0:00:00", main.durationText.getText().toString());
    }

    @Test
    public void trafficShowsTheGrowthSinceTheBaselineAndIgnoresALowerReading() {
        // proxyMode false makes the refresher read the tun totals against the baseline of 1000
        // bytes each way.
        main.proxyMode = false;
        main.lastRxBytes = 1000;
        main.lastTxBytes = 1000;
        ShadowTrafficStats.setTotalRxBytes(2 * 4072); // both directions of the tun count: halved
        ShadowTrafficStats.setTotalTxBytes(2 * 500);
        new TrafficRefresher(main, 0).run();
        // Rx: 8144 halved is 4072, minus the 1000 baseline is 3072 bytes, shown as 3.0 KB. Tx:
        // 1000 halved is 500, below the baseline, so it shows 0 B instead of a negative value.
        assertEquals("3.0 KB", main.rxText.getText().toString());
        assertEquals("0 B", main.txText.getText().toString());
    }
}
