package org.brividex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.config.AppPreferences;
import backend.BackendServer;

/** MainApplication.onCreate, as Robolectric starts it from the manifest, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(new File("stubs/backend/data"), 0);
        System.setProperty("backend.url", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
        System.clearProperty("backend.url");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void startUpLoadsTheFallbackConfigLogsToAFileAndFetchesTheCheckedCaFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertTrue(MainApplication.serverConfig.getDnsSettings().getDnsServers().length > 0);
        assertEquals("vpn", AppPreferences.prefs.getString("run_mode_preference", null));
        assertTrue(new File(app.getFilesDir(), "assets/geo.mmdb").exists());

        waitFor(MainApplication::isInitialized);
        assertTrue("CA file fetched and its md5 checked", MainApplication.isInitialized());
        assertTrue(new File(app.getFilesDir(), "loaded_ca_cert.pem").length() > 0);
        assertTrue(new File(app.getFilesDir(), "app.log").length() > 0);
    }
}
