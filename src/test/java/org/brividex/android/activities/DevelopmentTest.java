/*
 * Robolectric tests that reach the development settings the way a user does and check each entry:
 * clearing the log files, changing log levels, and opening the file-log and logcat viewers. The
 * @Before walks from the main activity's drawer to SettingsActivity and then to
 * DevelopmentSettingsActivity. It builds each activity from the intent the previous one started,
 * and keeps the development fragment in a field that every test uses. open and choose simulate
 * taps: open returns the next activity started through the application, and choose picks an item
 * by its title from a SimpleMenuPreference popup.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.takisoft.preferencex.SimpleMenuPreference;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.config.AppPreferences;
import app.config.CoreConfigBuilder;
import app.config.IoUtils;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/** The development settings, opened from the main screen's drawer -> Settings -> Development: logs and log levels. */
@RunWith(RobolectricTestRunner.class)
public class DevelopmentTest {
    /**
     * The Robolectric application. Its files dir holds the log files, and its shadow records the
     * activities that preference clicks start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceFragmentCompat development;

    @Before
    public void openDevelopment() {
        // Written before MainActivity is built so it opens straight on the main screen. commit is
        // synchronous, so the value is already stored when onCreate reads it.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // The Settings drawer item starts SettingsActivity for a result, so its intent is taken
        // from main's shadow with getNextStartedActivityForResult rather than from the
        // application's.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Intent entry = open(fragment(settings, R.id.settings_fragment), "development_preference");
        // The intent the development entry started is passed in so the screen starts as it would
        // after the tap.
        DevelopmentSettingsActivity screen = Robolectric.buildActivity(DevelopmentSettingsActivity.class, entry).setup().get();
        development = fragment(screen, R.id.development_settings_fragment);
    }

    @Test
    public void clearLogsEmptiesEveryLogFile() {
        // leaf.log is filled by hand; app.log is only asserted to hold data, which the app's own
        // logging during setup must have written, so the clear is seen emptying files that had
        // content.
        IoUtils.writeStringToFile(new File(app.getFilesDir(), "leaf.log"), "a core line\n");
        assertTrue(new File(app.getFilesDir(), "app.log").length() > 0);

        // Every file in LOG_FILES must afterwards exist with length 0, so clearing truncates
        // rather than deletes.
        development.findPreference("clear_logs_development_preference").performClick();
        for (Object name : CoreConfigBuilder.LOG_FILES) {
            File file = new File(app.getFilesDir(), (String) name);
            assertTrue(name + " emptied", file.exists() && file.length() == 0);
        }
        assertEquals(app.getString(R.string.settings_development_logs_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLogLevelAppliesAtOnceAndTheCoreLevelIsStored() {
        // "Error" is the menu title. The stored value is "error", and the root logback logger must
        // already be at ERROR, so the app level applies without a restart.
        choose("app_log_level_preference", "Error");
        Logger root = (Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        assertEquals(Level.ERROR, root.getLevel());
        assertEquals("error", AppPreferences.prefs.getString("app_log_level_preference", null));

        // The core level is only checked as a stored value; no running logger is inspected for it.
        choose("leaf_log_level_preference", "Debug");
        assertEquals("debug", AppPreferences.prefs.getString("leaf_log_level_preference", null));
    }

    @Test
    public void eachLogFileEntryShowsItsFile() throws Exception {
        for (Object name : CoreConfigBuilder.LOG_FILES) {
            // Each file gets a distinct line containing '#' and '%', which the viewer must pass
            // through unchanged.
            IoUtils.writeStringToFile(new File(app.getFilesDir(), (String) name), "last line of " + name + " #1 at 100%\n");
        }
        for (String key : new String[]{"log_file_app_preference", "log_file_app_vpn_preference",
                "log_file_native_lib_preference", "log_file_leaf_preference", "log_file_doh_preference"}) {
            // Each entry must start FileLogActivity with the file to show in the "file_name"
            // extra.
            Intent intent = open(development, key);
            String name = intent.getStringExtra("file_name");
            FileLogActivity viewer = Robolectric.buildActivity(FileLogActivity.class, intent).setup().get();
            WebView page = viewer.findViewById(R.id.file_log_webview);
            // The viewer loads its page asynchronously, so this polls until the WebView shadow
            // records a loadDataWithBaseURL call.
            AppTestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            // the page goes in as text, so "#" and "%" are not read as URL syntax
            assertTrue(key, shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>last line of " + name + " #1 at 100%<p/>"));
        }
    }

    @Test
    public void logcatShowsTheDeviceLogAndClearEmptiesIt() throws Exception {
        // Logged before the viewer opens, so it must show lines already in the device log,
        // formatted as "I/tag: message".
        Log.i("DevelopmentTest", "a line in the device log");
        ActivityController<LogcatActivity> controller = Robolectric.buildActivity(LogcatActivity.class,
                open(development, "logcat_development_preference")).setup();
        LogcatActivity logcat = controller.get();
        // Waiting first and then asserting makes a timeout fail with a clear assertion instead of
        // a hang.
        AppTestSupport.waitFor(() -> logcat.logView.getText().toString().contains("I/DevelopmentTest: a line in the device log"));
        assertTrue(logcat.logView.getText().toString().contains("I/DevelopmentTest: a line in the device log"));

        ((MaterialToolbar) logcat.findViewById(R.id.abstract_toolbar)).getMenu().performIdentifierAction(R.id.logcat_reset, 0);
        // Logged after the reset item; the view must drop the earlier line and show only this
        // newer one.
        Log.i("DevelopmentTest", "a line after the clear");
        AppTestSupport.waitFor(() -> logcat.logView.getText().toString().contains("a line after the clear"));
        assertFalse(logcat.logView.getText().toString().contains("a line in the device log"));
        assertTrue(logcat.logView.getText().toString().contains("I/DevelopmentTest: a line after the clear"));
        // Runs the rest of the lifecycle in Android's order so the activity is torn down before
        // the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aLogScreenClosedAtOnceOrOpenedWithoutAFileEndsWithoutACrash() throws Exception {
        Intent intent = open(development, "logcat_development_preference");
        // Destroyed right after create, with no start or resume; the test passes as long as
        // nothing throws.
        Robolectric.buildActivity(LogcatActivity.class, intent).create().destroy();

        // An intent with no "file_name" extra: the viewer must finish itself during setup instead
        // of crashing.
        ActivityController<FileLogActivity> noFile = Robolectric.buildActivity(FileLogActivity.class,
                new Intent(app, FileLogActivity.class)).setup();
        assertTrue(noFile.get().isFinishing());
        noFile.pause().stop().destroy();
    }

    /** Clicks the entry and returns the intent it started. */
    private Intent open(PreferenceFragmentCompat fragment, String key) {
        // A preference click starts its activity through the application context, so the intent is
        // read from the application's shadow, not the activity's.
        fragment.findPreference(key).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the entry and, in the menu it opens, the item with the given title. */
    private void choose(String key, String title) {
        // The row must be on screen to be clicked. So this finds its adapter position, scrolls
        // there, and idles the main looper so the list binds a view holder before the click opens
        // the popup.
        SimpleMenuPreference preference = development.findPreference(key);
        RecyclerView list = development.getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        RecyclerView menu = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup list is measured within 1000 by 2000 and laid out by hand so its rows get view
        // holders to click.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        // The title's index in the entries is the row position. A title not in the entries gives
        // -1, so findViewHolderForAdapterPosition returns null and the click throws.
        menu.findViewHolderForAdapterPosition(Arrays.asList(preference.getEntries()).indexOf(title)).itemView.performClick();
    }

    /**
     * The cast is unchecked: a fragment of the wrong type fails with ClassCastException where the
     * caller assigns it.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fragment(androidx.fragment.app.FragmentActivity activity, int id) {
        return (T) activity.getSupportFragmentManager().findFragmentById(id);
    }
}
