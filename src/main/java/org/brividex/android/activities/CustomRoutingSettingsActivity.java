/*
 * Screen for custom routing settings that overrides only its layout resource and its title string.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.config.AppUtils;

import app.callbacks.AbstractBaseActivity;

public class CustomRoutingSettingsActivity extends AbstractBaseActivity {

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_custom_routing_settings;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.custom_routing_title);
    }
}
