/*
 * Reacts to the keep-alive switch before its new value is stored.
 */
package toggles;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import org.brividex.android.MainApplication;
import org.brividex.android.services.KeepAliveService;

import app.service.Messages;
import constants.IntentCodes;

/**
 * The keep-alive switch of the general settings: on starts KeepAliveService, off tells it to stop
 * for good (ACTION_STOP, so it arms no restart alarm).
 */
public final class KeepAliveListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // Boolean.TRUE.equals also sends a null value to the stop branch.
        if (Boolean.TRUE.equals(newValue)) {
            ContextCompat.startForegroundService(MainApplication.appContext,
                    new Intent(MainApplication.appContext, KeepAliveService.class));
        } else {
            Messages.sendToService(MainApplication.appContext, IntentCodes.ACTION_STOP);
        }
        // Returning true always lets the switch's new state be saved, even though the start or
        // stop is only requested.
        return true;
    }
}
