package org.brividex.android.services;

import android.app.NotificationChannel;

/**
 * The options every notification channel of the app shares: silent, no vibration, no badge.
 */
public final class NotificationChannelOptions {

    private NotificationChannelOptions() {
    }

    public static void apply(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setShowBadge(false);
    }
}
