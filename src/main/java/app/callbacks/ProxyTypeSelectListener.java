/*
 * On OK in the proxy-type dialog, it makes sure a type is stored, releases the waiting thread
 * through the latch and shows loading again.
 */
package app.callbacks;

import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.brividex.android.activities.ProxyListActivity;

public final class ProxyTypeSelectListener implements DialogInterface.OnClickListener {
    public final ProxyListActivity activity;
    public final AtomicReference selectedType;
    public final CountDownLatch latch;

    public ProxyTypeSelectListener(final ProxyListActivity activity, final AtomicReference selectedType, final CountDownLatch latch) {
        this.activity = activity;
        this.selectedType = selectedType;
        this.latch = latch;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Default to SOCKS5 when nothing was picked
        if (selectedType.get() == null) {
            // A null reference means no item was tapped, so the fallback "socks5" is stored.
            selectedType.set("socks5");
        }
        // The countdown comes after the fallback is set, so a thread released from await always
        // reads a non-null type.
        this.latch.countDown();
        // Loading is shown again because ProxyTypeDialogRunnable dismissed it before opening the
        // dialog.
        activity.showLoading();
    }
}
