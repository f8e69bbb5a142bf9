/*
 * Shared test helpers for Robolectric. They start and stop a local backend, drain and start
 * recorded service intents, report services as running to ActivityManager, read recorded
 * broadcasts, advance the main looper while background threads run, open screens as a user would,
 * and collect analytics events. running and analyticsEvents are static and outlive single tests.
 */
package org.brividex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import app.service.Messages;
import app.vpn.message.VpnStatusMessage;
import app.vpn.message.VpnStatusMessage.VpnStatus;
import constants.IntentCodes;

/**
 * What a device does around the app in the tests: the backend stand-in on a free loopback port, the services
 * that the app starts brought up (Robolectric only records the start), shown as running to ActivityManager,
 * and the main looper's clock moved on while the background threads work.
 */
public final class AppTestSupport {
    /**
     * This list is kept so that each setRunning call replaces ActivityManager's whole list with
     * the current set.
     */
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    /**
     * It is volatile because the analytics listener reads it from another thread.
     */
    private static volatile List<String> analyticsEvents;

    private AppTestSupport() {
    }

    /**
     * This clears only the running list; the ActivityManager shadow keeps its last list until
     * setRunning is called again.
     */
    static void reset() {
        running.clear();
    }

    /** Starts the backend stand-in and points the app at it; call before the Application starts (@BeforeClass). */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start(new File("stubs/backend/data"), 0);
        // The app reads backend.url to find its server; stopBackend clears the property.
        System.setProperty("backend.url", backend.url());
        return backend;
    }

    public static void stopBackend(BackendServer backend) {
        backend.close();
        System.clearProperty("backend.url");
    }

    /** The next start of one of the app's own services (Firebase starts its own on the side), or null. */
    public static Intent nextStartedService() {
        Intent started;
        do {
            // getNextStartedService removes the intent from Robolectric's queue, so skipped starts
            // are lost to later calls.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().startsWith("org.brividex.android"));
        return started;
    }

    /** Class name of the next service the app started, or null. */
    public static String next() {
        Intent started = nextStartedService();
        // The next start is consumed here, as in nextStartedService.
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Drops the starts of other services (Firebase's measurement service) until one of the given class is next. */
    public static boolean nextStartIs(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Peeking leaves the matching start in the queue, so a later nextStartedService or
        // startNextService still gets it.
        while ((next = shadowOf(app).peekNextStartedService()) != null && !type.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedService();
        }
        // It returns false once the queue runs out with no start of the given class.
        return next != null;
    }

    /** The VPN statuses the main screen was sent, in order. */
    public static List<VpnStatus> vpnStatuses() {
        List<VpnStatus> statuses = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A missing "_action" extra reads as 0 and is skipped.
            if (Messages.ACTION_TO_ACTIVITY.equals(intent.getAction()) && intent.getIntExtra("_action", 0) == IntentCodes.ACTION_VPN_STATUS) {
                // The payload is read back with the app's own Gson from the "_data" extra.
                statuses.add(MainApplication.jsonMapper.fromJson(intent.getStringExtra("_data"), VpnStatusMessage.class).getStatus());
            }
        }
        return statuses;
    }

    /** Brings up the service the app asked for next (it must be of the given class) and runs its start command. */
    public static <T extends Service> ServiceController<T> startNextService(Class<T> type) {
        Intent intent = nextStartedService();
        // A null intent is reported in the message as "got null" rather than as a
        // NullPointerException.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        // The service is marked running before its start command, so ActivityManager already lists
        // it when the command runs.
        setRunning(type, true);
        // The 0 and 1 are the flags and the start id.
        controller.startCommand(0, 1);
        return controller;
    }

    /** What ActivityManager.getRunningServices reports for this app's services. */
    public static void setRunning(Class<? extends Service> type, boolean isRunning) {
        Application app = RuntimeEnvironment.getApplication();
        // Removing first keeps at most one entry per class, so calling setRunning twice with true
        // does not list a service twice.
        running.removeIf(info -> info.service.getClassName().equals(type.getName()));
        if (isRunning) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A copy is handed over, so later edits to running do not change what ActivityManager
        // already returned.
        shadowOf(am).setServices(new ArrayList<>(running));
    }

    /** Moves the main looper on by the given time in small steps, letting background threads run in between. */
    public static void idle(long millis) throws InterruptedException {
        // The time is rounded up to whole 100 ms steps; idle(250) moves the looper by 300 ms in
        // three steps.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads time to post work between looper
            // steps.
            Thread.sleep(20);
        }
    }

    /** Idles until the condition holds, for up to ten seconds of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each try moves the looper by 100 ms and sleeps 100 ms of real time, up to 100 tries, and
        // it returns without failing when the condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Opens Settings from the main screen's drawer as a user does; returns the settings screen, brought up. */
    public static android.app.Activity openSettings(org.brividex.android.activities.MainActivity main) throws ClassNotFoundException {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.menu_settings, 0);
        // The menu action starts the Settings activity, which openStarted then brings up.
        return openStarted(main);
    }

    /** Clicks the preference with the given key on a settings screen; returns the screen it opens, brought up. */
    public static android.app.Activity openPreference(android.app.Activity screen, String key) throws ClassNotFoundException {
        // The click goes to every PreferenceFragmentCompat on the screen; a fragment without the
        // key makes findPreference return null and the call throw.
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof androidx.preference.PreferenceFragmentCompat) {
                ((androidx.preference.PreferenceFragmentCompat) fragment).findPreference(key).performClick();
            }
        }
        // This assumes the click started an activity; if none started, openStarted fails on a null
        // intent.
        return openStarted(screen);
    }

    /** Brings up (created, started, resumed, visible) the activity that the given one started next. */
    @SuppressWarnings("unchecked")
    public static android.app.Activity openStarted(android.app.Activity from) throws ClassNotFoundException {
        // The started intent is consumed and then passed to the new activity, so its extras reach
        // the screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * The app's events that Firebase Analytics takes from now on, each as its name and parameters, e.g.
     * "toggle_vpn {toggle=start, where=switch}", as Analytics reports them to its listeners (here under the origin
     * Crashlytics uses). Analytics' own events and parameters (named "_...") are left out. Analytics keeps its
     * listeners for the whole run, so one is registered once and writes to the latest list.
     */
    public static List<String> analyticsEvents() {
        // The listener is registered only on the first call, because Analytics keeps listeners for
        // the whole run.
        if (analyticsEvents == null) {
            // The listener reads the field at event time, not the list it saw at registration, so
            // events go to the list from the latest call.
            AnalyticsConnectorImpl.getInstance(FirebaseApp.getInstance()).registerAnalyticsConnectorListener("clx",
                    (id, event) -> {
                        Bundle params = event.getBundle("params");
                        // TreeMap sorts the parameters by name, so the same event always prints
                        // the same way.
                        Map<String, Object> sorted = new TreeMap<>();
                        for (String key : params.keySet()) {
                            // Keys starting with "_" belong to Analytics itself and are dropped.
                            if (!key.startsWith("_")) {
                                sorted.put(key, params.get(key));
                            }
                        }
                        if (!event.getString("name").startsWith("_")) {
                            analyticsEvents.add(event.getString("name") + " " + sorted);
                        }
                    });
        }
        // Each call starts a new synchronized list, so events from before the call are not
        // returned; the synchronized wrapper covers adds from the listener thread.
        analyticsEvents = Collections.synchronizedList(new ArrayList<>());
        return analyticsEvents;
    }
}
