/*
 * Runs a start step posted by the main screen.
 */
package tasks;

import app.config.AppUtils;
import org.brividex.android.activities.MainActivity;

/**
 * Start steps posted by the main screen. Kind 2 starts the proxy service (auto-start at launch,
 * after the notification permission is granted, after a new location was chosen in proxy mode);
 * the service then reports its status to the screen.
 */
public final class ProxyStartTask implements Runnable {
    public final int kind;
    public final Object target;

    public ProxyStartTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 2 falls through into default, so every kind starts the proxy service; target is
        // never read.
        switch (kind) {
            case 2:
            default:
                MainActivity.LOG.info("starting proxy service");
                AppUtils.startProxyService();
        }
    }
}
