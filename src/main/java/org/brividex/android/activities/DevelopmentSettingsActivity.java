/*
 * Screen for development settings that overrides only its layout and a fixed English title, not
 * read from string resources.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;

public class DevelopmentSettingsActivity extends AbstractBaseActivity {

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_developments_settings;
    }

    @Override
    public final String getScreenTitle() {
        return "Development settings";
    }
}
