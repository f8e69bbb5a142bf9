/*
 * Finishes a notification builder with the big-text style and posts it.
 */
package task;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import constants.IntentCodes;

import org.brividex.android.worker.FirebaseHandleWorker;

import payload.NotificationContent;

/**
 * Posts a push notification without an image; the expanded view shows the whole text.
 */
public final class PlainNotificationTask implements Runnable {
    public final FirebaseHandleWorker worker;
    public final NotificationCompat.Builder builder;
    public final NotificationContent content;
    public final NotificationManagerCompat notificationManager;

    public PlainNotificationTask(FirebaseHandleWorker worker, NotificationCompat.Builder builder,
                                 NotificationContent content, NotificationManagerCompat notificationManager) {
        this.worker = worker;
        this.builder = builder;
        this.content = content;
        this.notificationManager = notificationManager;
    }

    @Override
    public final void run() {
        // BigTextStyle lets the expanded notification show the full text instead of one cut line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content.getText()));
        // It shares FIREBASE_NOTIFICATION with ImageNotificationTask, so the last posted
        // notification of either kind replaces the other.
        notificationManager.notify(IntentCodes.FIREBASE_NOTIFICATION, builder.build());
    }
}
