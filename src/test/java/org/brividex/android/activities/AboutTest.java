/*
 * Tests the About screen. Each test starts a MainActivity with the terms preference set, triggers
 * the drawer's About item and builds AboutActivity from the intent MainActivity started. Effects
 * are read through Robolectric shadows: started intents, the latest toast and files the app
 * writes. The backend stub is shared by the class. A test that points backend.url elsewhere
 * restores it in finally, so later tests reach the stub again.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import app.config.AppPreferences;
import app.config.AppUtils;
import backend.BackendServer;

/** The About screen, opened from the main screen's drawer: version, update check, licenses, readme, log sharing. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private static BackendServer backend;
    /**
     * The Application Robolectric created for the current test, taken when JUnit makes the test
     * instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AboutActivity about;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    @Before
    public void openAbout() {
        // commit writes synchronously, so the value is in place before MainActivity is built.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_about, 0);
        // The menu action only starts an activity; the test builds AboutActivity itself from the
        // intent it started.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void versionLineAndALongPressOnItSharesTheLogs() throws Exception {
        TextView version = about.findViewById(R.id.about_version);
        // The architecture part comes from AppUtils, so the expected text matches on whatever host
        // runs the test.
        assertEquals("Version 5.1.4 (" + AppUtils.getArchitecture() + "), build 4416", version.getText().toString());

        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Share");
        // Registers an activity with an ACTION_SEND text/plain filter, so the package manager has
        // a share target for the app's intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        version.performLongClick();
        // A one-element array lets the lambda hand the intent it found back to the test, since a
        // lambda cannot assign a local variable.
        Intent[] share = new Intent[1];
        // Polls rather than reading once, because the share intent may be started only after the
        // logs are gathered.
        AppTestSupport.waitFor(() -> (share[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        Uri logs = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The logs go out as a content URI under the app's provider authority, not as a plain file
        // path.
        assertEquals("org.brividex.android.provider", logs.getAuthority());
        assertTrue(logs.getPath().endsWith("/logs.txt"));
        // Reads the file that URI names from the app's files directory. It joins the logs, each
        // under a "===== name =====" header, with native-lib.log first.
        String gathered = new String(Files.readAllBytes(new File(app.getFilesDir(), "shareable/logs.txt").toPath()));
        assertTrue(gathered.startsWith("===== native-lib.log =====\n"));
        assertTrue(gathered.contains("===== app.log =====\n"));
    }

    @Test
    public void checkForUpdateSaysThisIsTheLatestVersion() throws Exception {
        about.findViewById(R.id.about_update).performClick();
        // The "checking" toast is shown on the click itself; the result toast replaces it later,
        // hence the wait below.
        assertEquals(about.getString(R.string.about_checking_new_update), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor(() -> about.getString(R.string.app_update_info_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(about.getString(R.string.app_update_info_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdateWithTheBackendDownSaysItCouldNotConnect() throws Exception {
        int closedPort;
        // Binds a free port and closes it again, so the app's request goes to a port with no
        // listener and fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + closedPort);
        try {
            about.findViewById(R.id.about_update).performClick();
            AppTestSupport.waitFor(() -> about.getString(R.string.error_failed_connect_server).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(about.getString(R.string.error_failed_connect_server), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at the
            // closed port.
            System.setProperty("backend.url", backend.url());
        }
    }

    @Test
    public void licensesDrawTheLibraryRows() throws Exception {
        about.findViewById(R.id.about_licenses).performClick();
        // The controller is kept so the test can take the screen through pause, stop and destroy
        // at the end.
        ActivityController<LicensesActivity> screen = Robolectric.buildActivity(LicensesActivity.class, shadowOf(about).getNextStartedActivity()).setup();
        LicensesActivity licenses = screen.get();
        RecyclerView[] list = new RecyclerView[1];
        // Polls until the recursive search finds a RecyclerView with rows; the array carries that
        // view out of the lambda.
        AppTestSupport.waitFor(() -> (list[0] = rows(licenses.findViewById(R.id.licenses_main))) != null);
        assertTrue("rows drawn", list[0] != null && list[0].getChildCount() > 0);
        screen.pause().stop().destroy(); // as Back does: the list's loading task is cancelled with the screen
    }

    /** The fragment's list once it shows rows, else null. */
    private static RecyclerView rows(View view) {
        // Depth-first search that returns the first match. A RecyclerView with no children yet
        // counts as not found, so the caller's wait keeps polling.
        if (view instanceof RecyclerView) {
            return ((RecyclerView) view).getChildCount() > 0 ? (RecyclerView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = rows(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void readmeGivesTheContactAddress() {
        about.findViewById(R.id.about_readme).performClick();
        ReadmeActivity readme = Robolectric.buildActivity(ReadmeActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("Questions or problems? Write to support@example.org.",
                ((TextView) readme.findViewById(R.id.readme_contact_description)).getText().toString());
    }
}
