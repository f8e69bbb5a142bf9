package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.brividex.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppPreferences;

/** A first start shows the terms; Accept is remembered and opens the main screen, Decline closes. */
@RunWith(RobolectricTestRunner.class)
public class TermsGateTest {
    @Test
    public void firstStartOpensTheTermsAndAcceptIsRemembered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), terms.getComponent().getClassName());

        TermsOfServiceActivity screen = Robolectric.buildActivity(TermsOfServiceActivity.class, terms).setup().get();
        screen.findViewById(R.id.terms_accept_btn).performClick();
        assertTrue(AppPreferences.prefs.getBoolean("never_show_terms_preference", false));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineClosesWithoutRemembering() {
        TermsOfServiceActivity screen = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        screen.findViewById(R.id.terms_decline_btn).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(AppPreferences.prefs.getBoolean("never_show_terms_preference", false));
    }
}
