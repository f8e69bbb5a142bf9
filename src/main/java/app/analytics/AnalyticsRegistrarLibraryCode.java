/*
 * Three callbacks, each reading its input from this.target. onCursorResult marks every (id, url)
 * row of a cursor as a dropped event. onAnalyticsAvailable runs once an AnalyticsBridge is
 * provided and registers one listener under the clx or crash origin; on success it points an
 * AnalyticsHolder at a new EventCollector and TimedEventConnector. subscribeToTopic queues a topic
 * request on a TopicClient and returns its task. The AnalyticsHolder is shared with
 * UiEventDispatcher's onEvent, and both lock its monitor, so handlers added before analytics
 * arrives are replayed rather than lost.
 */
package app.analytics;

import android.database.Cursor;
import android.util.Log;
import breadcrumbs.EventHandler;

import callbacks.ValueCallback;

import com.google.android.gms.internal.ads.z4_2;
import com.google.firebase.messaging.FirebaseMessaging;
import connector.AnalyticsBridge;
import connector.Registration;

import crashlog.CrashLogger;

import eventlog.DroppedEvent;

import events.EventCollector;
import events.TimedEventConnector;

import inject.DeferredValue;
import inject.ValueProvider;

import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import persistence.CursorReader;

import tasks.ResultTask;
import tasks.ResultTaskImpl;
import tasks.ResultTaskSource;
import tasks.TaskContinuation;

import topics.TopicClient;
import topics.TopicRequest;
import topics.TopicStore;


/**
 * Library code that R8 merged into AnalyticsRegistrar
 * (datatransport SQLite event store, Firebase Crashlytics analytics connector, Firebase Messaging topic subscription);
 * kept out of the build: it does not compile against the public library API.
 */
final class AnalyticsRegistrarLibraryCode {
    @Override // CursorReader.CursorConverter
    public Object onCursorResult(Object value) {
        // target is cast per callback; here it must be a CursorReader, and any other type fails
        // with ClassCastException before a row is read.
        CursorReader https = (CursorReader) this.target;
        Cursor cursor = (Cursor) value;
        // Each row is read as (id, url), and every row is recorded as dropped with
        // MAX_RETRIES_REACHED.
        while (cursor.moveToNext()) {
            int i = cursor.getInt(0);
            String url = cursor.getString(1);
            https.recordDroppedEvent(i, DroppedEvent.Reason.MAX_RETRIES_REACHED, url);
        }
        // The converter yields null; the rows are read only for the dropped-event records they
        // produce.
        return null;
    }

    @Override // DeferredValue.Handler
    public void onAnalyticsAvailable(ValueProvider provider) {
        AnalyticsHolder analyticsHolder = (AnalyticsHolder) this.target;
        CrashLogger logger = CrashLogger.DEFAULT;
        logger.debug("AnalyticsConnector now available.");
        // The provided value is cast to AnalyticsBridge. z4_2 is built from it with the argument 6
        // and later becomes the TimedEventConnector's sender.
        AnalyticsBridge bridge = (AnalyticsBridge) provider.get();
        z4_2 eventSender = new z4_2(6, bridge);
        // The same listener instance is offered to both origins. Its analyticsListener and
        // crashlyticsListener fields are only assigned further down, after a registration
        // succeeds.
        AnalyticsMessageListener analyticsMessageListener = new AnalyticsMessageListener();
        // Tries the "clx" origin first and falls back to "crash"; only when both return null is
        // nothing wired up.
        Registration registration = bridge.register("clx", analyticsMessageListener);
        if (registration == null) {
            // Priority 3 matches Log.DEBUG, so this line is printed only when debug logging is
            // enabled for the FirebaseCrashlytics tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null);
            }
            registration = bridge.register("crash", analyticsMessageListener);
            if (registration != null) {
                // The warning appears only when the fallback crash origin accepted the listener; a
                // clx success never reaches this branch.
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (registration != null) {
            logger.debug("Registered Firebase Analytics listener.");
            EventCollector collector = new EventCollector();
            // The connector wraps eventSender with TimeUnit.MILLISECONDS and, inside the lock
            // below, replaces the holder's current connector.
            TimedEventConnector timedConnector = new TimedEventConnector(eventSender, TimeUnit.MILLISECONDS);
            // Under the holder lock, handlers queued by UiEventDispatcher.onEvent while analytics
            // was pending are replayed into the collector before the listener is swapped, so a
            // handler added meanwhile is never lost.
            synchronized (analyticsHolder) {
                Iterator it = analyticsHolder.pendingListeners.iterator();
                while (it.hasNext()) {
                    collector.onEvent((EventHandler) it.next());
                }
                analyticsMessageListener.analyticsListener = collector;
                analyticsMessageListener.crashlyticsListener = timedConnector;
                analyticsHolder.listener = collector;
                analyticsHolder.connector = timedConnector;
            }
            // Returning here means the warning below runs only when neither origin accepted the
            // listener.
            return;
        }
        // The holder keeps its pending source and CrashLogger connector.
        logger.warn("Could not register Firebase Analytics listener; a listener is already registered.", null);
    }

    @Override // TaskContinuation
    public ResultTask subscribeToTopic(Object value) {
        // target holds the topic name; value is the TopicClient passed in by the continuation.
        String str = (String) this.target;
        TopicClient topicClient = (TopicClient) value;
        com.google.firebase.messaging.a_2 instance = FirebaseMessaging.n;
        // The "S" request carries the topic name; its serialized form is what the store keeps in
        // its queue.
        TopicRequest request = new TopicRequest("S", str);
        TopicStore store = topicClient.store;
        // The serialized request goes into the store under its own lock before the task is
        // enqueued and a sync is triggered; the returned task completes through taskSource.
        synchronized (store) {
            store.queue.add(request.serialized);
        }
        ResultTaskSource taskSource = new ResultTaskSource();
        topicClient.enqueue(request, taskSource);
        ResultTaskImpl task = taskSource.task;
        // syncIfNeeded runs only after the request is both stored and enqueued, so a sync it
        // starts can already see this request.
        topicClient.syncIfNeeded();
        return task;
    }
}
