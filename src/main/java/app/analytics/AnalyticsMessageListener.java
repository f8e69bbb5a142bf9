/*
 * Routes each incoming analytics message to one of two receivers by its origin, and logs it at
 * verbose level when that level is enabled.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import connector.AnalyticsBridge;

import events.EventReceiver;

import java.util.Locale;

public final class AnalyticsMessageListener implements AnalyticsBridge.Listener {
    public EventReceiver analyticsListener;
    public EventReceiver crashlyticsListener;

    @Override // AnalyticsBridge.Listener
    public final void onMessageReceived(int i, Bundle bundle) {
        // Locale.US keeps the number format independent of the device locale. The string is built
        // even when verbose logging is off.
        String format = String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", Integer.valueOf(i), bundle);
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", format, null);
        }
        // A message without a name is dropped, and a null bundle throws here.
        String string = bundle.getString("name");
        if (string == null) {
            return;
        }
        Bundle bundle2 = bundle.getBundle("params");
        // Missing params become an empty Bundle, which has no origin and so goes to
        // analyticsListener.
        if (bundle2 == null) {
            bundle2 = new Bundle();
        }
        // Origin "clx" under key "_o" selects crashlyticsListener, and any other value selects
        // analyticsListener. A null receiver drops the event.
        EventReceiver receiver = "clx".equals(bundle2.getString("_o")) ? this.crashlyticsListener : this.analyticsListener;
        if (receiver != null) {
            receiver.onReceive(bundle2, string);
        }
    }
}
