/*
 * Routes a view click to one of two activity actions, chosen by an integer mode fixed at
 * construction. Mode 0 treats the held activity as the proxy-adding screen and submits its proxy
 * with the flag false. Any other mode treats it as the main screen and either opens location
 * picking for a result or shows a warning.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.locale.LocaleActivity;
import constants.IntentCodes;
import org.brividex.android.R;
import org.brividex.android.activities.AddingProxyActivity;
import org.brividex.android.activities.ChooseLocationActivity;
import org.brividex.android.activities.MainActivity;
import ui.DialogHelper;

public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Only 0 is told apart; every other value takes the default branch, so the activity passed in
     * must match the cast of the branch its mode selects.
     */
    public final int mode;
    public final LocaleActivity activity;

    public ActivityClickListener(final LocaleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                final AddingProxyActivity addingProxyActivity = (AddingProxyActivity)activity;
                addingProxyActivity.submitProxy(false);
                return;
            }
            default: {
                final MainActivity mainActivity = (MainActivity)activity;
                // Location picking opens when proxy run mode is on or DoH-only DNS is off; for
                // example, non-proxy mode with DoH-only DNS on gets the warning instead.
                if (AppPreferences.isProxyRunMode() || !AppPreferences.isDohOnlyDns()) {
                    // The choice comes back to MainActivity's result handling under
                    // REQUEST_CHOOSE_LOCATION.
                    mainActivity.startActivityForResult(new Intent(mainActivity, ChooseLocationActivity.class), IntentCodes.REQUEST_CHOOSE_LOCATION);
                    return;
                }
                DialogHelper.warning(mainActivity, AppUtils.getString(R.string.main_warning_dns_location), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
