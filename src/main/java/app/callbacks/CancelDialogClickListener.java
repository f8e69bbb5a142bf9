/*
 * An empty click handler for dialog buttons; dialog and which are ignored.
 */
package app.callbacks;

import android.content.DialogInterface;

/**
 * Listener for buttons that need no action of their own on click.
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
