/*
 * Tests the location chooser reached from the main screen, against the backend stub.
 * openChooseLocation waits for the lists the app downloads at start, taps the location row and
 * builds ChooseLocationActivity from the request. pick taps a row and delivers the chooser's
 * result to MainActivity as the system would. The tests check the tabs, search and refresh, and
 * what the main screen and VPN service do after a pick. The server in use is read from the started
 * service's notification. After each test, stopCore stops the MainNative parts and restores
 * backend.url.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppPreferences;
import app.config.ConfigLoader;
import app.screens.ChooseLocationFragment;
import app.vpn.message.VpnStatusMessage.VpnStatus;
import backend.BackendServer;
import constants.IntentCodes;

/** The location row opens "Choose location": its two lists, search, refresh, and a pick coming back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest {
    /**
     * One stub per class; tests that repoint backend.url rely on stopCore to set it back.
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
    public void acceptTermsAndConsent() {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        // Grants notifications. A null prepare result makes VpnService.prepare report that consent
        // is already given, so starting the VPN shows no consent screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopCore() {
        // Stops what a test's VPN start left running, so the next test's app does not find it
        // already up.
        MainNative.stopLeaf();
        MainNative.stopDoh();
        // Set back after every test, because several tests point it at other stub data or at a
        // closed port.
        System.setProperty("backend.url", backend.url());
    }

    /** Taps the main screen's location row and opens the screen it asks for, both lists drawn. */
    static ChooseLocationActivity openChooseLocation(MainActivity main) throws InterruptedException {
        // the lists the app downloads when it starts
        AppTestSupport.waitFor(() -> ConfigLoader.getServersFile().exists() && ConfigLoader.getServersPatchFile().exists()
                && ConfigLoader.getVipServersFile().exists());
        // The row starts the chooser for a result. The test checks the request code and builds the
        // activity itself from the recorded intent.
        main.findViewById(R.id.parent_location).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentCodes.REQUEST_CHOOSE_LOCATION, request.requestCode);
        ChooseLocationActivity choose = Robolectric.buildActivity(ChooseLocationActivity.class, request.intent).setup().get();
        // Each tab's fragment creates its view and fills its list asynchronously. list returns
        // null until a fragment has a view, so the wait checks for null before counting rows.
        AppTestSupport.waitFor(() -> list(choose, 0) != null && list(choose, 0).getChildCount() > 0
                && list(choose, 1) != null && list(choose, 1).getChildCount() > 0);
        return choose;
    }

    /** Taps the row of the named location and hands the screen's result back to the main screen. */
    static Intent pick(MainActivity main, ChooseLocationActivity choose, int tab, String name) {
        // row throws an AssertionError listing the drawn names when the name is not among the
        // drawn rows.
        row(choose, tab, name).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Delivers the chooser's result to MainActivity as if returning from it. The chooser's own
        // intent is what matches it to the pending request code.
        shadowOf(main).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // Returned so callers can read extras such as "changed".
        return shadowOf(choose).getResultIntent();
    }

    static RecyclerView list(ChooseLocationActivity choose, int tab) {
        // tab is the index into choose.fragments: 0 is the regular list and 1 the VIP list, as the
        // tab titles asserted below show.
        View view = ((ChooseLocationFragment) choose.fragments.get(tab)).getView();
        return view == null ? null : view.findViewById(R.id.location_list_recycler_view);
    }

    static View row(ChooseLocationActivity choose, int tab, String name) {
        RecyclerView list = list(choose, tab);
        // Searches only the children currently drawn, not every adapter item, so a name scrolled
        // off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.country_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows(choose, tab));
    }

    /** The names on the rows drawn in a tab. */
    static List<String> rows(ChooseLocationActivity choose, int tab) {
        RecyclerView list = list(choose, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return names;
    }

    private static boolean marked(ChooseLocationActivity choose, int tab, String name) {
        // A row counts as marked when its country_selected view is visible.
        return row(choose, tab, name).findViewById(R.id.country_selected).getVisibility() == View.VISIBLE;
    }

    /**
     * A finger pulling the list down from its top and letting go, then the frames drawn as on a device (the refresh
     * starts when the spinner's animation ends).
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws InterruptedException {
        // Real animations are turned on so the spinner animation runs to its end, and turned off
        // again in finally so later tests keep Robolectric's default.
        ShadowView.setUseRealViewAnimations(true);
        try {
            long time = SystemClock.uptimeMillis();
            float x = swipe.getWidth() / 2f;
            // The finger goes down 10 pixels from the top, moves in 20 steps of 30 pixels to y 600
            // and lifts there: a 590-pixel pull.
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int y = 30; y <= 600; y += 30) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 600, 0));
            for (int frame = 0; frame < 5; frame++) {
                // Each screenshot draws the window, which steps the running animation; idling 100
                // ms between frames lets its time advance.
                InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
                AppTestSupport.idle(100);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private static String location(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_location)).getText().toString();
    }

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_status)).getText().toString();
    }

    /** Brings up the VPN service the app started and gives the server it shows in its notification. */
    static String startedVpnServer() throws InterruptedException {
        // Waits for MainActivity's start request, then builds the service from it. The 1500 ms
        // idle lets the service post its notification before the server is read.
        AppTestSupport.waitFor(() -> AppTestSupport.nextStartIs(MainService.class));
        MainService service = AppTestSupport.startNextService(MainService.class).get();
        AppTestSupport.idle(1500);
        // The sub text holds the server name, such as NL-1 or DE-1.
        return service.notificationBuilder.build().extras.getString(Notification.EXTRA_SUB_TEXT);
    }

    @Test
    public void theListsShowTheServedLocationsWithFlagsAndTheMarkAndSearchFiltersThem() throws Exception {
        // With "nl" stored, the Netherlands row is expected to carry the mark.
        AppPreferences.setSelectedCountryCode("nl");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseLocationActivity choose = openChooseLocation(main);

        // The regular tab shows the optimal entry first, then the served locations in served
        // order: six rows, the count the search checks return to.
        assertEquals(Arrays.asList(main.getString(R.string.optimal_location), "Germany", "France", "United Kingdom", "Netherlands",
                "United States"), rows(choose, 0));
        assertEquals(Arrays.asList(main.getString(R.string.optimal_location), "Japan", "Singapore"), rows(choose, 1));
        assertEquals(main.getString(R.string.choose_location_tab_regular), choose.tabLayout.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.choose_location_tab_vip), choose.tabLayout.getTabAt(1).getText().toString());
        assertTrue(marked(choose, 0, "Netherlands"));
        assertFalse(marked(choose, 0, "Germany"));
        assertFalse(marked(choose, 1, "Japan"));
        ImageView flag = row(choose, 0, "Germany").findViewById(R.id.country_flag);
        AppTestSupport.waitFor(() -> flag.getDrawable() != null);
        assertTrue(flag.getDrawable() != null);

        choose.toolbar.getMenu().performIdentifierAction(R.id.abstract_action_search, 0);
        assertTrue(choose.searchView.isSearchOpen());
        EditText query = (EditText) choose.searchView.getChildAt(0);
        // Of the served names, only United Kingdom and United States contain "ited", so two rows
        // remain, and the toolbar subtitle shows the query.
        query.setText("ited");
        AppTestSupport.waitFor(() -> rows(choose, 0).size() == 2);
        assertEquals(Arrays.asList("United Kingdom", "United States"), rows(choose, 0));
        assertEquals(main.getString(R.string.search_subtitle_formatted, "ited"), choose.toolbar.getSubtitle().toString());
        // A query that matches nothing empties the adapter itself, not just the drawn rows.
        query.setText("atlantis");
        AppTestSupport.waitFor(() -> rows(choose, 0).isEmpty());
        assertEquals(0, list(choose, 0).getAdapter().getItemCount());

        // The first Back closes the search. The second restores all six rows and clears the
        // subtitle, and neither finishes the activity.
        choose.onBackPressed();
        assertFalse(choose.searchView.isSearchOpen());
        choose.onBackPressed();
        AppTestSupport.waitFor(() -> rows(choose, 0).size() == 6);
        assertNull(choose.toolbar.getSubtitle());
        assertFalse(choose.isFinishing());
    }

    @Test
    public void refreshAndPullToRefreshReloadFromTheBackendAndWhenItIsDownTheListStays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseLocationActivity choose = openChooseLocation(main);
        assertTrue(rows(choose, 0).contains("United Kingdom"));

        // the backend now serves a list without the United Kingdom and the Netherlands
        System.setProperty("backend.url", backend.url() + "/gb_full");
        choose.toolbar.getMenu().performIdentifierAction(R.id.location_list_refresh, 0);
        AppTestSupport.waitFor(() -> !rows(choose, 0).contains("United Kingdom"));
        // The optimal entry stays, and the remaining served locations keep their order.
        assertEquals(Arrays.asList(main.getString(R.string.optimal_location), "Germany", "France", "United States"), rows(choose, 0));

        System.setProperty("backend.url", backend.url());
        SwipeRefreshLayout swipe = ((ChooseLocationFragment) choose.fragments.get(0)).swipeRefresh;
        // With the full data served again, a pull on the regular tab reloads all six rows and the
        // spinner stops afterwards.
        pullDown(swipe);
        AppTestSupport.waitFor(() -> rows(choose, 0).contains("United Kingdom"));
        assertEquals(6, rows(choose, 0).size());
        assertFalse(swipe.isRefreshing());

        // Started and closed at once to get a URL whose port no longer listens. The pull then
        // fails to connect, the list keeps its six rows and the spinner still stops.
        BackendServer down = BackendServer.start(new File("stubs/backend/data"), 0);
        down.close();
        System.setProperty("backend.url", down.url());
        pullDown(swipe);
        AppTestSupport.waitFor(() -> main.getString(R.string.error_failed_connect_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.error_failed_connect_server), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        assertEquals(6, rows(choose, 0).size());
    }

    @Test
    public void pickingALocationWithTheVpnOffStartsItThereAfterTheDelay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView flag = main.findViewById(R.id.image_location);
        // Before any pick, the flag is the optimal-location icon.
        assertEquals(R.drawable.ic_location_optimal, shadowOf(flag.getDrawable()).getCreatedFromResId());
        pick(main, openChooseLocation(main), 0, "Netherlands");

        assertEquals("nl", AppPreferences.prefs.getString("user_selected_country_code_preference", null));
        assertEquals("Netherlands", location(main));
        // The flag image changes asynchronously, so the test waits for a different resource.
        AppTestSupport.waitFor(() -> flag.getDrawable() != null && shadowOf(flag.getDrawable()).getCreatedFromResId() != R.drawable.ic_location_optimal);
        assertNotEquals(R.drawable.ic_location_optimal, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The VPN is not started at once. After 2000 ms of idling, the status reports a start
        // because of the location change, and the service runs on NL-1.
        assertFalse(AppTestSupport.nextStartIs(MainService.class));
        AppTestSupport.idle(2000);
        assertEquals(main.getString(R.string.main_info_start_vpn_location_changed), status(main));
        String server = startedVpnServer();
        assertEquals("NL-1", server);
        assertTrue(status(main).startsWith(main.getString(R.string.main_info_vpn_connected_formatted, server)));
    }

    @Test
    public void pickingALocationWhileTheVpnRunsRestartsItOnTheNewLocationsServer() throws Exception {
        AppPreferences.setSelectedCountryCode("de");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The switch turns the VPN on; with "de" stored, it connects to DE-1.
        main.stickySwitch.performClick();
        assertEquals("DE-1", startedVpnServer());

        pick(main, openChooseLocation(main), 0, "United States");
        assertEquals("United States", location(main));
        // After 3000 ms, the status shows the changing and restarting lines. The recorded statuses
        // then show one full stop of the old connection before the new service starts on either US
        // server.
        AppTestSupport.idle(3000);
        assertEquals(main.getString(R.string.main_info_changing_location) + "\n" + main.getString(R.string.main_info_restarting_vpn), status(main));
        AppTestSupport.waitFor(() -> AppTestSupport.vpnStatuses().contains(VpnStatus.STOP_SUCCESS));
        assertEquals(Arrays.asList(VpnStatus.CONNECTING, VpnStatus.START_SUCCESS, VpnStatus.DISCONNECTING, VpnStatus.STOP_SUCCESS), AppTestSupport.vpnStatuses());
        String server = startedVpnServer();
        assertTrue(server, Arrays.asList("US-1", "US-2").contains(server));
        assertTrue(status(main).startsWith(main.getString(R.string.main_info_vpn_connected_formatted, server)));
    }

    @Test
    public void pickingTheStoredLocationAgainChangesNothingAndTheOptimalEntryRemovesTheChoice() throws Exception {
        AppPreferences.setSelectedCountryCode("de");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Germany", location(main));
        String off = status(main);

        // getBooleanExtra defaults to true here, so the assertion passes only if the extra is
        // present and false.
        assertFalse(pick(main, openChooseLocation(main), 0, "Germany").getBooleanExtra("changed", true));
        // 4000 ms is longer than the 2000 ms the first pick test waits, so no delayed start or
        // status change follows a pick of the stored location.
        AppTestSupport.idle(4000);
        assertEquals("Germany", location(main));
        assertEquals(off, status(main));
        assertFalse(AppTestSupport.nextStartIs(MainService.class));

        // Picking the optimal entry removes the preference key instead of storing a value for it.
        pick(main, openChooseLocation(main), 0, main.getString(R.string.optimal_location));
        assertFalse(AppPreferences.prefs.contains("user_selected_country_code_preference"));
        assertEquals(main.getString(R.string.optimal_location), location(main));
    }

    @Test
    public void aStoredLocationTheRefreshedListNoLongerHasGoesBackToOptimalAndAnotherIsConnected() throws Exception {
        AppPreferences.setSelectedCountryCode("gb");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("United Kingdom", location(main));
        ChooseLocationActivity choose = openChooseLocation(main);
        System.setProperty("backend.url", backend.url() + "/gb_full");
        choose.toolbar.getMenu().performIdentifierAction(R.id.location_list_refresh, 0);
        AppTestSupport.waitFor(() -> !rows(choose, 0).contains("United Kingdom"));
        // Back leaves whatever result code and intent the chooser set, and they are delivered to
        // MainActivity unchanged.
        choose.onBackPressed();
        shadowOf(main).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // Starting with the stored location gone from the list shows the "full" toast, resets the
        // row to optimal and connects elsewhere than GB-1.
        main.stickySwitch.performClick();
        String server = startedVpnServer();
        assertEquals(main.getString(R.string.main_location_info_full), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.optimal_location), location(main));
        assertNotEquals("GB-1", server);
        assertTrue(status(main).startsWith(main.getString(R.string.main_info_vpn_connected_formatted, server)));
    }
}
