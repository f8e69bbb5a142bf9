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
        // commit returns only after the value is written, and refreshMode runs after that.
        AppPreferences.edit()
            .putBoolean("doh_enabled_preferences", isChecked)
            .commit();
        activity.refreshMode();
    }
}
