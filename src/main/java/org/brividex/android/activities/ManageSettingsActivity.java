/*
 * Screen for the manage settings section: it gives a localized title and its own layout. Its
 * onActivityResult only calls super, so it adds nothing to the inherited result handling.
 */
package org.brividex.android.activities;

import android.content.Intent;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class ManageSettingsActivity extends AbstractBaseActivity
{
    @Override
    public final String getScreenTitle()
    {
        return AppUtils.getString(R.string.settings_section_manage_title);
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_manage_settings;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
