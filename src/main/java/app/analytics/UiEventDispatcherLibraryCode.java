/*
 * Two callbacks that cast this.target. onEvent hands a breadcrumb handler to an AnalyticsHolder's
 * current listener, and also queues it while that listener is still a PendingEventSource, so
 * AnalyticsRegistrar can replay it later. onAnalyticsAvailable stores a provided NativeComponent
 * in a NativeComponentHolder. The queueing here and the replay there lock the same holder monitor.
 */
package app.analytics;

import android.util.Log;
import breadcrumbs.EventHandler;
import breadcrumbs.EventSource;
import breadcrumbs.PendingEventSource;

import inject.DeferredValue;
import inject.ValueProvider;

import ndk.NativeComponent;
import ndk.NativeComponentHolder;


/**
 * Library code that R8 merged into UiEventDispatcher
 * (Firebase Crashlytics breadcrumb source and native component);
 * kept out of the build: it does not compile against the public library API.
 */
final class UiEventDispatcherLibraryCode {
    @Override // EventSource
    public void onEvent(EventHandler handler) {
        AnalyticsHolder analyticsHolder = (AnalyticsHolder) this.target;
        // The lock keeps the check and add from interleaving with AnalyticsRegistrar swapping the
        // listener and replaying pendingListeners.
        synchronized (analyticsHolder) {
            // handlers registered before analytics is available are replayed later
            if (analyticsHolder.listener instanceof PendingEventSource) {
                analyticsHolder.pendingListeners.add(handler);
            }
            // The current listener always gets the handler too, whether or not it was queued for
            // replay.
            analyticsHolder.listener.onEvent(handler);
        }
    }

    @Override // DeferredValue.Handler
    public void onAnalyticsAvailable(ValueProvider provider) {
        NativeComponentHolder holder = (NativeComponentHolder) this.target;
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        // The provided value is cast to NativeComponent; a different type throws
        // ClassCastException before the holder is changed.
        NativeComponent component = (NativeComponent) provider.get();
        holder.component.set(component);
    }
}
