/*
 * Button handler that does nothing; the dialog still closes when the Cancel button is tapped.
 */
package app.screens;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
