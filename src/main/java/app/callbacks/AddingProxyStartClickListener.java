/*
 * Forwards a click to the proxy-adding screen's submit with the flag true, where
 * ActivityClickListener mode 0 submits with false.
 */
package app.callbacks;

import android.view.View;

import org.brividex.android.activities.AddingProxyActivity;


public final class AddingProxyStartClickListener implements View.OnClickListener {
    public final AddingProxyActivity activity;

    public AddingProxyStartClickListener(final AddingProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.submitProxy(true);
    }
}
