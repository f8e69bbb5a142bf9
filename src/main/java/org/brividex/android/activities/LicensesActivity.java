/*
 * Shows the open-source licenses screen by embedding an AboutLibraries fragment. A LibsBuilder
 * holds the settings and is passed to the fragment as its arguments. The fragment is added to the
 * licenses_main container in one committed transaction after super.onCreate has run.
 */
package org.brividex.android.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

import org.brividex.android.R;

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
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        LibsBuilder libsConfig = new LibsBuilder();

        // Turns on the app icon in the library list's header.
        libsConfig.setAboutShowIcon(true);

        Bundle bundle = new Bundle();
        // LibsBuilder is Serializable; the fragment reads it back under "data".
        bundle.putSerializable("data", libsConfig);

        LibsSupportFragment fragment = new LibsSupportFragment();
        fragment.setArguments(bundle);

        fragmentTransaction.add(R.id.licenses_main, fragment);
        fragmentTransaction.commit();
    }
}
