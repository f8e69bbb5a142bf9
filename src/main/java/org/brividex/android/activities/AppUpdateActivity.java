/*
 * Shows a single app-update offer built entirely from intent extras: the version name goes into a
 * formatted title and the change text into the change log. Two buttons offer a store page and a
 * direct download. Each button is hidden unless its boolean extra is true, and the direct URL is
 * read only when direct download is enabled.
 */
package org.brividex.android.activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.R;

import app.config.AppUtils;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.OpenPlayStoreClickListener;

import listeners.DirectDownloadClick;

public class AppUpdateActivity extends AbstractBaseActivity {

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_app_update;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.app_update_title);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Without an intent the screen closes at once and super.onCreate never runs.
        if (getIntent() != null) {
            boolean isGoogleEnabled = getIntent().getBooleanExtra("is_google_enabled", false);
            boolean isDirectEnabled = getIntent().getBooleanExtra("is_direct_enabled", false);
            // When direct download is off the URL stays null, but the direct button is then hidden
            // and gets no listener.
            String directUrl = isDirectEnabled ? getIntent().getStringExtra("direct_url") : null;
            String changes = getIntent().getStringExtra("recent_changes");
            String versionName = getIntent().getStringExtra("last_version_name");

            super.onCreate(savedInstanceState);

            MaterialTextView title = findViewById(R.id.update_title);
            title.setText(AppUtils.getFormattedString(R.string.app_update_version_title_formatted, versionName));
            MaterialTextView changeLog = findViewById(R.id.update_changes);
            changeLog.setText(changes);

            MaterialButton playButton = findViewById(R.id.update_google);
            MaterialButton directButton = findViewById(R.id.update_direct);

            // Both extra flags default to false, so an intent that has neither leaves both buttons
            // hidden.
            if (!isGoogleEnabled) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setOnClickListener(new OpenPlayStoreClickListener(this));
            }

            if (!isDirectEnabled) {
                directButton.setVisibility(View.GONE);
            } else {
                directButton.setOnClickListener(new DirectDownloadClick(this, 1, directUrl));
            }
        } else {
            finish();
        }
    }
}
