/*
 * Handles alarm broadcasts by action string. A keep-alive alarm schedules a KeepAliveTask. A
 * revoke alarm restarts the proxy or the VPN service according to the saved run mode and logs a
 * toggle event. Each follow-up is posted with a one-second delay rather than run inside onReceive.
 */
package org.brividex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.brividex.android.MainApplication;

import tasks.KeepAliveTask;

import app.config.AppPreferences;
import app.config.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {

    public static final Logger logger = LoggerFactory.getLogger(AlarmReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents with a null or empty action are dropped here, which also keeps the equals calls
        // below from running on null.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // This string must match what senders set, such as the alarm intent built in
        // KeepAliveService.onDestroy.
        if (intent.getAction().equals("org.brividex.android.keep_alive")) {
            logger.info("keep alive alarm received");

            AppUtils.postDelayed(new KeepAliveTask(), 1000);
        } else if (intent.getAction().equals("org.brividex.android.revoke_detected")) {
            logger.info("revoke alarm received!");

            if (AppPreferences.isProxyRunMode()) {
                AppUtils.postDelayed(AppUtils::startProxyService, 1000);
            } else {
                AppUtils.postDelayed(AppUtils::startVpnService, 1000);
            }

            MainApplication.logToggleEvent("revoke", true);
        } else {
            logger.debug("received unknown action: {}", intent.getAction());
        }
    }
}
