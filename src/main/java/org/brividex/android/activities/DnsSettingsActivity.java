/*
 * Screen for DNS settings that overrides only its layout resource and its section title string.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.config.AppUtils;

import app.callbacks.AbstractBaseActivity;

public class DnsSettingsActivity extends AbstractBaseActivity {

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_dns_settings;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.settings_section_dns_title);
    }
}
