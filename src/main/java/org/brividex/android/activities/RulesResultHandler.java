/*
 * Delivers a rules result straight to the activity. Both outcomes first hide its progress
 * indicator; success opens a share action with the share-rules title, and failure shows the
 * message in a long error dialog.
 */
package org.brividex.android.activities;

import android.widget.Toast;

import org.brividex.android.R;

import ui.DialogHelper;

import app.config.AppUtils;

public class RulesResultHandler implements ManageRulesActivity.RulesResultListener {

    public final ManageRulesActivity activity;

    public RulesResultHandler(ManageRulesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        activity.hideProgress();
        AppUtils.shareText(activity, AppUtils.getString(R.string.routing_share_rules_title), result);
    }

    @Override
    public void onError(String message) {
        activity.hideProgress();
        DialogHelper.error(activity, message,
                            Toast.LENGTH_LONG).show();
    }
}
