/*
 * Sets up the about screen. It shows a formatted version line and attaches a listener to the
 * version text and to each of the four buttons, passing this activity to every listener. The
 * screen title and layout come from the two overrides, and every view is looked up only after
 * super.onCreate has run.
 */
package org.brividex.android.activities;

import android.os.Bundle;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.BuildConfig;
import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.AboutLongClickListener;
import app.callbacks.AboutUpdateClickListener;
import app.callbacks.LicensesClickListener;
import app.callbacks.RecentChangesButtonListener;
import app.config.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import listeners.ReadmeClickListener;

public class AboutActivity extends AbstractBaseActivity  {

    public static final Logger LOG = LoggerFactory.getLogger(AboutActivity.class);

    @Override
    public final String getScreenTitle() {
        // The title is read from string resources through AppUtils, so it follows the current
        // locale.
        return AppUtils.getString(R.string.about_title);
    }

    @Override
    public final int getContentLayoutId() { return R.layout.activity_about; }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MaterialTextView versionTextView = findViewById(R.id.about_version);

        // The version text fills the about_version_formatted template with the version name, the
        // build info, and the version code.
        versionTextView.setText(
                AppUtils.getFormattedString(
                        R.string.about_version_formatted,
                        BuildConfig.VERSION_NAME,
                        AppUtils.getBuildInfo(),
                        BuildConfig.VERSION_CODE
                )
        );
        // A long press on the version text, not a tap, goes to AboutLongClickListener.
        versionTextView.setOnLongClickListener(new AboutLongClickListener(this));

        MaterialButton updateButton = findViewById(R.id.about_update);

        // The button only hands a click to AboutUpdateClickListener; this activity does no update
        // work itself.
        updateButton.setOnClickListener(new AboutUpdateClickListener(this));

        MaterialButton licenceButton = findViewById(R.id.about_licenses);
        licenceButton.setOnClickListener(new LicensesClickListener(this));

        MaterialButton readmeButton = findViewById(R.id.about_readme);
        readmeButton.setOnClickListener(new ReadmeClickListener(1, this));

        MaterialButton recentChangesButton = findViewById(R.id.about_recent_changes);
        recentChangesButton.setOnClickListener(new RecentChangesButtonListener(this));
    }
}
