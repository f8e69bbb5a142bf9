package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;

import org.brividex.android.AppTestSupport;
import org.brividex.android.ui.StickySwitch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.config.AppPreferences;

/** The main switch's turns reach Firebase Analytics, named after the run mode at the time. */
@RunWith(RobolectricTestRunner.class)
public class ToggleAnalyticsTest {
    @Test
    public void switchTurnsAreLoggedAsToggleEventsOfTheRunMode() throws Exception {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> events = AppTestSupport.analyticsEvents();

        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        main.stickySwitch.setPosition(StickySwitch.Direction.LEFT, false, true);
        AppPreferences.prefs.edit().putString("run_mode_preference", "proxy").commit();
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);

        AppTestSupport.waitFor(() -> events.size() >= 3);
        assertEquals(Arrays.asList("toggle_vpn {toggle=start, where=switch}", "toggle_vpn {toggle=stop, where=switch}",
                "toggle_proxy {toggle=start, where=switch}"), events);
    }
}
