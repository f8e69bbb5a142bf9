/*
 * Drives the keep-alive service from its settings switch and from its alarm. The first test taps
 * the switch in General settings and starts the KeepAliveService the tap requested. It uses that
 * service's foreground notification action to launch MainService, then taps the switch again and
 * checks that the service stopped without arming an alarm. The second test destroys a running
 * service to get the restart alarm about five seconds ahead. The third sends the keep_alive
 * broadcast directly, to show that it starts nothing while the switch is off or another service is
 * running.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.activities.GeneralSettingsActivity;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.receiver.AlarmReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.config.AppPreferences;

/** The keep-alive switch of the general settings (main screen -> Settings -> General), the service it starts and its restart alarm. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepAliveSwitchStartsTheServiceWhoseStartActionStartsTheRunModeService() throws Exception {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Walks from the main screen into Settings and then General settings, so the switch is the
        // one a user would tap.
        GeneralSettingsActivity settings = (GeneralSettingsActivity) AppTestSupport.openPreference(AppTestSupport.openSettings(main), "general_settings_preference");
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.general_settings_fragment);
        TwoStatePreference keep = ((PreferenceFragmentCompat) fragment).findPreference("keep_alive_service_enabled_preference");
        // Clears the services started while the main screen was set up, so the next start read
        // afterwards is the one the tap asked for.
        shadowOf(app).clearStartedServices();
        keep.performClick();
        assertTrue(AppPreferences.prefs.getBoolean("keep_alive_service_enabled_preference", false));

        // Robolectric only records the start request, so startNextService builds and starts the
        // service. The controller is kept for a second start and the final destroy.
        ServiceController<KeepAliveService> controller = AppTestSupport.startNextService(KeepAliveService.class);
        KeepAliveService service = controller.get();
        controller.startCommand(0, 2); // a second start of the running service keeps its one timer
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The first notification action is labelled with the start string. Sending its
        // PendingIntent must start MainService, the run mode's service when no run mode is set.
        assertEquals(app.getString(R.string.start), notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        assertEquals(MainService.class.getName(), AppTestSupport.next());

        // The second tap turns the switch off. After a short idle the service must have stopped
        // itself.
        keep.performClick();
        AppTestSupport.idle(100);
        assertFalse(AppPreferences.prefs.getBoolean("keep_alive_service_enabled_preference", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue("stopped for good: no restart alarm", alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void killedKeepAliveServiceArmsTheKeepAliveAlarmWhichStartsItAgain() throws Exception {
        AppPreferences.prefs.edit().putBoolean("keep_alive_service_enabled_preference", true).commit();
        // Creating, starting and destroying the service without any stop request models it being
        // killed while the switch is on, which must arm the restart alarm.
        Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1).destroy();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The same window as the always-on alarm applies: 5000 ms ahead, plus or minus 1000 ms.
        assertEquals(5000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);
        alarm.operation.send();
        AppTestSupport.idle(1100);
        assertEquals(KeepAliveService.class.getName(), AppTestSupport.next());
    }

    @Test
    public void keepAliveAlarmStartsNothingWhileTheSwitchIsOffOrAServiceRuns() throws Exception {
        // Targets AlarmReceiver with the keep_alive action directly, so the receiver's checks run
        // without a scheduled alarm.
        Intent alarm = new Intent(app, AlarmReceiver.class).setAction("org.brividex.android.keep_alive");
        app.sendBroadcast(alarm);
        AppTestSupport.idle(1100);
        // The switch preference is still unset here, so the broadcast must start nothing.
        assertNull(AppTestSupport.next());

        AppPreferences.prefs.edit().putBoolean("keep_alive_service_enabled_preference", true).commit();
        // With the switch on but MainService marked as running, the alarm must still start
        // nothing.
        AppTestSupport.setRunning(MainService.class, true);
        app.sendBroadcast(alarm);
        AppTestSupport.idle(1100);
        assertNull(AppTestSupport.next());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
