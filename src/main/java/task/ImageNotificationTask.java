/*
 * Finishes a notification builder with a bitmap and posts it.
 */
package task;

import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import constants.IntentCodes;

import org.brividex.android.worker.FirebaseHandleWorker;

/**
 * Posts a push notification with its image as the large icon and as the expanded picture.
 */
public final class ImageNotificationTask implements Runnable {
    public final FirebaseHandleWorker worker;
    public final NotificationCompat.Builder builder;
    public final Bitmap bitmap;
    public final NotificationManagerCompat notificationManager;

    public ImageNotificationTask(FirebaseHandleWorker worker, NotificationCompat.Builder builder, Bitmap bitmap,
                                 NotificationManagerCompat notificationManager) {
        this.worker = worker;
        this.builder = builder;
        this.bitmap = bitmap;
        this.notificationManager = notificationManager;
    }

    @Override
    public final void run() {
        // The same bitmap serves as the collapsed icon and as the expanded picture.
        builder.setLargeIcon(bitmap);
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        // It uses the same id as PlainNotificationTask, so a newer push notification replaces the
        // one already shown instead of stacking.
        notificationManager.notify(IntentCodes.FIREBASE_NOTIFICATION, builder.build());
        FirebaseHandleWorker.logger.info("show notification with image");
    }
}
