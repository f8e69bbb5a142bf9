/*
 * Dispatches on kind. Kind 1 treats the target as a LatchResultCallback and the argument as
 * message text. Every other kind treats the argument as a Bitmap and the target as either a
 * ProxyService or, failing that, a MainService.
 */
package app.tasks;

import android.graphics.Bitmap;

import org.brividex.android.activities.LatchResultCallback;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;

import constants.IntentCodes;
import ui.DialogHelper;

/**
 * Runs on the UI thread. Kind 1: the rules screen of a LatchResultCallback hides its progress and
 * shows the error text. Kind 2: a service's notification gets the bitmap as its large icon and is
 * posted again.
 */
public final class ErrorMessageRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public ErrorMessageRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                LatchResultCallback callback = (LatchResultCallback) target;
                // Progress is hidden first, so the error dialog does not appear while the progress
                // is still up.
                callback.activity.hideProgress();
                DialogHelper.error(callback.activity, (String) argument).show();
                break;
            }
            default: {
                Bitmap bitmap = (Bitmap) argument;
                // Any target that is not a ProxyService is cast to MainService, so a target of
                // another type fails with ClassCastException.
                if (target instanceof ProxyService) {
                    ProxyService proxyService = (ProxyService) target;
                    proxyService.notificationBuilder.setLargeIcon(bitmap);
                    // Each service reposts under its own notification id, so the new icon replaces
                    // its current notification instead of adding another.
                    proxyService.notificationManager.notify(IntentCodes.PROXY_NOTIFICATION_ID,
                            proxyService.notificationBuilder.build());
                } else {
                    MainService mainService = (MainService) target;
                    mainService.notificationBuilder.setLargeIcon(bitmap);
                    mainService.notificationManager.notify(IntentCodes.VPN_NOTIFICATION_ID,
                            mainService.notificationBuilder.build());
                }
                break;
            }
        }
    }
}
