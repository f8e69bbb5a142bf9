package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.brividex.android.activities.MainActivity;
import org.brividex.android.activities.VIPPointsActivity;

/**
 * Opens VIPPointsActivity whichever dialog button was pressed; the which argument is ignored.
 */
public final class OpenVipPointsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity dialogActivity;

    public OpenVipPointsClickListener(MainActivity dialogActivity) {
        this.dialogActivity = dialogActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The activity is started from the main screen's context, not from the dialog.
        Context context = dialogActivity;
        context.startActivity(new Intent(context, VIPPointsActivity.class));
    }
}
