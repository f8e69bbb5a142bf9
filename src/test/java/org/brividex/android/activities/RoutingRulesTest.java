/*
 * Robolectric tests cover the custom routing rules screen reached from Settings. It has three
 * tabs, proxy, bypass and block, whose text is checked and stored as rule sets under "proxy_out",
 * "direct_out" and "drop_out". Tests type and save rules, add predefined ones, and export and
 * import through PerAppTest's clipboard, menu and picker helpers, checking the sets through
 * AppPreferences.getCustomRules. The last test starts the VPN from the main switch and reads the
 * router section of the config file the core receives, flattening each rule to "target type
 * values". A backend server is shared by the class, and the native core is stopped after each
 * test.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.config.AppPreferences;
import backend.BackendServer;

/** Routing -> Custom routing -> Manage rules, from the main screen's drawer Settings, and the rules the core receives. */
@RunWith(RobolectricTestRunner.class)
public class RoutingRulesTest {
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
    public void acceptTerms() {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
    }

    @After
    public void stopCore() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    /** Main screen -> drawer Settings -> Routing -> Custom routing, brought up. */
    private static Activity openCustomRouting(MainActivity main) throws Exception {
        Activity routing = AppTestSupport.openPreference(AppTestSupport.openSettings(main), "routing_settings_preference");
        return AppTestSupport.openPreference(routing, "custom_routing_entry_preference");
    }

    /** The rules screen, past its first-visit dialog. */
    private static ManageRulesActivity openRules() throws Exception {
        // The flag skips the first-visit dialog, so the rules editor is usable at once.
        // firstVisitDialogOpensTheHelpOnce covers the dialog itself.
        AppPreferences.prefs.edit().putBoolean("never_show_routing_alert_preference", true).commit();
        Activity customRouting = openCustomRouting(Robolectric.buildActivity(MainActivity.class).setup().get());
        ManageRulesActivity rules = (ManageRulesActivity) AppTestSupport.openPreference(customRouting, "manage_rules_entry_preference");
        AppTestSupport.idle(100);
        return rules;
    }

    private static TextView editor(ManageRulesActivity rules) {
        // The editor returned is the one in the pager's current page, so it follows showTab.
        return rules.tabs.get(rules.pager.getCurrentItem()).rulesEditText;
    }

    private static void showTab(ManageRulesActivity rules, int tab) throws InterruptedException {
        // The idle lets the pager move to the selected tab before editor() reads its page.
        rules.tabLayout.getTabAt(tab).select();
        AppTestSupport.idle(100);
    }

    /** Types the text into the shown tab and saves it; returns the message shown. */
    private static String save(ManageRulesActivity rules, String text) throws InterruptedException {
        editor(rules).setText(text);
        // Saving reads the shown tab's text. The latest toast is returned, whether it reports
        // success or an error.
        PerAppTest.menu(rules, R.id.routing_save);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Copies a JSONArray's strings in index order, so a router rule's values can be joined.
     */
    private static List<String> toList(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static HashSet<String> set(String... rules) {
        return new HashSet<>(Arrays.asList(rules));
    }

    @Test
    public void firstVisitDialogOpensTheHelpOnce() throws Exception {
        Activity customRouting = openCustomRouting(Robolectric.buildActivity(MainActivity.class).setup().get());
        ManageRulesActivity rules = (ManageRulesActivity) AppTestSupport.openPreference(customRouting, "manage_rules_entry_preference");
        // The never-show flag is not set here, so opening the screen brings up the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.routing_first_time_dialog_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the help activity, whose WebView content includes the
        // "domain:" rule syntax.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        RoutingHelpActivity help = (RoutingHelpActivity) AppTestSupport.openStarted(rules);
        assertEquals(app.getString(R.string.routing_help_title), help.toolbar.getTitle().toString());
        assertTrue(shadowOf((WebView) help.findViewById(R.id.routing_help_webview)).getLastLoadData().data.contains("domain:"));

        // Opening the screen a second time shows no new dialog: the latest dialog is still the
        // first one.
        AppTestSupport.openPreference(customRouting, "manage_rules_entry_preference");
        assertSame("no second dialog", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void typedRulesAreSavedPerTabEachMistakeIsRefusedAndClearEmptiesTheTab() throws Exception {
        ManageRulesActivity rules = openRules();
        assertEquals(3, rules.tabLayout.getTabCount());
        assertEquals(app.getString(R.string.routing_page_bypass_title), rules.tabLayout.getTabAt(1).getText().toString());

        // Rules end with ";" and may span lines. The space after the colon is dropped, so "suffix:
        // b.example" is stored as "suffix:b.example".
        assertEquals(app.getString(R.string.routing_info_rules_saved_formatted, app.getString(R.string.routing_page_proxy_title)),
                save(rules, "domain:a.example;\nsuffix: b.example;"));
        assertEquals(set("domain:a.example", "suffix:b.example"), AppPreferences.getCustomRules("proxy_out"));

        showTab(rules, 2);
        // Each mistake is refused with its own message: unknown matcher "host", missing value,
        // octet 300, network "icmp", and empty text. The empty set checked after them shows
        // nothing was stored.
        assertEquals(app.getString(R.string.routing_error_invalid_matcher_formatted, "host"), save(rules, "host:a.example;"));
        assertEquals(app.getString(R.string.routing_error_rule_syntax_formatted, "domain"), save(rules, "domain;"));
        assertEquals(app.getString(R.string.routing_error_invalid_ip), save(rules, "ip:10.0.0.300/8;"));
        assertEquals(app.getString(R.string.routing_error_invalid_network_type_formatted, "icmp"), save(rules, "network:icmp;"));
        assertEquals(app.getString(R.string.routing_error_rules_empty), save(rules, ""));
        assertEquals(Collections.emptySet(), AppPreferences.getCustomRules("drop_out"));
        // Two rules on one line are both stored.
        save(rules, "ip:10.0.0.0/8;network:udp;");
        assertEquals(set("ip:10.0.0.0/8", "network:udp"), AppPreferences.getCustomRules("drop_out"));

        showTab(rules, 0);
        // Back on the proxy tab, the editor was emptied by the clear below. Before that it shows
        // the stored rules one per line, each ending in ";".
        assertTrue(editor(rules).getText().toString().contains("suffix:b.example;\n"));
        // Clear empties both the editor and the stored set. A second clear on the empty tab gives
        // the empty-rules error.
        PerAppTest.menu(rules, R.id.routing_clear);
        assertEquals(app.getString(R.string.routing_info_rules_cleared_formatted, app.getString(R.string.routing_page_proxy_title)),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", editor(rules).getText().toString());
        assertEquals(Collections.emptySet(), AppPreferences.getCustomRules("proxy_out"));
        PerAppTest.menu(rules, R.id.routing_clear);
        assertEquals(app.getString(R.string.routing_error_rules_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void predefinedRulesGoIntoTheBypassAndBlockSets() throws Exception {
        ManageRulesActivity rules = openRules();
        PerAppTest.menu(rules, R.id.routing_predefined);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positions 0 and 2 in the predefined list. The positive button adds each rule to its own
        // set, and the bypass rule also shows up in tab 1's editor.
        dialog.getListView().performItemClick(null, 0, 0); // bypass geoip:private
        dialog.getListView().performItemClick(null, 2, 2); // block site:category-ads-all
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);

        assertEquals(set("geoip:private"), AppPreferences.getCustomRules("direct_out"));
        assertEquals(set("site:category-ads-all"), AppPreferences.getCustomRules("drop_out"));
        showTab(rules, 1);
        assertEquals("geoip:private;\n", editor(rules).getText().toString());
    }

    @Test
    public void rulesAreExportedAndImportedByClipboardAndFileAndKeptAcrossTabs() throws Exception {
        ManageRulesActivity rules = openRules();
        showTab(rules, 1);
        save(rules, "ip:10.0.0.0/8;");

        // The export is written later, so the test waits for the clipboard. Its JSON uses the keys
        // direct, proxy and drop; org.json escapes "/" as "\/" when it prints.
        PerAppTest.menu(rules, R.id.routing_export_clipboard);
        AppTestSupport.waitFor(() -> PerAppTest.clipboard().hasPrimaryClip());
        JSONObject exported = new JSONObject(PerAppTest.clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[\"ip:10.0.0.0\\/8\"]", exported.getJSONArray("direct").toString());
        assertEquals(0, exported.getJSONArray("proxy").length() + exported.getJSONArray("drop").length());
        File file = File.createTempFile("rules", ".json", app.getCacheDir());
        PerAppTest.menu(rules, R.id.routing_export_file);
        PerAppTest.pick(rules, file);
        AppTestSupport.waitFor(() -> file.length() > 0);
        // Both exports are compared after passing through JSONObject, so key order and escaping do
        // not matter.
        assertEquals(exported.toString(), new JSONObject(PerAppTest.read(file)).toString());

        PerAppTest.clipboard().setPrimaryClip(ClipData.newPlainText("rules",
                "{\"direct\":[\"domain:a.example\",\"ip:10.0.0.0/8\"],\"proxy\":[\"suffix:b.example\"],\"drop\":[\"keyword:c\"]}"));
        PerAppTest.menu(rules, R.id.routing_import_clipboard);
        AppTestSupport.waitFor(() -> rules.tabs.get(2).rulesEditText.length() > 0);
        assertEquals("the rule already stored is not counted", app.getString(R.string.routing_import_success_formatted, 3), ShadowToast.getTextOfLatestToast());
        showTab(rules, 0);
        assertEquals("suffix:b.example;\n", editor(rules).getText().toString());
        showTab(rules, 2);
        assertEquals("keyword:c;\n", editor(rules).getText().toString());
        showTab(rules, 1);
        // Compared as sets because the order of the merged lines is not fixed here.
        assertEquals(set("domain:a.example;", "ip:10.0.0.0/8;"), set(editor(rules).getText().toString().split("\n")));

        // A file with only "drop" adds to the block set, giving keyword:c plus domain:d, 2 in all.
        // The proxy set stays as it was.
        Files.write(file.toPath(), "{\"drop\":[\"domain:d.example\"]}".getBytes(StandardCharsets.UTF_8));
        PerAppTest.menu(rules, R.id.routing_import_file);
        PerAppTest.pick(rules, file);
        AppTestSupport.waitFor(() -> AppPreferences.getCustomRules("drop_out").size() == 2);
        showTab(rules, 2);
        assertEquals(set("keyword:c;", "domain:d.example;"), set(editor(rules).getText().toString().split("\n")));
        assertEquals(set("suffix:b.example"), AppPreferences.getCustomRules("proxy_out"));
    }

    @Test
    public void savedRulesReachTheCoreRouterAndDisablingCustomRoutingLeavesTheCatchAll() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
        ManageRulesActivity rules = openRules();
        // One rule on the proxy tab and one on the block tab, both read back through the core's
        // config below.
        save(rules, "domain:a.example;");
        showTab(rules, 2);
        save(rules, "keyword:c;");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("proxy_out domain a.example", "drop_out domainKeyword c", "proxy_out ip 0.0.0.0/0"),
                routerOfTheVpnStartedFromTheSwitch(main));

        Activity customRouting = openCustomRouting(main);
        ((PreferenceFragmentCompat) ((FragmentActivity) customRouting).getSupportFragmentManager().getFragments().get(0))
                .findPreference("disabled_custom_routing_preference").performClick();
        assertEquals(Collections.singletonList("proxy_out ip 0.0.0.0/0"), routerOfTheVpnStartedFromTheSwitch(main));
    }

    /** Switches the VPN on, returns the router rules of the config the core received, and switches it off. */
    private List<String> routerOfTheVpnStartedFromTheSwitch(MainActivity main) throws Exception {
        main.stickySwitch.performClick();
        AppTestSupport.waitFor(() -> PerAppTest.vpnStartAsked());
        AppTestSupport.startNextService(MainService.class);
        AppTestSupport.idle(1500);
        // The config is read from the app's files dir and parsed as JSON as it stands.
        String received = new String(Files.readAllBytes(new File(app.getFilesDir(), "leaf.encrypted_json").toPath()), StandardCharsets.UTF_8);
        JSONArray router = new JSONObject(received).getJSONObject("router").getJSONArray("rules");
        List<String> rules = new ArrayList<>();
        for (int i = 0; i < router.length(); i++) {
            JSONObject rule = router.getJSONObject(i);
            // Each rule object holds "target" plus one matcher key, and names() may list them in
            // either order. The key among the first two that is not "target" is taken as the type,
            // and its values are joined with commas.
            String type = rule.names().getString(0).equals("target") ? rule.names().getString(1) : rule.names().getString(0);
            rules.add(rule.getString("target") + " " + type + " " + String.join(",", toList(rule.getJSONArray(type))));
        }
        // The switch is turned off, and the idle lets the VPN stop before the next start.
        main.stickySwitch.performClick();
        AppTestSupport.idle(4000);
        return rules;
    }
}
