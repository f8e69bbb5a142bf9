/*
 * Screen for the auto-start settings that only overrides its layout resource and its title string.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.config.AppUtils;

import app.callbacks.AbstractBaseActivity;

public class AutoStartSettingsActivity extends AbstractBaseActivity {

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_auto_start_settings;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.settings_section_auto_start_title);
    }
}
