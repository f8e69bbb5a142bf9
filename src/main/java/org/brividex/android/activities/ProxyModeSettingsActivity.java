/*
 * A proxy mode settings screen that gives the base activity its title and content layout. onCreate
 * adds nothing beyond the base setup.
 */
package org.brividex.android.activities;

import android.os.Bundle;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class ProxyModeSettingsActivity extends AbstractBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.settings_section_proxy_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_proxy_mode_settings;
    }
}
