package app.callbacks;

import android.content.DialogInterface;

import org.slf4j.Logger;
import org.brividex.android.activities.MainActivity;

/**
 * Dialog button listener that performs no action when clicked.
 */
public final class NoopDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Logger log = MainActivity.LOG;
    }
}
