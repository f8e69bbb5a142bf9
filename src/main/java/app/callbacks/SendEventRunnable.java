package app.callbacks;

import org.brividex.android.MainApplication;

import app.service.Messages;
import constants.IntentCodes;

/**
 * Sends either the stop-proxy or the stop-VPN message through the application context, depending
 * on the flag given at construction.
 */
public final class SendEventRunnable implements Runnable {
    public final boolean isProxy;

    public SendEventRunnable(final boolean isProxy) {
        this.isProxy = isProxy;
    }

    @Override
    public final void run() {
        if (this.isProxy) {
            Messages.sendToService(MainApplication.appContext, IntentCodes.STOP_PROXY);
            return;
        }
        Messages.sendToService(MainApplication.appContext, IntentCodes.STOP_VPN);
    }
}
