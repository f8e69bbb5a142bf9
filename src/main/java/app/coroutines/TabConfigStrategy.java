package app.coroutines;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.brividex.android.R;

import app.config.AppUtils;

/**
 * Two small callbacks in one class: the tab titles of the location pager (regular first, VIP
 * second) and the theme preference, which applies the chosen night mode at once.
 */
public final class TabConfigStrategy implements TabLayoutMediator.TabConfigurationStrategy, Preference.OnPreferenceChangeListener {

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(AppUtils.getString(position == 0 ? R.string.choose_location_tab_regular : R.string.choose_location_tab_vip));
    }

    /**
     * "light" and "dark" force a night mode; "auto" and any other value follow the system.
     */
    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        switch (String.valueOf(newValue)) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        return true;
    }
}
