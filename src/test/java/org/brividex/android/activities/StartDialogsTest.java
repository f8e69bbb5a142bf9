/*
 * Launches MainActivity under Robolectric with preferences preset to reach each start-up prompt,
 * and finds the shown dialogs by their title text. Launch counts are seeded just below a
 * threshold, and each launch in a test counts as the next one, as the assertion messages trace.
 * Config-driven prompts go through nextStartWith, which serves an edited copy of the stub backend
 * data, lets one launch download it, reloads the saved config into MainApplication.serverConfig,
 * then returns a fresh launch. Preferences and statics carry over between launches within a test,
 * which is how "once" and "until never" are checked.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.brividex.android.AppTestSupport;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.stream.Stream;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import backend.BackendServer;
import dialogs.RatingDialog;

/**
 * What the main screen shows as it starts: recent changes, the battery and rating prompts by launch count, and what
 * the config says about newer versions (the update screen, the "version not supported" dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {
    /**
     * Gives each test a new directory for the copied backend data and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void acceptTerms() {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
    }

    private MainActivity launch() {
        // Each call builds a new MainActivity; earlier ones stay alive, so the dialogs they showed
        // remain in the shadow's list.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown dialog with the given title, or null. */
    private static AlertDialog dialogTitled(String title) {
        // getShownDialogs also returns dialogs already dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The AppCompat title view; it is null for dialogs without one.
            TextView shownTitle = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && shownTitle != null && title.equals(shownTitle.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the button's listener and anything it posts, such as a started activity or a
        // preference write.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void recentChangesShowOncePerVersion() {
        launch();
        AlertDialog changes = dialogTitled("What's new in 5.1.4");
        assertNotNull(changes);
        click(changes, DialogInterface.BUTTON_POSITIVE);
        // The flag's key carries the version name, so it records that this version's notes were
        // seen.
        assertTrue(AppPreferences.prefs.getBoolean("need_show_recent_changes_preference_5.1.4", false));
        launch();
        // The second launch must not show the notes again.
        assertNull(dialogTitled("What's new in 5.1.4"));
    }

    @Test
    public void batteryPromptFromTheTwentiethLaunchUntilNever() {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.BatterySettings");
        // Registers an activity for the battery-optimization intent, so that intent resolves on
        // this launch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // The recent-changes flag is preset so that dialog stays away, and a count of 18 makes the
        // next launch the 19th.
        AppPreferences.prefs.edit().putBoolean("need_show_recent_changes_preference_5.1.4", true)
                .putInt("app_launch_count_preference", 18).commit();
        String title = app.getString(R.string.main_battery_optimization_dialog_title);

        launch();
        assertNull("19th launch", dialogTitled(title));
        launch();
        AlertDialog prompt = dialogTitled(title);
        assertNotNull("20th launch", prompt);
        // The neutral button is the Never choice, which the next assertion checks as stored.
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(AppPreferences.prefs.getBoolean("never_show_battery_alert_preference", false));
        launch();
        assertNull("after Never", dialogTitled(title));
    }

    @Test
    public void ratingDialogFromTheFiftiethLaunchUntilRated() {
        // A count of 49 makes this launch the 50th.
        AppPreferences.prefs.edit().putBoolean("need_show_recent_changes_preference_5.1.4", true)
                .putInt("app_launch_count_preference", 49).commit();
        MainActivity main = launch();
        AlertDialog rating = dialogTitled(app.getString(R.string.rating_dialog_title));
        assertNotNull(rating);
        click(rating, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPreferences.prefs.getBoolean("is_rating_submitted_preference", false));
        // Rating opens the store page for the app's package.
        assertEquals("market://details?id=org.brividex.android", shadowOf(main).getNextStartedActivity().getDataString());

        MainActivity next = launch();
        // The rating prompt is a RatingDialog fragment, so its absence is checked in the fragment
        // manager rather than among dialogs.
        assertTrue(next.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof RatingDialog));
    }

    @Test
    public void newerVersionOpensTheUpdateScreenAtStartWithStoreAndDownloadButtons() throws Exception {
        MainActivity main = nextStartWith(config -> {
            JsonObject update = config.getAsJsonObject("update_settings");
            update.addProperty("last_version_code", 4500);
            update.addProperty("last_version_name", "5.2.0");
            update.addProperty("force_period", 2);
            // The ${arch} placeholder is expected to be replaced with AppUtils.getArchitecture(),
            // as the last assertion checks.
            update.addProperty("direct_url", "https://download.example.org/brividex-${arch}.apk");
            update.getAsJsonObject("recent_changes").addProperty("en", "Faster connects.");
        });
        // The newer version opens the update screen directly, with no dialog first.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent, so it gets whatever extras MainActivity put on it.
        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, started).setup().get();
        assertEquals("Version 5.2.0 is available", ((TextView) update.findViewById(R.id.update_title)).getText().toString());
        assertEquals("Faster connects.", ((TextView) update.findViewById(R.id.update_changes)).getText().toString());
        update.findViewById(R.id.update_google).performClick();
        assertEquals("market://details?id=org.brividex.android", shadowOf(update).getNextStartedActivity().getDataString());
        update.findViewById(R.id.update_direct).performClick();
        assertEquals("https://download.example.org/brividex-" + AppUtils.getArchitecture() + ".apk",
                shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionNotSupportedDialogOpensTheStoreOrTheUpdateLink() throws Exception {
        MainActivity main = nextStartWith(config -> {
            JsonObject settings = config.getAsJsonObject("version_not_supported");
            settings.addProperty("enabled", true);
            settings.addProperty("update_url", "https://download.example.org/brividex.apk");
        });
        // The title carries the running version name.
        AlertDialog dialog = dialogTitled("Version 5.1.4 is no longer supported");
        assertNotNull(dialog);
        assertEquals("This version is no longer supported. Please update the app.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button opens the store and the positive button opens the configured update
        // link.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=org.brividex.android", shadowOf(main).getNextStartedActivity().getDataString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://download.example.org/brividex.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Serves a copy of the backend data with the config changed as given; a first launch downloads it, and the launch
     * after the next process start (which reads the saved config, as MainApplication.onCreate does) is returned.
     */
    private MainActivity nextStartWith(Consumer<JsonObject> change) throws Exception {
        // Resolved against the working directory of the test run.
        Path source = Paths.get("stubs/backend/data");
        Path data = temp.newFolder("data").toPath();
        // Files.walk holds open directory handles, so its stream is closed by try-with-resources.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // relativize gives each entry's path below the source, so the tree is mirrored
                // under data.
                Path copy = data.resolve(source.relativize(file).toString());
                // Only files are copied, and createDirectories makes their parents as needed, so
                // empty directories are not mirrored.
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy);
                }
            }
        }
        File config = data.resolve("config_v4.txt").toFile();
        JsonObject json = JsonParser.parseString(Files.readString(config.toPath())).getAsJsonObject();
        change.accept(json);
        // The edited JSON is written back compactly, and its length is what the wait below
        // compares.
        Files.writeString(config.toPath(), json.toString());

        // Port 0 lets the server take any free port, and url() reports the one chosen.
        BackendServer backend = BackendServer.start(data.toFile(), 0);
        // Set before the launch, so the download on that launch reaches this server.
        System.setProperty("backend.url", backend.url());
        try {
            launch();
            // The download counts as done once the saved config file reaches the edited file's
            // length; only the length is compared, not the content.
            AppTestSupport.waitFor(() -> ConfigLoader.getAppConfigFile().length() == config.length());
        } finally {
            // The server is stopped even when the wait fails.
            AppTestSupport.stopBackend(backend);
        }
        // Loading the saved config here stands in for a process restart, so the launch below sees
        // the changed settings.
        MainApplication.serverConfig = ConfigLoader.loadAppConfig();
        return launch();
    }
}
