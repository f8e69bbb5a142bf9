package app.callbacks;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.MainActivity;

import app.config.AppUtils;
import constants.IntentCodes;
import logging.Logger2;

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
        Logger2 logger = MainActivity.LOG;
        if (this.isConnected) {
            final Logger2 logger2 = AppUtils.logger;
            androidx.lifecycle.q_2.o(MainApplication.appContext, IntentCodes.EVENT_CONNECTED);
            return;
        }
        final Logger2 logger3 = AppUtils.logger;
        androidx.lifecycle.q_2.o(MainApplication.appContext, IntentCodes.EVENT_DISCONNECTED);
    }
}
