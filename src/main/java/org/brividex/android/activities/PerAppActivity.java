/*
 * Screen for per-app settings: it only overrides the base activity's hooks to give a localized
 * title and its own layout.
 */
package org.brividex.android.activities;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class PerAppActivity extends AbstractBaseActivity
{
    @Override
    public final String getScreenTitle()
    {
        return AppUtils.getString(R.string.per_app_title);
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_per_app;
    }
}
