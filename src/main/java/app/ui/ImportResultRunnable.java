/*
 * Runs after an import with the number of proxies read. It closes the loading state, reloads the
 * adapter from the stored upstream proxy list rather than from the import's own result, and then
 * shows a long success toast with that number.
 */
package app.ui;

import android.widget.Toast;

import org.brividex.android.R;
import org.brividex.android.activities.ProxyListActivity;

import app.config.AppPreferences;
import app.config.AppUtils;
import ui.DialogHelper;

/**
 * Runs on the main thread after a proxy import (kind 1): hides the progress, reloads the list
 * from the preferences and tells how many proxies were read.
 */
public final class ImportResultRunnable implements Runnable {
    public final int count;
    public final ProxyListActivity activity;

    public ImportResultRunnable(int count, int kind, ProxyListActivity activity) {
        this.count = count;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        ProxyListActivity.ProxyAdapter.updateProxies(activity.adapter, AppPreferences.getUpstreamProxyList());
        // count fills the formatted success string; it is the value handed in, not the size of the
        // reloaded list.
        DialogHelper.success(activity, AppUtils.getFormattedString(R.string.proxy_list_import_success_formatted, count), Toast.LENGTH_LONG).show();
    }
}
