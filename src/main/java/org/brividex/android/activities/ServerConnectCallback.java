/*
 * Handles the outcome of a ConfigLoader load started for the about screen. On success it lets
 * UpdateChecker show an available update, and on failure it shows a long error message about the
 * server connection.
 */
package org.brividex.android.activities;

import android.widget.Toast;

import org.brividex.android.R;

import app.config.AppUtils;
import app.config.ConfigLoader;
import app.config.UpdateChecker;

import ui.DialogHelper;

public final class ServerConnectCallback implements ConfigLoader.LoadListener {

    /**
     * Every call from this callback uses this activity as its context.
     */
    public final AboutActivity activity;

    public ServerConnectCallback(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoaded() {
        UpdateChecker.showUpdateIfAvailable(activity);
    }

    @Override
    public final void onError() {
        String checkFailMsg = AppUtils.getString(R.string.error_failed_connect_server);
        DialogHelper.error(activity, checkFailMsg, Toast.LENGTH_LONG).show();
    }
}
