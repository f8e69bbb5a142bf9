/*
 * Drives the VIP points flows through Robolectric against a backend that is started once for the
 * class. One test turns the VPN on from the main switch, checks that the drawer's points item
 * becomes enabled and shows the stored count, then opens the points screen and asks for a reward
 * ad that never fills. The other test picks a VIP location with zero points and follows the
 * refusal dialog to the points screen. Each test writes its points count to the preferences before
 * building MainActivity. ChooseLocationTest's helpers do the location pick and the started-VPN
 * step.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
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

import app.config.AppPreferences;
import backend.BackendServer;

/** VIP points: the drawer item while the VPN runs, "Watch an ad" with no ad to show, and a VIP location picked without points. */
@RunWith(RobolectricTestRunner.class)
public class VipPointsTest {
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
     * Runs before each test. It marks the terms as accepted so the main screen does not stop at
     * them, and grants the notification permission. It also makes VPN prepare return null, which
     * means consent is already given, so the switch goes straight to starting the service.
     */
    @Before
    public void acceptTermsAndConsent() {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * Stops the native core and DoH after each test, so a connection started by one test is not
     * still running in the next.
     */
    @After
    public void stopCore() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    /**
     * Reads the points count as the screen shows it, for comparison with the formatted string
     * resource.
     */
    private static String points(VIPPointsActivity screen) {
        return ((TextView) screen.findViewById(R.id.vip_points_text)).getText().toString();
    }

    @Test
    public void withTheVpnOnTheDrawerItemOpensThePointsAndAnAdThatDoesNotFillAddsNone() throws Exception {
        AppPreferences.prefs.edit().putInt("vip_points_preference", 3).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.navigation);
        MenuItem item = navigation.getMenu().findItem(R.id.menu_vip_points);
        // With the VPN off, the drawer item must be disabled; it becomes enabled only once the VPN
        // server has started.
        assertFalse(item.isEnabled());

        main.stickySwitch.performClick();
        ChooseLocationTest.startedVpnServer();
        assertTrue(item.isEnabled());
        assertEquals("3", ((TextView) item.getActionView()).getText().toString());
        main.findViewById(R.id.btn_menu).performClick();
        navigation.getMenu().performIdentifierAction(R.id.menu_vip_points, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VIPPointsActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records started activities, so the points screen is built from the
        // captured intent.
        VIPPointsActivity screen = Robolectric.buildActivity(VIPPointsActivity.class, opened).setup().get();
        assertEquals(main.getString(R.string.vip_points_amount_formatted, 3), points(screen));
        screen.findViewById(R.id.vip_points_reward_btn).performClick();
        assertTrue("an ad was asked for", screen.rewardRequested && screen.progressDialog.isShowing());
        // After 500 ms the unfilled request must have ended. No ad is held, and the stored points
        // are still 3; the default of 5 passed to getInt would show up if the key had been lost.
        AppTestSupport.idle(500);
        assertFalse("the unfilled request has ended", screen.rewardRequested || screen.progressDialog.isShowing());
        assertEquals(null, screen.rewardAd);
        assertEquals(3, AppPreferences.prefs.getInt("vip_points_preference", 5));
        assertEquals(main.getString(R.string.vip_points_amount_formatted, 3), points(screen));
    }

    @Test
    public void aVipLocationWithoutPointsIsRefusedWithTheDialogThatOpensThePoints() throws Exception {
        // Zero points, so picking a VIP location must lead to the refusal below rather than a
        // connection.
        AppPreferences.prefs.edit().putInt("vip_points_preference", 0).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseLocationActivity choose = ChooseLocationTest.openChooseLocation(main);
        ChooseLocationTest.pick(main, choose, 1, "Japan");
        assertTrue(AppPreferences.isVipServerEnabled());
        assertEquals("Japan (" + main.getString(R.string.vip) + ")", ((TextView) main.findViewById(R.id.text_location)).getText().toString());

        // The 2000 ms idle lets the connect attempt reach the points check. The status text then
        // shows the no-points error, and the latest dialog is the refusal, whose positive button
        // opens the points screen.
        AppTestSupport.idle(2000);
        ChooseLocationTest.startedVpnServer();
        assertEquals(main.getString(R.string.error_vip_no_points), ((TextView) main.findViewById(R.id.text_status)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VIPPointsActivity.class.getName(), opened.getComponent().getClassName());
        VIPPointsActivity screen = Robolectric.buildActivity(VIPPointsActivity.class, opened).setup().get();
        assertEquals(main.getString(R.string.vip_points_amount_formatted, 0), points(screen));
    }
}
