package app.callbacks;

import android.view.View;

import app.config.AppUtils;
import org.brividex.android.activities.AppUpdateActivity;

/**
 * Always opens the store page for the fixed package name "org.brividex.android".
 */
public final class OpenPlayStoreClickListener implements View.OnClickListener {
    public final AppUpdateActivity activity;

    public OpenPlayStoreClickListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.openPlayStore(activity, "org.brividex.android");
    }
}
