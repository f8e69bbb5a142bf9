/*
 * Builds the top-level settings screen, tints leaf preference icons with the toolbar icon colour,
 * and hides the development entry. tintPreferenceIcons walks preference groups recursively and
 * tints only non-group preferences that have an icon.
 */
package org.brividex.android.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import org.brividex.android.R;

import settings.BasePreferenceFragment;

import app.config.AppPreferences;

public class MainSettingsFragment extends BasePreferenceFragment {
    public static final boolean NEED_RESTART_LEAF = true;

    public static void tintPreferenceIcons(@NonNull Preference preference, @ColorInt int color) {
        // Groups are descended into but never tinted themselves. For example, a screen holding a
        // category with two icon preferences tints just those two icons.
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            final int count = group.getPreferenceCount();
            int index = 0;
            while (index < count) {
                Preference pref = group.getPreference(index);
                tintPreferenceIcons(pref, color);
                index++;
            }
        } else {
            Drawable drawable = preference.getIcon();
            // Preferences without an icon are skipped, so the recursion never tints a null
            // drawable.
            if (drawable != null) {
                DrawableCompat.setTint(drawable, color);
                // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint.
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new AppPreferences.PrefDataStore());
        setPreferencesFromResource(R.xml.preferences_main, rootKey);

        tintPreferenceIcons(getPreferenceScreen(),
                ResourcesCompat.getColor(getResources(), R.color.color_toolbar_icon, null));

        Preference development = findPreference("development_preference");
        // Hidden each time the screen is created, after the icons are tinted.
        development.setVisible(false);
    }
}
