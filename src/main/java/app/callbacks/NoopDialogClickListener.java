/*
 * A dialog button listener with an empty body, so the button's default dismissal is the only
 * effect.
 */
package app.callbacks;

import android.content.DialogInterface;


public final class NoopDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
