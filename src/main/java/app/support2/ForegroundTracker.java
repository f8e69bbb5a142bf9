/*
 * Tracks whether any activity of the application is started by counting onActivityStarted and
 * onActivityStopped calls. It notifies listeners when that count moves from zero to one or falls
 * back to zero. The constructor registers the instance with the application, and listeners are
 * added directly to the public list.
 */
package app.support2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static final Logger log = LoggerFactory.getLogger(ForegroundTracker.class);
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop runs, because
     * each loop iterates over a snapshot.
     */
    public final CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only from lifecycle callbacks, which Android delivers on the main thread, and is not
     * synchronized.
     */
    public int startedCount;

    public interface ForegroundListener {
        void onBackground();
        void onForeground();
    }

    public ForegroundTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {}

    @Override
    public final void onActivityPaused(Activity activity) {}

    @Override
    public final void onActivityResumed(Activity activity) {}

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the move to 1 notifies. Switching activities starts the new one before the old one
        // stops, so the count goes 1, 2, 1 and no extra events are sent.
        if (++startedCount == 1) {
            for (ForegroundListener listener : listeners) {
                try {
                    // Each listener is wrapped separately, so one failing listener does not keep
                    // the others from being notified.
                    listener.onForeground();
                } catch (Exception e) {
                    log.error("failed to became foreground", e);
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Fires on reaching 0; for example, leaving the app from a single activity takes the count
        // from 1 to 0.
        if (--startedCount == 0) {
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onBackground();
                } catch (Exception e) {
                    log.error("failed to became background", e);
                }
            }
        }
    }
}
