/*
 * Rewrites the content of an existing notification builder with the disconnecting text and reposts
 * it under the same id, so the shown notification is replaced rather than a second one added.
 */
package app.tasks;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.brividex.android.R;

import app.config.AppUtils;

/**
 * Posted 300 ms into a service stop: the service's notification says it is disconnecting until
 * the final stop step removes it.
 */
public final class DisconnectingNoticeTask implements Runnable {
    public final NotificationCompat.Builder builder;
    public final NotificationManagerCompat notificationManager;
    public final int notificationId;

    public DisconnectingNoticeTask(NotificationCompat.Builder builder, NotificationManagerCompat notificationManager,
                                   int notificationId) {
        this.builder = builder;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        String text = AppUtils.getString(R.string.notification_disconnecting);
        builder.setContentText(text);
        // BigTextStyle carries the same text, so the expanded view matches the collapsed line
        // instead of keeping older text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        // The builder is changed in place, so later builds from it keep this text.
        notificationManager.notify(notificationId, builder.build());
    }
}
