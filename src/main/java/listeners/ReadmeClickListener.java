/*
 * Click handler that starts ReadmeActivity with an explicit Intent from the about screen. The
 * about screen stays in the back stack, so Back returns to it.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import org.brividex.android.activities.AboutActivity;
import org.brividex.android.activities.ReadmeActivity;

/**
 * Opens the readme screen over the about screen (mode 1).
 */
public final class ReadmeClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public ReadmeClickListener(int mode, AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, ReadmeActivity.class));
    }
}
