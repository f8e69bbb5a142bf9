/*
 * A Robolectric test: with the terms already accepted, MainActivity opens on the main screen,
 * showing the off status, some location text and a drawer that contains the VIP-points item.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.brividex.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.config.AppPreferences;

/** Once the terms are accepted the launcher shows the main screen: off, with the location row and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void mainScreenShowsTheOffStateTheLocationAndTheDrawer() {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No activity started at launch, so the terms screen was skipped.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.main_vpn_off), ((TextView) main.findViewById(R.id.text_status)).getText().toString());
        // Only checks that the location row is not empty, not what it shows.
        assertFalse(((TextView) main.findViewById(R.id.text_location)).getText().toString().isEmpty());
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        NavigationView navigation = main.findViewById(R.id.navigation);
        assertNotNull(navigation.getMenu().findItem(R.id.menu_vip_points));
        // Opening and closing the drawer only has to complete without throwing.
        drawer.openDrawer(navigation);
        drawer.closeDrawers();
    }
}
