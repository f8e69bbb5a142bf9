package org.brividex.android.activities;

import android.widget.Toast;

import ui.ToastUtils;

import app.config.AppUtils;

public class RulesResultHandler implements ManageRulesActivity.RulesCallback {

    public final ManageRulesActivity activity;

    public RulesResultHandler(ManageRulesActivity activity) {
        this.activity = activity;
    }

    /**
     * The progress indicator is dismissed first on both paths, so it never stays up after a result
     * arrives.
     */
    @Override
    public void onSuccess(String result) {
        activity.dismissProgress();
        AppUtils.shareText(activity, AppUtils.getString(2131888258), result);
    }

    @Override
    public void onFailure(String message) {
        activity.dismissProgress();
        ToastUtils.error(activity, message,
                            Toast.LENGTH_LONG).show();
    }
}
