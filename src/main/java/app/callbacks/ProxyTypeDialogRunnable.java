/*
 * Asks the user for a default proxy type on the proxy-list screen. It hides loading, then shows a
 * single-choice dialog of four types with nothing preselected. Taps write into the shared
 * AtomicReference through DialogChoiceListener. The OK button hands off to
 * ProxyTypeSelectListener, which counts down the latch that a waiting thread can await.
 */
package app.callbacks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.config.AppUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import org.brividex.android.R;
import org.brividex.android.activities.ProxyListActivity;

public final class ProxyTypeDialogRunnable implements Runnable {
    public final ProxyListActivity activity;
    public final AtomicReference selectedType;
    public final CountDownLatch latch;

    public ProxyTypeDialogRunnable(final ProxyListActivity activity, final AtomicReference selectedType, final CountDownLatch latch) {
        this.activity = activity;
        this.selectedType = selectedType;
        this.latch = latch;
    }

    @Override
    public final void run() {
        activity.dismissLoading();
        // These are display names; the stored value comes from DialogChoiceListener, and
        // ProxyTypeSelectListener falls back to lower-case "socks5".
        final String[] types = { "SOCKS5", "SOCKS4", "HTTP", "HTTPS" };
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        final String title = AppUtils.getString(R.string.proxy_list_default_proxy_type_dialog_title);
        builder.setTitle(title);
        // The -1 leaves no item checked, so selectedType stays null until the user taps one.
        builder.setSingleChoiceItems(types, -1, new DialogChoiceListener(selectedType, 1, types));
        builder.setPositiveButton(AppUtils.getString(R.string.ok), new ProxyTypeSelectListener(activity, selectedType, this.latch));
        builder.create().show();
    }
}
