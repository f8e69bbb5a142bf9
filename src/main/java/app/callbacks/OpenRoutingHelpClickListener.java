/*
 * Dialog click handler for the rules screen that opens the routing help screen, whichever button
 * was pressed.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import org.brividex.android.activities.ManageRulesActivity;
import org.brividex.android.activities.RoutingHelpActivity;

public final class OpenRoutingHelpClickListener implements DialogInterface.OnClickListener {
    public final ManageRulesActivity activity;

    public OpenRoutingHelpClickListener(ManageRulesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An explicit intent naming RoutingHelpActivity, started with the rules activity as its
        // context.
        activity.startActivity(new Intent(activity, RoutingHelpActivity.class));
    }
}
