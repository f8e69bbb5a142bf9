package app.callbacks;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.MainActivity;

import app.config.AppUtils;
import constants.IntentCodes;
import org.slf4j.Logger;

/**
 * Sends either the connected or the disconnected event through the application context, depending
 * on the flag given at construction.
 */
public final class SendEventRunnable implements Runnable {
    public final boolean isConnected;

    public SendEventRunnable(final boolean isConnected) {
        this.isConnected = isConnected;
    }

    @Override
    public final void run() {
        Logger logger = MainActivity.LOG;
        if (this.isConnected) {
            final Logger logger2 = AppUtils.logger;
            androidx.lifecycle.q_2.o(MainApplication.appContext, IntentCodes.EVENT_CONNECTED);
            return;
        }
        final Logger logger3 = AppUtils.logger;
        androidx.lifecycle.q_2.o(MainApplication.appContext, IntentCodes.EVENT_DISCONNECTED);
    }
}
