package org.brividex.android.activities;

import android.content.Intent;

import org.brividex.android.R;
import org.brividex.android.fragments.MainSettingsFragment;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

/**
 * Settings screen that returns a result to its caller when left with Back.
 */
public class SettingsActivity extends AbstractBaseActivity {
    @Override
    public void onBackPressed() {
        final Intent resultIntent = new Intent();
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // will not get it. "need_restart_leaf" carries the value of
        // MainSettingsFragment.NEED_RESTART_LEAF.
        resultIntent.putExtra("need_restart_leaf", MainSettingsFragment.NEED_RESTART_LEAF);
        setResult(RESULT_OK, resultIntent);

        super.onBackPressed();
    }

    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.settings_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_settings;
    }
}
