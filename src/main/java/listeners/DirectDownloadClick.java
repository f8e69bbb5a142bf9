/*
 * Click handler that opens the stored URL with an ACTION_VIEW Intent, letting Android choose the
 * app.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the direct download URL of an update in the browser (mode 1).
 */
public final class DirectDownloadClick implements View.OnClickListener {
    public final Activity activity;
    public final String url;

    public DirectDownloadClick(Activity activity, int mode, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // Uri.parse does no checking. If no app can handle the Intent, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
