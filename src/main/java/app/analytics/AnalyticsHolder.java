/*
 * Holds the current event connector and event source. They start as a CrashLogger and a
 * PendingEventSource, and a callback wrapping this holder is then registered on the deferred
 * bridge.
 */
package app.analytics;

import breadcrumbs.EventSource;
import breadcrumbs.PendingEventSource;

import components.LazyDeferred;

import connector.AnalyticsBridge;

import crashlog.CrashLogger;

import events.EventConnector;

import inject.DeferredValue;

import java.util.ArrayList;

public final class AnalyticsHolder {
    /**
     * Volatile, so a value written from another thread is seen by readers without locking.
     */
    public volatile EventConnector connector;
    public volatile EventSource listener;
    public final ArrayList pendingListeners;

    public AnalyticsHolder(DeferredValue<AnalyticsBridge> deferred) {
        PendingEventSource pendingSource = new PendingEventSource();
        CrashLogger logger = new CrashLogger();
        this.listener = pendingSource;
        this.pendingListeners = new ArrayList();
        this.connector = logger;
        AnalyticsRegistrar analyticsRegistrar = new AnalyticsRegistrar(this);
        // The deferred must be a LazyDeferred, or the cast throws before registration happens.
        LazyDeferred lazyDeferred = (LazyDeferred) deferred;
        lazyDeferred.whenAvailable(analyticsRegistrar);
    }
}
