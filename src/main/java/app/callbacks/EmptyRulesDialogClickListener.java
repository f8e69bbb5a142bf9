/*
 * Dialog click handler that does nothing, so the button only closes the dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class EmptyRulesDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
