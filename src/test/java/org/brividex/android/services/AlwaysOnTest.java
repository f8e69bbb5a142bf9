/*
 * Tests the always-on restart. A MainService revoked by the system stops itself and leaves an
 * alarm about five seconds ahead, and firing that alarm's PendingIntent starts MainService again.
 * A ProxyService stopped by the STOP_PROXY message leaves no alarm. Each test builds the service
 * with Robolectric, idles until it has stopped itself, destroys it and then inspects the alarm
 * manager's shadow.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import org.brividex.android.AppTestSupport;

import app.config.AppPreferences;
import app.service.Messages;
import constants.IntentCodes;

/** Always-on: a service that ends without a user stop arms the revoke alarm, which starts the run mode's service again. */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void revokedVpnArmsTheAlwaysOnAlarmWhichStartsTheVpnAgain() throws Exception {
        AppPreferences.prefs.edit().putBoolean("always_on_vpn_preference", true).commit();
        ServiceController<MainService> vpn = Robolectric.buildService(MainService.class).create();
        // onRevoke is the VpnService callback for the system taking the VPN away. The user did not
        // ask for this stop, so the alarm must be armed.
        vpn.get().onRevoke();
        AppTestSupport.idle(3500);
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        vpn.destroy();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger time must be 5000 ms from now, within 1000 ms either way. For example, a
        // trigger 4600 ms ahead passes and one 3900 ms ahead fails.
        assertEquals(5000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);
        alarm.operation.send();
        AppTestSupport.idle(1100);
        assertEquals(MainService.class.getName(), AppTestSupport.next());
    }

    @Test
    public void proxyStoppedByTheUserArmsNoAlarm() throws Exception {
        AppPreferences.prefs.edit().putBoolean("always_on_vpn_preference", true).putString("run_mode_preference", "proxy").commit();
        ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class).create();
        // The stop is sent as a message, as a user stop is. The destroy that follows must
        // therefore leave the alarm list empty.
        Messages.sendToService(app, IntentCodes.STOP_PROXY);
        AppTestSupport.idle(3500);
        assertTrue(shadowOf(proxy.get()).isStoppedBySelf());
        proxy.destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
