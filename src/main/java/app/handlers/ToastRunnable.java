package app.handlers;

import android.widget.Toast;

import org.brividex.android.activities.RulesLatchCallback;

import ui.DialogHelper;

/**
 * Shows an export error as a toast on the rules screen of the callback.
 */
public final class ToastRunnable implements Runnable {
    public final RulesLatchCallback callback;
    public final String message;

    public ToastRunnable(RulesLatchCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        DialogHelper.error(callback.activity, message, Toast.LENGTH_LONG).show();
    }
}
