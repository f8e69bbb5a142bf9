/*
 * A readme screen that shows the readme layout and fills its contact description with a formatted
 * string built around IntentCodes.getBaseEmail().
 */
package org.brividex.android.activities;

import android.os.Bundle;

import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppUtils;
import constants.IntentCodes;

public class ReadmeActivity extends AbstractBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById runs after super.onCreate, so the text view has to come from the layout set
        // up there.
        MaterialTextView contactDescription = findViewById(R.id.readme_contact_description);
        contactDescription.setText(AppUtils.getFormattedString(R.string.readme_contact_description_formatted, IntentCodes.getBaseEmail()));
    }

    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.readme_activity_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_readme;
    }
}
