/*
 * A routing settings screen that only supplies its title string and content layout to the base
 * activity.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class RoutingSettingsActivity extends AbstractBaseActivity {
    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.settings_section_routing_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_routing_settings;
    }
}
