/*
 * Drives the settings screens as a user would, under Robolectric: a MainActivity is built, its
 * drawer's settings item is triggered, and the intent it starts is replayed into a real
 * SettingsActivity. From there each section's entry is clicked and the activity it starts is built
 * in turn. The static helpers are package-visible so other tests here can reuse them. Values go in
 * through the real dialogs and popups and are read back from AppPreferences.prefs, which all tests
 * share. Each helper idles the main looper after a click, so the dialog creation and listener
 * callbacks posted by the click have run before the next step.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.brividex.android.R;
import org.brividex.android.fragments.AdvancedSettingsFragment;
import org.brividex.android.fragments.AutoStartSettingsFragment;
import org.brividex.android.fragments.DevelopmentSettingsFragment;
import org.brividex.android.fragments.DnsSettingsFragment;
import org.brividex.android.fragments.GeneralSettingsFragment;
import org.brividex.android.fragments.ManageSettingsFragment;
import org.brividex.android.fragments.MultiplexingSettingsFragment;
import org.brividex.android.fragments.PerAppSettingsFragment;
import org.brividex.android.fragments.ProxyModeSettingsFragment;
import org.brividex.android.fragments.RoutingSettingsFragment;
import org.brividex.android.fragments.UpstreamProxySettingsFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.AppPreferences;
import app.config.AppUtils;
import dev.doubledot.doki.ui.DokiActivity;

/** MainActivity -> drawer Settings: each section opens from its entry; values stored, refused and enabling others. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every test builds a MainActivity, so the flag is written with commit(), which is
     * synchronous, before any activity is built.
     */
    @Before
    public void acceptTerms() {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
    }

    @After
    public void themeFollowsTheSystemAgain() throws Exception {
        // The delegate list is cleared first, so the night-mode reset below recreates no screen
        // that a test left open.
        forgetScreensOfEarlierTests();
        // The default night mode is static, so a theme picked in one test would carry into later
        // tests unless it is set back here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** AppCompat keeps the screens of every test in one list, and a theme change recreates them all. */
    private static void forgetScreensOfEarlierTests() throws ReflectiveOperationException {
        // The static field is looked up by its name; if AppCompat has no such field,
        // NoSuchFieldException propagates and the test fails.
        Field screensSeen = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // Lets the reflective read pass access checks even if the field is not public.
        screensSeen.setAccessible(true);
        ((Collection<?>) screensSeen.get(null)).clear();
    }

    /** The settings root, opened from the main screen's drawer. */
    static SettingsActivity openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // The drawer item starts settings for a result, so the intent comes from the for-result
        // queue; reusing that exact intent is what lets leave() match the result to main's
        // request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() takes the activity from create through resume and makes it visible, so its
        // preference fragment is attached before screen() reads it.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Back from the settings root, its result handed to the main screen. */
    static void leave(MainActivity main, SettingsActivity settings) {
        // The activity sets its result and finishes on back, and its shadow records the code and
        // data.
        settings.onBackPressed();
        // Activities built separately never pass results to each other, so the result is injected
        // into main with receiveResult, keyed by the intent main started in openSettings.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    /**
     * A throwaway MainActivity, for tests that never return to the main screen.
     */
    static SettingsActivity openSettings() {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static PreferenceFragmentCompat screen(AppCompatActivity activity) {
        // Each settings activity is expected to host its preference fragment at index 0; get(0)
        // throws if nothing is attached, and the cast throws if the first fragment is another
        // type.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Clicks the entry on the given screen and brings up the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> openController(AppCompatActivity from, String key) throws ClassNotFoundException {
        // findPreference returns null for an unknown key, so a wrong key fails here with a
        // NullPointerException.
        screen(from).findPreference(key).performClick();
        // Pops the intent the click queued; it is null if the entry started nothing, and the next
        // line then fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity type is taken from the intent's component, so the caller need not name it;
        // the cast is unchecked, so a wrong T only fails where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The controller is returned so that a test which causes a recreation can reach the
        // replacement instance through get().
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T open(AppCompatActivity from, String key) throws ClassNotFoundException {
        // The explicit type witness is needed because T appears in no argument and could not be
        // inferred here.
        return SettingsTest.<T>openController(from, key).get();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, such as the dialog shows and
        // preference callbacks a click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the preference's edit dialog and presses OK. */
    static void enter(PreferenceFragmentCompat screen, String key, String text) {
        // Cleared so toast() sees only what this entry shows; otherwise an error toast from an
        // earlier entry would let a refusal check pass.
        ShadowToast.reset();
        screen.findPreference(key).performClick();
        idle();
        // The latest dialog is the edit dialog the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // button1 is the framework id of an AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Picks the value in the list preference's dialog. */
    static void choose(PreferenceFragmentCompat screen, String key, String value) {
        ListPreference list = screen.findPreference(key);
        list.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row is found by the value's index in the entry values; findIndexOfValue returns -1
        // for a value the list lacks.
        dialog.getListView().performItemClick(null, list.findIndexOfValue(value), 0);
        idle();
    }

    /** Picks the value in the simple-menu preference's popup. */
    static void pick(PreferenceFragmentCompat screen, String key, String value) {
        ListPreference menu = screen.findPreference(key);
        menu.performClick();
        idle();
        // A simple-menu preference opens a PopupWindow rather than a dialog, so it is read from
        // the application's shadow instead of ShadowDialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RecyclerView) popup.getContentView()).getChildAt(menu.findIndexOfValue(value)).performClick();
        idle();
    }

    static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void everySectionOpensFromItsEntryAndDevelopmentFromItsHiddenEntrysIntent() throws Exception {
        SettingsActivity settings = openSettings();
        // Insertion order is kept, so the sections open in the order listed and a failure points
        // at the first broken one.
        Map<String, Class<?>> sections = new LinkedHashMap<>();
        sections.put("general_settings_preference", GeneralSettingsFragment.class);
        sections.put("proxy_mode_settings_preference", ProxyModeSettingsFragment.class);
        sections.put("dns_settings_preference", DnsSettingsFragment.class);
        sections.put("upstream_proxy_settings_preference", UpstreamProxySettingsFragment.class);
        sections.put("routing_settings_preference", RoutingSettingsFragment.class);
        sections.put("per_app_settings_preference", PerAppSettingsFragment.class);
        sections.put("multiplexing_settings_preference", MultiplexingSettingsFragment.class);
        sections.put("advanced_settings_preference", AdvancedSettingsFragment.class);
        sections.put("auto_start_settings_preference", AutoStartSettingsFragment.class);
        sections.put("manage_settings_preference", ManageSettingsFragment.class);
        for (Map.Entry<String, Class<?>> section : sections.entrySet()) {
            // Every click is made on the same settings root; open() consumes the intent each click
            // queues.
            AppCompatActivity opened = open(settings, section.getKey());
            // The key is passed as the message, so a failure names the section.
            assertEquals(section.getKey(), section.getValue(), screen(opened).getClass());
        }

        Preference development = screen(settings).findPreference("development_preference");
        // A hidden entry cannot be clicked, so its intent is read off the preference and the
        // activity is built from it directly.
        assertFalse(development.isVisible());
        AppCompatActivity opened = Robolectric.buildActivity(DevelopmentSettingsActivity.class, development.getIntent()).setup().get();
        assertEquals(DevelopmentSettingsFragment.class, screen(opened).getClass());
    }

    @Test
    public void proxyModeStoresRunModeAddressPortsAndAuthAndRefusesBadAddressOrPorts() throws Exception {
        PreferenceFragmentCompat screen = screen(open(openSettings(), "proxy_mode_settings_preference"));
        // isProxyRunMode must be true once "proxy" is picked.
        choose(screen, "run_mode_preference", "proxy");
        assertTrue(AppPreferences.isProxyRunMode());

        enter(screen, "proxy_listen_ip_preference", "0.0.0.0");
        assertEquals("0.0.0.0", AppPreferences.prefs.getString("proxy_listen_ip_preference", null));
        // A hostname is refused; the next assertion checks that the earlier address is still
        // stored.
        enter(screen, "proxy_listen_ip_preference", "localhost");
        assertEquals(AppUtils.getString(R.string.settings_error_invalid_address), toast());
        assertEquals("0.0.0.0", AppPreferences.prefs.getString("proxy_listen_ip_preference", null));

        enter(screen, "http_proxy_port_preference", "18081");
        assertEquals(18081, AppPreferences.getHttpProxyPort());
        // 65536 is one above the 16-bit maximum of 65535.
        enter(screen, "http_proxy_port_preference", "65536");
        assertEquals(AppUtils.getString(R.string.settings_error_invalid_port), toast());
        enter(screen, "socks5_proxy_port_preference", "11081");
        assertEquals(11081, AppPreferences.getSocks5ProxyPort());
        // The text contains the letter o in place of a zero, so it is not a number.
        enter(screen, "socks5_proxy_port_preference", "1o80");
        assertEquals(AppUtils.getString(R.string.settings_error_invalid_port), toast());
        // Both ports still hold the values accepted before the refusals.
        assertEquals(18081, AppPreferences.getHttpProxyPort());
        assertEquals(11081, AppPreferences.getSocks5ProxyPort());

        Preference username = screen.findPreference("inbound_proxy_username_preference");
        // The username entry starts disabled while the auth switch is off.
        assertFalse(username.isEnabled());
        // Clicking a switch preference toggles and stores it, and updates the entries that depend
        // on it.
        screen.findPreference("inbound_proxy_auth_enabled_preference").performClick();
        assertTrue(AppPreferences.prefs.getBoolean("inbound_proxy_auth_enabled_preference", false));
        assertTrue(username.isEnabled() && screen.findPreference("inbound_proxy_password_preference").isEnabled());
        enter(screen, "inbound_proxy_username_preference", "me");
        assertEquals("me", AppPreferences.prefs.getString("inbound_proxy_username_preference", null));
    }

    @Test
    public void dnsStoresTheDohPortRefusesBadAddressOrPortAndTheDohSwitchEnablesOnlyDns() throws Exception {
        PreferenceFragmentCompat screen = screen(open(openSettings(), "dns_settings_preference"));
        // 256 is outside the octet range of 0 to 255.
        enter(screen, "doh_listen_ip_preference", "127.0.0.256");
        assertEquals(AppUtils.getString(R.string.settings_error_invalid_address), toast());
        // The value held before the refused entry stays stored.
        assertEquals("127.0.0.1", AppPreferences.prefs.getString("doh_listen_ip_preference", null));
        enter(screen, "doh_port_preference", "5353");
        assertEquals(5353, AppPreferences.getDohPort());
        // Empty text is refused like any other bad port.
        enter(screen, "doh_port_preference", "");
        assertEquals(AppUtils.getString(R.string.settings_error_invalid_port), toast());
        assertEquals(5353, AppPreferences.getDohPort());

        Preference onlyDns = screen.findPreference("only_dns_preferences");
        assertFalse(onlyDns.isEnabled());
        screen.findPreference("doh_enabled_preferences").performClick();
        assertTrue(AppPreferences.isDohEnabled());
        assertTrue(onlyDns.isEnabled());
        onlyDns.performClick();
        assertTrue(AppPreferences.isDohOnlyDns());
        // Turning DoH off again disables the only-DNS entry; only-DNS itself was switched on just
        // before.
        screen.findPreference("doh_enabled_preferences").performClick();
        assertFalse(AppPreferences.isDohEnabled());
        assertFalse(onlyDns.isEnabled());
    }

    @Test
    public void advancedStoresTheChosenProtocolsAndRefusesAnEmptySet() throws Exception {
        PreferenceFragmentCompat screen = screen(open(openSettings(), "advanced_settings_preference"));
        MultiSelectListPreference protocols = screen.findPreference("prefer_protocols_preference");
        // Before this click the dialog shows the stored selection; the expected result after
        // unchecking trojan shows that vmess, shadowsocks and trojan were all checked.
        protocols.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, protocols.findIndexOfValue("trojan"), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("vmess", "shadowsocks")), AppPreferences.getPreferProtocols());

        // Cleared so the error asserted below cannot come from an earlier toast.
        ShadowToast.reset();
        protocols.performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, protocols.findIndexOfValue("vmess"), 0);
        // Unchecking the other two leaves nothing selected.
        dialog.getListView().performItemClick(null, protocols.findIndexOfValue("shadowsocks"), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AppUtils.getString(R.string.settings_error_select_protocol), toast());
        // The set stored by the first OK is kept.
        assertEquals(new HashSet<>(Arrays.asList("vmess", "shadowsocks")), AppPreferences.getPreferProtocols());
    }

    @Test
    public void routingSwitchesEnableAndDisableTheirDependants() throws Exception {
        // Set before the routing screen is built, so the screen's first state is read with DoH
        // already on.
        AppPreferences.prefs.edit().putBoolean("doh_enabled_preferences", true).commit();
        AppCompatActivity routing = open(openSettings(), "routing_settings_preference");
        PreferenceFragmentCompat screen = screen(routing);
        assertTrue(screen.findPreference("prefer_ipv6_preferences").isEnabled());
        // The IPv6 switch starts on; true is only the fallback passed to getBoolean.
        screen.findPreference("ipv6_preferences").performClick();
        assertFalse(AppPreferences.prefs.getBoolean("ipv6_preferences", true));
        assertFalse(screen.findPreference("prefer_ipv6_preferences").isEnabled());

        // The custom routing screen opens from the routing activity, not from the settings root.
        PreferenceFragmentCompat custom = screen(open(routing, "custom_routing_entry_preference"));
        Preference domains = custom.findPreference("resolve_domains_preference");
        assertTrue(domains.isEnabled());
        custom.findPreference("disabled_custom_routing_preference").performClick();
        assertFalse(domains.isEnabled());
        custom.findPreference("disabled_custom_routing_preference").performClick();
        assertTrue(domains.isEnabled());
    }

    @Test
    public void startOnBootWithoutVpnConsentWarnsAndIsStored() throws Exception {
        PreferenceFragmentCompat screen = screen(open(openSettings(), "auto_start_settings_preference"));
        // Nothing grants VPN consent in this test, so the warning toast is expected while the
        // switch is still stored as on.
        screen.findPreference("start_on_boot_preference").performClick();
        assertTrue(AppPreferences.prefs.getBoolean("start_on_boot_preference", false));
        assertEquals(AppUtils.getString(R.string.settings_warning_start_on_boot_permission), toast());
    }

    @Test
    public void languageFaIsStoredAndTheGeneralScreenIsRecreatedInIt() throws Exception {
        // The controller is kept because picking a language recreates the activity and get() then
        // returns the new instance.
        ActivityController<GeneralSettingsActivity> general = openController(openSettings(), "general_settings_preference");
        GeneralSettingsActivity before = general.get();
        choose(screen(before), "current_language_preference", "fa");
        assertEquals("fa", AppPreferences.getLanguage());
        assertTrue(before.isDestroyed());
        // The locale is read from the replacement's configuration, not from the destroyed
        // instance.
        assertEquals("fa", general.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void darkAndLightThemesAreAppliedAndTheOpenScreensRecreated() throws Exception {
        // Also cleared at the start, so that screens from earlier tests are not among those this
        // theme change recreates.
        forgetScreensOfEarlierTests();
        SettingsActivity settings = openSettings();
        ActivityController<GeneralSettingsActivity> general = openController(settings, "general_settings_preference");
        GeneralSettingsActivity before = general.get();
        pick(screen(before), "theme_preference", "dark");
        assertEquals("dark", AppPreferences.prefs.getString("theme_preference", null));
        // The theme change recreates every open screen, the settings root as well as the general
        // one.
        assertTrue(before.isDestroyed() && settings.isDestroyed());
        // UI_MODE_NIGHT_MASK isolates the night bits of uiMode from its device-type bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, general.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        pick(screen(general.get()), "theme_preference", "light");
        assertEquals("light", AppPreferences.prefs.getString("theme_preference", null));
        assertEquals(Configuration.UI_MODE_NIGHT_NO, general.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void batteryEntryOpensTheSystemScreenOrSaysItIsNotAvailable() throws Exception {
        GeneralSettingsActivity general = open(openSettings(), "general_settings_preference");
        Preference battery = screen(general).findPreference("android_battery_preference");
        battery.performClick();
        // No activity answers the battery intent yet, so the entry only shows the toast.
        assertEquals(AppUtils.getString(R.string.settings_info_android_marshmallow_before), toast());

        ComponentName system = new ComponentName("com.android.settings", "com.android.settings.BatterySettings");
        ShadowPackageManager packages = shadowOf(general.getPackageManager());
        packages.addActivityIfNotPresent(system);
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Implicit intents passed to startActivity match only activities whose filters include
        // CATEGORY_DEFAULT, so the filter needs it to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(system, filter);
        battery.performClick();
        // Once the intent resolves, the same click starts the system screen instead of showing the
        // toast.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(general).getNextStartedActivity().getAction());
    }

    @Test
    public void dontKillMyAppOpensTheDokiScreen() throws Exception {
        GeneralSettingsActivity general = open(openSettings(), "general_settings_preference");
        // open() works for any started activity because it reads the class from the intent.
        Activity doki = open(general, "dont_kill_my_app_preference");
        assertEquals(DokiActivity.class, doki.getClass());
    }
}
