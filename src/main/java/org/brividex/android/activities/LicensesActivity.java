package org.brividex.android.activities;

import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

import org.brividex.android.R;

import about.LibrariesConfig;
import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;

public class LicensesActivity extends AbstractBaseActivity
{
    @Override
    public final String getScreenTitle()
    {
        return AppUtils.getString(R.string.licenses_activity_title);
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_licenses;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        BackStackRecord fragmentTransition = new BackStackRecord(fm);

        LibrariesConfig libsConfig = new LibrariesConfig();

        // Set before the config is placed into the fragment's argument bundle.
        libsConfig.showAppDescription = true;

        Bundle bundle = new Bundle();
        // Storing the config with putSerializable requires LibrariesConfig to be Serializable.
        bundle.putSerializable("data", libsConfig);

        LibsSupportFragment fragment = new LibsSupportFragment();
        fragment.b0(bundle);

        // The container id must exist in activity_licenses, the layout returned by
        // getContentLayoutId.
        fragmentTransition.c(R.id.licenses_main, fragment, null, 1);
        fragmentTransition.f();
    }
}
