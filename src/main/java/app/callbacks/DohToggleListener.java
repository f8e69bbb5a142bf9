package app.callbacks;

import android.widget.CompoundButton;

import app.config.AppPreferences;
import org.brividex.android.activities.MainActivity;

public final class DohToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public DohToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit returns only after the value is written; the location label and the running
        // service then follow the new DNS mode.
        AppPreferences.edit()
            .putBoolean("doh_enabled_preferences", isChecked)
            .commit();
        activity.updateLocationUi();
        activity.restartServices();
    }
}
