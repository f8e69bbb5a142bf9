package app.callbacks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.config.AppUtils;
import org.slf4j.Logger;
import org.brividex.android.R;
import org.brividex.android.activities.ProxyListActivity;

/**
 * Asks for the default proxy type. The latch is passed on to the OK listener, which releases it.
 */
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
        final Logger log = ProxyListActivity.LOG;
        final ProxyListActivity activity = this.activity;
        // Loading is hidden while the dialog is up; the OK listener shows it again.
        activity.dismissLoading();
        final String[] array = { "SOCKS5", "SOCKS4", "HTTP", "HTTPS" };
        final e7.b_2 b = new e7.b_2(activity);
        final String string = AppUtils.getString(R.string.proxy_list_default_proxy_type_dialog_title);
        b.a.d = string;
        final AtomicReference selectedType = this.selectedType;
        b.h(array, new DialogChoiceListener(selectedType, 1, array));
        b.g(AppUtils.getString(R.string.ok), new ProxyTypeSelectListener(activity, selectedType, this.latch));
        b.a().show();
    }
}
