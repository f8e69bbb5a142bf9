/*
 * Screen for the general settings section: it only overrides the base activity's hooks to give a
 * localized title and its own layout.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class GeneralSettingsActivity extends AbstractBaseActivity
{
    @Override
    public final String getScreenTitle()
    {
        return AppUtils.getString(R.string.settings_section_general_title);
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_general_settings;
    }
}
