package app.callbacks;

import org.brividex.android.MainApplication;

import app.service.Messages;
import constants.IntentCodes;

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
        if (this.isConnected) {
            Messages.sendToService(MainApplication.appContext, IntentCodes.STOP_PROXY);
            return;
        }
        Messages.sendToService(MainApplication.appContext, IntentCodes.STOP_VPN);
    }
}
