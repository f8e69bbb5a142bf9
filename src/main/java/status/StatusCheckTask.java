/*
 * Sends a status query to whichever service matches the current run mode.
 */
package status;

import app.config.AppPreferences;
import app.service.Messages;
import constants.IntentCodes;
import org.brividex.android.activities.MainActivity;

/**
 * Kind 1 asks the service of the run mode for its status (as MainActivity.onCreate does); the
 * answer comes back through the screen's status receiver.
 */
public final class StatusCheckTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public StatusCheckTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
            default:
                // The run mode is read when the task runs, not when it was posted, so a mode
                // change in between reaches the new mode's service.
                Messages.sendToService(activity, AppPreferences.isProxyRunMode() ? IntentCodes.QUERY_PROXY_STATUS : IntentCodes.ACTION_STATUS);
        }
    }
}
