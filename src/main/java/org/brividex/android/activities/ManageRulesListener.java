package org.brividex.android.activities;

import android.widget.Toast;

import org.brividex.android.R;

import ui.DialogHelper;

import app.config.AppUtils;

/**
 * Both outcomes hide the progress indicator before anything else. This way it never stays on
 * screen after the result arrives. The export thread calls in, so the UI work is posted.
 */
public final class ManageRulesListener implements ManageRulesActivity.RulesResultListener {

    public final ManageRulesActivity activity;

    public ManageRulesListener(ManageRulesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String rules) {
        AppUtils.runOnUiThread(() -> {
            activity.hideProgress();
            // On success the rules text goes to the clipboard and is not shown.
            AppUtils.copyToClipboard(activity, AppUtils.getString(R.string.routing_clipboard_label), rules);
        });
    }

    @Override
    public final void onError(String message) {
        AppUtils.runOnUiThread(() -> {
            activity.hideProgress();
            DialogHelper.error(activity, message, Toast.LENGTH_LONG).show();
        });
    }
}
