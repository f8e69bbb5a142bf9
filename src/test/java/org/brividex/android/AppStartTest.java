/*
 * Checks what the application's startup leaves behind. It starts a local backend before the class
 * runs, then checks the loaded config, the default run mode, the copied geo database, the fetched
 * CA file, and the log file.
 */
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

import java.io.File;

import app.config.AppPreferences;
import backend.BackendServer;

/** MainApplication.onCreate, as Robolectric starts it from the manifest, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Static, so one backend serves every test in the class.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // This runs before Robolectric creates the application, so MainApplication.onCreate
        // already sees the backend.url property.
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void startUpLoadsTheFallbackConfigLogsToAFileAndFetchesTheCheckedCaFile() throws Exception {
        // Robolectric creates the application class named in the manifest, so the instanceof check
        // confirms the manifest wiring.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // A non-empty DNS list shows that the fallback config was loaded at startup.
        assertTrue(MainApplication.serverConfig.getDnsSettings().getDnsServers().length > 0);
        // "vpn" is the run mode written on first start.
        assertEquals("vpn", AppPreferences.prefs.getString("run_mode_preference", null));
        // geo.mmdb has been copied out of the assets into the files directory.
        assertTrue(new File(app.getFilesDir(), "assets/geo.mmdb").exists());

        // waitFor gives up silently after its limit, so the assertion on the next line is what
        // fails a slow start.
        AppTestSupport.waitFor(MainApplication::isInitialized);
        assertTrue("CA file fetched and its md5 checked", MainApplication.isInitialized());
        // The CA file and the log file must exist and have content, not just exist.
        assertTrue(new File(app.getFilesDir(), "loaded_ca_cert.pem").length() > 0);
        assertTrue(new File(app.getFilesDir(), "app.log").length() > 0);
    }
}
