/*
 * Shows the advanced settings screen, giving only its title and layout to the base activity.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class AdvancedSettingsActivity extends AbstractBaseActivity {

    @Override
    public final String getScreenTitle() { return AppUtils.getString(R.string.settings_section_advanced_title); }

    @Override
    public final int getContentLayoutId() { return R.layout.activity_advanced_settings;  }
}
