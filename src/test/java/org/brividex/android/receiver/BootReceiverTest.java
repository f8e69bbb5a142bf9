/*
 * Checks the boot receiver's three outcomes by sending ACTION_BOOT_COMPLETED to the application
 * and idling past its start delay. Either the run mode's service starts, or, when VPN consent is
 * missing, a toast and a notification appear instead, or nothing starts at all. Each case first
 * sets start_on_boot_preference and the VPN prepare result, then reads the next started service
 * through AppTestSupport.next().
 */
package org.brividex.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;

import app.config.AppPreferences;
import constants.IntentCodes;

/** Start on boot: the run mode's service a few seconds after BOOT_COMPLETED, or, without VPN consent, a notice. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    /**
     * The application the broadcasts go through; its shadow also holds the granted permissions and
     * the notification manager state the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootWithConsentStartsTheVpn() throws Exception {
        AppPreferences.prefs.edit().putBoolean("start_on_boot_preference", true).commit();
        ShadowVpnService.setPrepareResult(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The 3100 ms idle runs past the receiver's delay of a few seconds. With a shorter idle,
        // next() would be read before any start was posted.
        AppTestSupport.idle(3100);
        assertEquals(MainService.class.getName(), AppTestSupport.next());
    }

    @Test
    public void bootWithoutConsentShowsTheToastAndTheNotificationThatOpensTheApp() throws Exception {
        AppPreferences.prefs.edit().putBoolean("start_on_boot_preference", true).commit();
        // A non-null prepare result means VPN consent is missing, so MainService must not start.
        // The user is sent back to the app instead.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle(3100);

        // No service may start without consent; the toast and the boot notification carry the
        // notice instead.
        assertNull(AppTestSupport.next());
        assertEquals(app.getString(R.string.start_boot_error_permission), ShadowToast.getTextOfLatestToast());
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(IntentCodes.NOTIFICATION_BOOT);
        assertNotNull(notice);
        assertEquals(MainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootStartsNothingWhileAServiceRunsOrWhenStartOnBootIsOff() throws Exception {
        // First case: start on boot is left unset and only the run mode is changed, so the
        // broadcast must start nothing.
        AppPreferences.prefs.edit().putString("run_mode_preference", "proxy").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle(3100);
        assertNull(AppTestSupport.next());

        AppPreferences.prefs.edit().putBoolean("start_on_boot_preference", true).commit();
        // Second case: start on boot is now on, but ProxyService is marked as running, so the
        // receiver again starts nothing.
        AppTestSupport.setRunning(ProxyService.class, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle(3100);
        assertNull(AppTestSupport.next());
    }
}
