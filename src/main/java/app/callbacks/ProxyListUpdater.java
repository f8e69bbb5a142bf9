/*
 * Replaces the proxy-list screen's entries with three groups joined in order. It then hides the
 * loading view and refreshes the whole adapter.
 */
package app.callbacks;

import java.util.ArrayList;
import java.util.List;

import org.brividex.android.activities.ProxyListActivity;

public final class ProxyListUpdater implements Runnable {
    public final ProxyListActivity activity;
    public final List firstGroup;
    public final List secondGroup;
    public final List thirdGroup;

    public ProxyListUpdater(final ProxyListActivity activity, final ArrayList firstGroup, final ArrayList secondGroup, final ArrayList thirdGroup) {
        this.activity = activity;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
        this.thirdGroup = thirdGroup;
    }

    @Override
    public final void run() {
        // Clearing and refilling keeps the same list object the adapter holds; the result is first
        // group, then second, then third.
        activity.proxies.clear();
        activity.proxies.addAll(this.firstGroup);
        activity.proxies.addAll(this.secondGroup);
        activity.proxies.addAll(this.thirdGroup);
        activity.dismissLoading();
        // A full data-set refresh is used because after the replacement any position may hold a
        // different entry.
        activity.adapter.notifyDataSetChanged();
    }
}
