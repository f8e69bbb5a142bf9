/*
 * Defers building the proxy list export text until call(), so an export can run it on the thread
 * that invokes the Callable.
 */
package app.callbacks;

import java.util.concurrent.Callable;

import org.brividex.android.activities.ProxyListActivity;

/**
 * Callable wrapper that returns the proxy list export text built by the activity.
 */
public final class ProxyListExportCallable implements Callable {
    public final ProxyListActivity activity;

    public ProxyListExportCallable(final ProxyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        return this.activity.buildExportText();
    }
}
