/*
 * Robolectric tests drive the per-app VPN screens, starting from the main activity and going
 * through Settings. Before each test, four packages are put into the shadow package manager, so
 * the app list shows five rows counting the app's own package. Helpers open the screens, find rows
 * by their package text, fire toolbar menu items and answer the file picker. The tests then check
 * the toasts, the in-memory shown and selected lists, and the stored preference sets. The last
 * test switches the VPN on and off from the main switch and reads the allowed or disallowed apps
 * the shadow VPN builder received.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.callbacks.AbstractBaseActivity;
import app.config.AppPreferences;
import backend.BackendServer;
import vpnhost.ShadowVpnBuilder;

/** Per-app VPN from the main screen's drawer Settings: the app list screen, its import and export, the VPN it shapes. */
@RunWith(RobolectricTestRunner.class)
public class PerAppTest {
    private static BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    @Before
    public void installApps() {
        // Written before any activity is built, so the terms screen does not come up in front of
        // the main screen in any test.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        // These four packages plus the app's own package make the five rows that openAppList waits
        // for. Label and flags go into the ApplicationInfo because the list shows the label and
        // marks system apps.
        install("com.example.browser", "Browser", 0);
        install("com.example.mail", "Mail", 0);
        install("com.example.torrent", "Torrent", 0); // on the bundled P2P list
        // FLAG_SYSTEM makes this the only row drawn with the system-app label format, which the
        // first test checks.
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
    }

    @After
    public void stopCore() {
        // Both native parts are stopped after each test, because the VPN test starts the core
        // through MainService and it must not carry into the next test.
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    /**
     * Only the package name, label and flags are set, in both PackageInfo and its ApplicationInfo,
     * which is all the list rows and their checks read.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Main screen -> drawer Settings -> Per-app VPN, brought up. */
    private static Activity openPerApp(MainActivity main) throws Exception {
        // Settings is reached from the given main activity, and the per-app screen is then opened
        // by its preference key.
        return AppTestSupport.openPreference(AppTestSupport.openSettings(main), "per_app_settings_preference");
    }

    /** The allowed or disallowed apps entry of the per-app screen, with its rows drawn. */
    private static AppListActivity openAppList(String entry) throws Exception {
        // A fresh main activity is built on each call, so the list reflects only the packages and
        // preferences in place at that moment.
        Activity perApp = openPerApp(Robolectric.buildActivity(MainActivity.class).setup().get());
        AppListActivity list = (AppListActivity) AppTestSupport.openPreference(perApp, entry);
        // The wait for five drawn rows (the app plus the four installed packages) makes sure the
        // list has loaded before row() looks anything up.
        AppTestSupport.waitFor(() -> list.recyclerView.getChildCount() == 5);
        return list;
    }

    /**
     * Rows are matched by the package text, not by position, because the list puts the stored app
     * first. Only rows attached to the RecyclerView are searched, so a package that is filtered
     * out ends in AssertionError.
     */
    private static View row(AppListActivity list, String packageName) {
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View row = list.recyclerView.getChildAt(i);
            if (packageName.equals(((TextView) row.findViewById(R.id.app_package)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + packageName);
    }

    private static boolean switchedOn(AppListActivity list, String packageName) throws InterruptedException {
        // The short idle lets a click's switch change be drawn before its checked state is read.
        AppTestSupport.idle(100);
        return ((CompoundButton) row(list, packageName).findViewById(R.id.app_switch)).isChecked();
    }

    static void menu(AbstractBaseActivity screen, int id) throws InterruptedException {
        // Fires the toolbar item as if tapped, then idles so the toast or list change it posts has
        // happened. RoutingRulesTest uses the same helper.
        screen.toolbar.getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idle(100);
    }

    /** Answers the screen's file picker with the given file. */
    static void pick(Activity screen, File file) {
        // Takes the startActivityForResult request that the menu action has just made and answers
        // it with RESULT_OK and a file Uri. It must therefore follow the menu call that opens the
        // picker.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static String read(File file) throws Exception {
        // Decoded as UTF-8, the same charset the tests use when writing import files.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Drops the starts of other services (Firebase's) until MainService's is next; true once it is. */
    static boolean vpnStartAsked() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Peeks first and only removes starts of other services, so the MainService start stays
        // queued for AppTestSupport.startNextService. It returns false when the queue runs dry, so
        // the caller's wait keeps polling.
        while ((next = shadowOf(app).peekNextStartedService()) != null && !MainService.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedService();
        }
        return next != null;
    }

    static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static HashSet<String> stored(String key) {
        // With null as the default, a key that was never written makes the HashSet constructor
        // throw. Callers therefore read only keys that the screen has saved or the test has
        // stored.
        return new HashSet<>(AppPreferences.prefs.getStringSet(key, null));
    }

    @Test
    public void appListDrawsTheInstalledAppsTogglesSearchesSelectsAndSavesThem() throws Exception {
        // The allowed list opens with the app's own package already stored and switched on, listed
        // first.
        AppListActivity list = openAppList("per_app_allowed_entry_preference");
        assertEquals(app.getString(R.string.app_list_title_allowed_applications), list.toolbar.getTitle().toString());
        assertEquals("the stored app comes first", "org.brividex.android", list.shownPackages.get(0).packageName);
        assertEquals("Browser", ((TextView) row(list, "com.example.browser").findViewById(R.id.app_label)).getText().toString());
        assertEquals(app.getString(R.string.app_list_system_app_label_formatted, "Settings"),
                ((TextView) row(list, "com.example.settings").findViewById(R.id.app_label)).getText().toString());
        assertTrue(switchedOn(list, "org.brividex.android"));

        // Torrent is on the P2P list, so tapping it only shows a warning and its switch stays off.
        // Tapping the app's own row gives a separate behaviour warning.
        row(list, "com.example.torrent").performClick();
        assertEquals(app.getString(R.string.app_list_warning_p2p_not_allowed), ShadowToast.getTextOfLatestToast());
        row(list, "org.brividex.android").performClick();
        assertEquals(app.getString(R.string.app_list_warning_app_behavior), ShadowToast.getTextOfLatestToast());
        assertFalse(switchedOn(list, "com.example.torrent"));
        // Browser is an ordinary app, so one tap switches it on.
        row(list, "com.example.browser").performClick();
        assertTrue(switchedOn(list, "com.example.browser"));

        // search by label, any case; select all then acts on the shown rows alone
        menu(list, R.id.abstract_action_search);
        ((EditText) list.searchView.getChildAt(0)).setText("mAI");
        // The filter matches labels ignoring case, so "mAI" leaves only Mail shown.
        AppTestSupport.waitFor(() -> list.shownPackages.size() == 1);
        assertEquals("com.example.mail", list.shownPackages.get(0).packageName);
        assertEquals(app.getString(R.string.search_subtitle_formatted, "mAI"), list.toolbar.getSubtitle().toString());
        // Select all acts on the filtered rows only, so just Mail is added. The selection grows
        // from the app and Browser to three entries in that order, which shows that additions are
        // appended.
        menu(list, R.id.per_app_select_all);
        AppTestSupport.waitFor(() -> list.selectedPackages.size() == 3);
        assertEquals(Arrays.asList("org.brividex.android", "com.example.browser", "com.example.mail"), list.selectedPackages);
        list.onBackPressed(); // closes the search bar
        list.onBackPressed(); // clears the filter
        // After the filter is cleared, all five rows are shown again.
        AppTestSupport.waitFor(() -> list.shownPackages.size() == 5);

        // select all leaves P2P apps out; select none keeps the app itself
        menu(list, R.id.per_app_select_all);
        // With every row shown, select all adds Settings but skips Torrent, giving four. The check
        // compares sets because the order no longer matters here.
        AppTestSupport.waitFor(() -> list.selectedPackages.size() == 4);
        assertEquals(new HashSet<>(Arrays.asList("org.brividex.android", "com.example.browser", "com.example.mail", "com.example.settings")),
                new HashSet<>(list.selectedPackages));
        menu(list, R.id.per_app_deselect_all);
        // Deselect all still leaves one entry, the app's own package.
        AppTestSupport.waitFor(() -> list.selectedPackages.size() == 1);
        assertEquals(Collections.singletonList("org.brividex.android"), list.selectedPackages);
        assertFalse(switchedOn(list, "com.example.mail"));
        // Browser is switched back on before saving, so the stored allowed set becomes exactly the
        // app plus Browser.
        row(list, "com.example.browser").performClick();
        menu(list, R.id.per_app_save);
        assertEquals(app.getString(R.string.app_list_allowed_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList("org.brividex.android", "com.example.browser")), stored("allowed_packages_list_preference"));

        // a change left unsaved: the first Back warns, the second leaves
        row(list, "com.example.mail").performClick();
        list.onBackPressed();
        assertEquals(app.getString(R.string.app_list_warning_save_before_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList("org.brividex.android", "com.example.browser")), stored("allowed_packages_list_preference"));
    }

    @Test
    public void appListIsExportedAndImportedByClipboardAndFile() throws Exception {
        // The disallowed list opens with the P2P app already switched on.
        AppListActivity list = openAppList("per_app_disallowed_entry_preference");
        assertEquals(app.getString(R.string.app_list_title_disallowed_applications), list.toolbar.getTitle().toString());
        assertTrue("the P2P apps are stored as disallowed", switchedOn(list, "com.example.torrent"));
        // Browser is added, so both exports hold only Browser, because the P2P app is left out.
        row(list, "com.example.browser").performClick();

        // exports leave the P2P apps out
        menu(list, R.id.per_app_export_clipboard);
        assertEquals("[\"com.example.browser\"]", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // The export target is a temp file in the cache dir, handed over through the picker
        // answer. The file export finishes later, so the test waits for its success toast before
        // reading the file.
        File exported = File.createTempFile("apps", ".json", app.getCacheDir());
        menu(list, R.id.per_app_export_file);
        pick(list, exported);
        AppTestSupport.waitFor(() -> app.getString(R.string.success_export_file).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"com.example.browser\"]", read(exported));

        // Text that is not a JSON array gives the parse-failure toast.
        clipboard().setPrimaryClip(ClipData.newPlainText("apps", "not a list"));
        menu(list, R.id.per_app_import_clipboard);
        assertEquals(app.getString(R.string.failed_parse_data), ShadowToast.getTextOfLatestToast());
        // Of these three, only Mail counts: the app's own package is not added to the disallowed
        // selection and com.example.gone is not installed. The success toast therefore reports 1.
        clipboard().setPrimaryClip(ClipData.newPlainText("apps", "[\"com.example.mail\", \"org.brividex.android\", \"com.example.gone\"]"));
        menu(list, R.id.per_app_import_clipboard);
        AppTestSupport.waitFor(() -> list.selectedPackages.contains("com.example.mail"));
        // The idle lets the success toast replace the earlier one before it is read.
        AppTestSupport.idle(100);
        assertEquals(app.getString(R.string.app_list_import_success, 1), ShadowToast.getTextOfLatestToast());
        assertTrue(switchedOn(list, "com.example.mail"));
        assertFalse(list.selectedPackages.contains("org.brividex.android"));

        File imported = File.createTempFile("apps", ".json", app.getCacheDir());
        // The file import reads a JSON array from the picked Uri and adds Settings on top of the
        // earlier selection.
        Files.write(imported.toPath(), "[\"com.example.settings\"]".getBytes(StandardCharsets.UTF_8));
        menu(list, R.id.per_app_import_file);
        pick(list, imported);
        AppTestSupport.waitFor(() -> list.selectedPackages.contains("com.example.settings"));
        menu(list, R.id.per_app_save);
        // containsAll checks that Torrent, the two earlier additions and the file's Settings are
        // all stored after the save.
        HashSet<String> disallowed = stored("disallowed_packages_list_preference");
        assertTrue(disallowed.containsAll(Arrays.asList("com.example.torrent", "com.example.browser", "com.example.mail", "com.example.settings")));
    }

    @Test
    public void vpnFromTheMainSwitchHandsTheAllowedOrDisallowedAppsToTheTunnel() throws Exception {
        // The permission is granted and VpnService.prepare is made to return null (consent already
        // given), so MainService can start with no permission prompt and no consent screen.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
        // Both lists are written directly. The disallowed one also holds an uninstalled package,
        // to see how the tunnel treats it.
        AppPreferences.edit().putStringSet("allowed_packages_list_preference", new HashSet<>(Arrays.asList("org.brividex.android", "com.example.browser")))
                .putStringSet("disallowed_packages_list_preference", new HashSet<>(Arrays.asList("com.example.torrent", "com.example.mail", "com.example.gone")))
                .commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity perApp = openPerApp(main);
        // The per-app screen hosts a single PreferenceFragmentCompat, taken as the first fragment
        // so its preferences can be clicked.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FragmentActivity) perApp).getSupportFragmentManager().getFragments().get(0);
        // Clicking the per-app switch preference stores true, which the VPN start then reads.
        fragment.findPreference("per_app_enabled_preference").performClick();
        assertTrue(AppPreferences.prefs.getBoolean("per_app_enabled_preference", false));

        // In the default mode only the allowed apps reach the builder, sorted here so Browser
        // comes before the app's own package.
        assertEquals(Arrays.asList("com.example.browser", "org.brividex.android"), vpnStartedFromTheSwitch(main, true));

        // The mode preference opens a list dialog. Clicking item 1 stores "1", which makes the
        // tunnel use the disallowed list.
        fragment.findPreference("per_app_mode_preference").performClick();
        AppTestSupport.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppTestSupport.idle(100);
        assertEquals("1", AppPreferences.prefs.getString("per_app_mode_preference", null));
        // an app that is not installed is skipped, as a device refuses it
        assertEquals(Arrays.asList("com.example.mail", "com.example.torrent"), vpnStartedFromTheSwitch(main, false));
    }

    /** Switches the VPN on, returns the allowed (or else disallowed) apps its tunnel was given, sorted, and switches it off. */
    private static List<String> vpnStartedFromTheSwitch(MainActivity main, boolean allowed) throws Exception {
        // The builder's lists are static and outlive each VPN start, so they are cleared before
        // every start.
        ShadowVpnBuilder.allowedApplications.clear();
        ShadowVpnBuilder.disallowedApplications.clear();
        // The switch click only asks for MainService. Robolectric records the start without
        // running it, so the test waits for that request and then starts the service by hand.
        main.stickySwitch.performClick();
        AppTestSupport.waitFor(() -> vpnStartAsked());
        AppTestSupport.startNextService(MainService.class);
        AppTestSupport.idle(1500);
        // Exactly one list may be filled: the one for the mode not in use must be empty.
        assertTrue((allowed ? ShadowVpnBuilder.disallowedApplications : ShadowVpnBuilder.allowedApplications).isEmpty());
        List<String> given = allowed ? ShadowVpnBuilder.allowedApplications : ShadowVpnBuilder.disallowedApplications;
        // sort(null) uses natural order, which sorts the builder's own list in place. For example,
        // torrent and mail become mail, torrent, whatever order the service added them in.
        given.sort(null);
        // The second click switches the VPN off. The long idle lets it stop before the next start
        // or the test's end.
        main.stickySwitch.performClick();
        AppTestSupport.idle(4000);
        return given;
    }
}
