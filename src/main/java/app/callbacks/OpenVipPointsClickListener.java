/*
 * Dialog click handler for the main screen that opens the VIP points screen with an explicit
 * intent, ignoring both the dialog passed in and which button was pressed.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.brividex.android.activities.MainActivity;
import org.brividex.android.activities.VIPPointsActivity;

public final class OpenVipPointsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public OpenVipPointsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The activity is started from the main screen's context, not from the dialog.
        Context context = activity;
        context.startActivity(new Intent(context, VIPPointsActivity.class));
    }
}
