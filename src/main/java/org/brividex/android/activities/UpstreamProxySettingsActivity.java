/*
 * An upstream proxy settings screen that only supplies its title string and content layout to the
 * base activity.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class UpstreamProxySettingsActivity extends AbstractBaseActivity {
    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.settings_upstream_proxy_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_upstream_proxy_settings;
    }
}
