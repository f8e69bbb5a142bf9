/*
 * Runnable that logs the public IP result and, when it holds text, appends it as a trimmed,
 * formatted line under the main screen's status text.
 */
package ipcheck;

import app.config.AppUtils;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;

/**
 * Kind 1 adds the public IP that the check returned under the status line of the main screen.
 */
public final class IpResultTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String result;

    public IpResultTask(MainActivity activity, int kind, String result) {
        this.activity = activity;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
            // Every kind, not only 1, takes this branch.
            default:
                MainActivity.LOG.info("public ip: {}", result);
                if (result != null && !result.trim().isEmpty()) {
                    activity.statusText.append("\n" + AppUtils.getFormattedString(R.string.main_info_public_ip_formatted, result.trim()));
                }
        }
    }
}
