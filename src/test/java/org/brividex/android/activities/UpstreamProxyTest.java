package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.ProxyService;
import org.brividex.android.ui.StickySwitch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.config.AppPreferences;
import app.model.ProxyConfig;
import constants.IntentCodes;

/**
 * The upstream proxies as a user drives them: MainActivity -> drawer Settings -> Upstream proxy -> Upstream
 * proxies (ProxyListActivity), the add/edit form, the row's sheet, the toolbar menu, and the core config after the
 * restart on leaving Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UpstreamProxyTest {
    private MainActivity main;
    private ShadowActivity.IntentForResult toSettings;
    private SettingsActivity settings;
    private UpstreamProxySettingsActivity upstreamSettings;
    private ProxyListActivity list;
    /** A local listener the proxy test connects to. */
    private ServerSocket live;

    @Before
    public void acceptTermsAndListen() throws Exception {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        ProxyListActivity.selectionMode = false; // a static flag that outlives the screen
        live = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void closeAndStopCore() throws Exception {
        live.close();
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static void store(String... proxies) {
        AppPreferences.prefs.edit().putStringSet("upstream_proxy_list_preference", new HashSet<>(Arrays.asList(proxies))).commit();
    }

    private static HashSet<String> stored() {
        return new HashSet<>(AppPreferences.prefs.getStringSet("upstream_proxy_list_preference", new HashSet<>()));
    }

    private static PreferenceFragmentCompat preferences(FragmentActivity activity, int fragmentId) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(fragmentId);
    }

    /** MainActivity -> drawer Settings -> Upstream proxy. */
    private void openUpstreamSettings() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        toSettings = shadowOf(main).getNextStartedActivityForResult();
        settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        preferences(settings, R.id.settings_fragment).findPreference("upstream_proxy_settings_preference").performClick();
        upstreamSettings = Robolectric.buildActivity(UpstreamProxySettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private PreferenceFragmentCompat upstreamPreferences() {
        return preferences(upstreamSettings, R.id.upstream_proxy_settings_fragment);
    }

    /** Opens "Upstream proxies" (from MainActivity when no settings screen is open) and waits for its rows. */
    private void openList() throws InterruptedException {
        if (upstreamSettings == null) {
            openUpstreamSettings();
        }
        upstreamPreferences().findPreference("upstream_proxy_list_entry_preference").performClick();
        list = Robolectric.buildActivity(ProxyListActivity.class, shadowOf(upstreamSettings).getNextStartedActivity()).setup().get();
        AppTestSupport.waitFor(() -> list.progressBar.getVisibility() == View.GONE);
        AppTestSupport.idle(100);
    }

    /** Back from the list, the upstream settings and Settings; MainActivity gets the settings result. */
    private void leaveSettings() {
        list.onBackPressed();
        upstreamSettings.onBackPressed();
        settings.onBackPressed();
        shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        upstreamSettings = null;
    }

    private void menu(int itemId) throws InterruptedException {
        list.toolbar.getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.idle(100);
    }

    private RecyclerView recycler() {
        return list.findViewById(R.id.proxy_list_recycler_view);
    }

    private View row(int position) {
        return recycler().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.proxy_title)).getText().toString();
    }

    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.proxy_ping)).getText().toString();
    }

    /** The rows as "title status", top to bottom. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler().getAdapter().getItemCount(); i++) {
            rows.add(title(i) + " " + status(i));
        }
        return rows;
    }

    private HashSet<String> titles() {
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < recycler().getAdapter().getItemCount(); i++) {
            titles.add(title(i));
        }
        return titles;
    }

    private int position(String title) {
        for (int i = 0; i < recycler().getAdapter().getItemCount(); i++) {
            if (title(i).equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    /** Long-clicks the row and picks the item of its sheet. */
    private void sheet(String title, int itemId) throws InterruptedException {
        row(position(title)).performLongClick();
        AppTestSupport.idle(100);
        NavigationView sheet = (NavigationView) list.getSupportFragmentManager().findFragmentByTag("proxy_list_modal").getView();
        sheet.getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.idle(300);
    }

    private AddingProxyActivity openAddForm() {
        list.fab.performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(IntentCodes.ADD_PROXY_REQUEST, request.requestCode);
        return Robolectric.buildActivity(AddingProxyActivity.class, request.intent).setup().get();
    }

    /** Fills the form (a type button of 0 leaves the type as it is) and presses the given button. */
    private static void fill(AddingProxyActivity form, int typeButton, String server, String port, int button) {
        if (typeButton != 0 && form.typeGroup.getCheckedButtonId() != typeButton) {
            form.findViewById(typeButton).performClick();
        }
        ((TextInputEditText) form.findViewById(R.id.adding_proxy_server_text)).setText(server);
        ((TextInputEditText) form.findViewById(R.id.adding_proxy_port_text)).setText(port);
        form.findViewById(button).performClick();
    }

    /** Hands the form's result back to the list. */
    private void returnFrom(AddingProxyActivity form) throws InterruptedException {
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppTestSupport.idle(100);
    }

    private static String snackbar(AddingProxyActivity form) throws InterruptedException {
        TextView[] text = new TextView[1];
        AppTestSupport.waitFor(() -> (text[0] = form.coordinator.findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        return text[0].getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void addingRefusesEachMistakeWithItsMessage() throws Exception {
        openList();
        AddingProxyActivity form = openAddForm();
        fill(form, 0, "1.2.3.4", "1080", R.id.adding_proxy_submit);
        assertEquals(form.getString(R.string.adding_proxy_error_type_required), toast());
        fill(form, R.id.adding_proxy_type_socks5, "", "1080", R.id.adding_proxy_submit);
        assertEquals(form.getString(R.string.adding_proxy_error_address_empty), toast());
        fill(form, 0, "proxy.example", "70000", R.id.adding_proxy_submit);
        assertEquals(form.getString(R.string.adding_proxy_error_port_invalid_formatted, "70000"), toast());
        fill(form, 0, "1.2.3.400", "1080", R.id.adding_proxy_submit);
        assertEquals(form.getString(R.string.adding_proxy_error_ipv4_not_valid), toast());
        assertFalse(form.isFinishing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void testReportsAWorkingProxyWithItsTimeAndAFailedOne() throws Exception {
        openList();
        AddingProxyActivity form = openAddForm();
        fill(form, R.id.adding_proxy_type_socks5, "127.0.0.1", String.valueOf(live.getLocalPort()), R.id.adding_proxy_test);
        String works = snackbar(form);
        assertTrue(works, works.matches("Proxy works \\([1-9]\\d* ms\\)"));
        assertFalse(form.progressDialog.isShowing());

        form = openAddForm();
        fill(form, R.id.adding_proxy_type_http, "127.0.0.1", String.valueOf(closedPort()), R.id.adding_proxy_test);
        assertEquals(form.getString(R.string.adding_proxy_snackbar_failed), snackbar(form));
        assertTrue("a test stores nothing", stored().isEmpty());
    }

    @Test
    public void saveAddsTheProxyAndEditFromTheRowsSheetReplacesIt() throws Exception {
        openList();
        AddingProxyActivity form = openAddForm();
        ((TextInputEditText) form.findViewById(R.id.adding_proxy_username_text)).setText("user");
        ((TextInputEditText) form.findViewById(R.id.adding_proxy_password_text)).setText("p@ss");
        fill(form, R.id.adding_proxy_type_socks5, "1.2.3.4", "1080", R.id.adding_proxy_submit);
        assertEquals(form.getString(R.string.adding_proxy_success), toast());
        returnFrom(form);
        assertEquals(Collections.singletonList("(SOCKS5) 1.2.3.4:1080 Not checked"), rows());
        assertEquals(Collections.singleton("socks5://user:cEBzcw==@1.2.3.4:1080"), stored());

        sheet("(SOCKS5) 1.2.3.4:1080", R.id.proxy_list_options_edit);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(IntentCodes.ADD_PROXY_REQUEST, request.requestCode);
        form = Robolectric.buildActivity(AddingProxyActivity.class, request.intent).setup().get();
        assertEquals(form.getString(R.string.adding_proxy_edit_title), form.toolbar.getTitle().toString());
        assertEquals("user", ((TextView) form.findViewById(R.id.adding_proxy_username_text)).getText().toString());
        fill(form, R.id.adding_proxy_type_http, "5.6.7.8", "3128", R.id.adding_proxy_submit);
        assertEquals(form.getString(R.string.adding_proxy_success_edit), toast());
        returnFrom(form);
        assertEquals(Collections.singletonList("(HTTP) 5.6.7.8:3128 Not checked"), rows());
        assertEquals(Collections.singleton("http://user:cEBzcw==@5.6.7.8:3128"), stored());
    }

    @Test
    public void clickingARowMakesItTheUpstreamProxy() throws Exception {
        // loopback addresses only: a click also checks the proxy
        int socksPort = closedPort(), httpPort = closedPort();
        String socks = "(SOCKS5) 127.0.0.1:" + socksPort, http = "(HTTP) 127.0.0.2:" + httpPort;
        store("socks5://127.0.0.1:" + socksPort, "http://127.0.0.2:" + httpPort);
        openList();
        row(position(http)).performClick();
        AppTestSupport.waitFor(() -> status(position(http)).equals(list.getString(R.string.proxy_list_failed)));
        assertEquals("http", AppPreferences.prefs.getString("selected_upstream_proxy_type_preference", null));
        assertEquals("127.0.0.2", AppPreferences.prefs.getString("selected_upstream_proxy_address_preference", null));
        assertEquals(httpPort, AppPreferences.prefs.getInt("selected_upstream_proxy_port_preference", 0));
        assertEquals(View.VISIBLE, row(position(http)).findViewById(R.id.proxy_selected).getVisibility());
        assertEquals(View.INVISIBLE, row(position(socks)).findViewById(R.id.proxy_selected).getVisibility());

        row(position(socks)).performClick();
        AppTestSupport.idle(200);
        assertEquals("127.0.0.1", AppPreferences.loadUpstreamProxy().getAddress());
        assertEquals(View.INVISIBLE, row(position(http)).findViewById(R.id.proxy_selected).getVisibility());
        assertEquals(View.VISIBLE, row(position(socks)).findViewById(R.id.proxy_selected).getVisibility());
    }

    @Test
    public void checkAllTimesEveryProxyAndSortWaitsForIt() throws Exception {
        String working = "(SOCKS5) 127.0.0.1:" + live.getLocalPort();
        String failing = "(HTTP) 127.0.0.1:" + closedPort();
        store("socks5://127.0.0.1:" + live.getLocalPort(), failing.replace("(HTTP) ", "http://"));
        openList();
        list.toolbar.getMenu().performIdentifierAction(R.id.proxy_list_ping_all, 0);
        assertFalse("sort is refused while checking", list.handleMenuAction(R.id.proxy_list_sort));
        assertEquals(list.getString(R.string.proxy_list_warning_wait_all_checking), toast());

        AppTestSupport.waitFor(() -> status(position(failing)).equals(list.getString(R.string.proxy_list_failed))
                && status(position(working)).endsWith(" ms"));
        assertTrue(status(position(working)), status(position(working)).matches("[1-9]\\d* ms"));
        assertEquals(list.getString(R.string.proxy_list_failed), status(position(failing)));
        assertEquals(2, AppPreferences.prefs.getStringSet("proxy_pings", null).size());
    }

    private static ProxyConfig proxy(String type, String address, int port) {
        ProxyConfig proxy = new ProxyConfig();
        proxy.setType(type);
        proxy.setAddress(address);
        proxy.setPort(port);
        return proxy;
    }

    @Test
    public void sortOrdersByLatencyAndRemoveFailedDropsTheFailedOnes() throws Exception {
        ProxyConfig slow = proxy("socks5", "1.1.1.1", 1080), fast = proxy("socks5", "2.2.2.2", 1080),
                failed = proxy("http", "4.4.4.4", 3128);
        store("socks5://1.1.1.1:1080", "socks5://2.2.2.2:1080", "http://3.3.3.3:3128", "http://4.4.4.4:3128");
        AppPreferences.prefs.edit().putStringSet("proxy_pings", new HashSet<>(Arrays.asList(
                slow.hashCode() + ":300", fast.hashCode() + ":20", failed.hashCode() + ":-1"))).commit();
        AppPreferences.saveUpstreamProxy(failed);
        openList();
        List<String> sorted = Arrays.asList("(SOCKS5) 2.2.2.2:1080 20 ms", "(SOCKS5) 1.1.1.1:1080 300 ms",
                "(HTTP) 3.3.3.3:3128 Not checked", "(HTTP) 4.4.4.4:3128 Failed");
        assertNotEquals(sorted, rows());

        menu(R.id.proxy_list_sort);
        AppTestSupport.waitFor(() -> !list.loadingDialog.isShowing());
        assertEquals(sorted, rows());

        menu(R.id.proxy_list_remove_failed);
        AppTestSupport.waitFor(() -> !list.loadingDialog.isShowing());
        assertEquals(new HashSet<>(Arrays.asList("(SOCKS5) 2.2.2.2:1080", "(SOCKS5) 1.1.1.1:1080", "(HTTP) 3.3.3.3:3128")), titles());
        assertFalse(stored().contains("http://4.4.4.4:3128"));
        assertEquals(3, stored().size());
        assertFalse(AppPreferences.prefs.getStringSet("proxy_pings", null).contains(failed.hashCode() + ":-1"));
        assertNull("the failed upstream proxy is no longer selected", AppPreferences.loadUpstreamProxy());
    }

    @Test
    public void selectionModeSelectsDeselectsChecksAndRemovesTheSelected() throws Exception {
        int closed = closedPort();
        store("socks5://1.1.1.1:1080", "socks5://2.2.2.2:1080", "http://127.0.0.1:" + closed);
        openList();
        sheet("(SOCKS5) 1.1.1.1:1080", R.id.proxy_list_options_select);
        assertTrue(ProxyListActivity.selectionMode);
        assertEquals("1 selected", list.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.proxy_checkbox).getVisibility());
        menu(R.id.proxy_list_select_all);
        assertEquals("3 selected", list.toolbar.getTitle().toString());
        menu(R.id.proxy_list_deselect_all);
        assertEquals("0 selected", list.toolbar.getTitle().toString());
        row(position("(SOCKS5) 1.1.1.1:1080")).performClick();
        row(position("(SOCKS5) 2.2.2.2:1080")).performClick();
        AppTestSupport.idle(100);
        assertEquals("2 selected", list.toolbar.getTitle().toString());

        menu(R.id.proxy_list_remove_selected);
        AppTestSupport.waitFor(() -> recycler().getAdapter().getItemCount() == 1);
        assertEquals(Collections.singleton("http://127.0.0.1:" + closed), stored());

        sheet("(HTTP) 127.0.0.1:" + closed, R.id.proxy_list_options_select);
        menu(R.id.proxy_list_ping_selected);
        assertFalse("checking the selected leaves selection mode", ProxyListActivity.selectionMode);
        assertEquals(list.getString(R.string.proxy_list_title), list.toolbar.getTitle().toString());
        AppTestSupport.waitFor(() -> status(0).equals(list.getString(R.string.proxy_list_failed)));

        sheet("(HTTP) 127.0.0.1:" + closed, R.id.proxy_list_options_select);
        list.onBackPressed();
        assertFalse("Back first leaves selection mode", ProxyListActivity.selectionMode);
        assertFalse(list.isFinishing());
    }

    @Test
    public void theRowsSheetSharesAndDeletesTheProxy() throws Exception {
        store("socks5://user:cHc=@1.2.3.4:1080", "http://5.6.7.8:3128");
        AppPreferences.saveUpstreamProxy(proxy("http", "5.6.7.8", 3128));
        openList();
        sheet("(SOCKS5) 1.2.3.4:1080", R.id.proxy_list_options_share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("socks5://user:pw@1.2.3.4:1080", share.getStringExtra(Intent.EXTRA_TEXT));

        sheet("(HTTP) 5.6.7.8:3128", R.id.proxy_list_options_delete);
        assertEquals(Collections.singletonList("(SOCKS5) 1.2.3.4:1080 Not checked"), rows());
        assertEquals(Collections.singleton("socks5://user:cHc=@1.2.3.4:1080"), stored());
        assertNull("the deleted upstream proxy is no longer selected", AppPreferences.loadUpstreamProxy());
    }

    @Test
    public void importFromTheClipboardAsksTheDefaultTypeForLinesWithoutOne() throws Exception {
        store("socks5://1.2.3.4:1080");
        openList();
        ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("proxies",
                "5.6.7.8:3128\nsocks5://u:pw@9.9.9.9:1080\nsocks4://7.7.7.7:1080\n10.0.0.1:8080\nsocks5://u@8.8.8.8:1080"));
        menu(R.id.proxy_list_import_clipboard);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = dialog.getListView();
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2); // HTTP
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> recycler().getAdapter().getItemCount() == 5);

        assertEquals(list.getString(R.string.proxy_list_import_success_formatted, 4), toast());
        assertEquals(new HashSet<>(Arrays.asList("socks5://1.2.3.4:1080", "http://5.6.7.8:3128",
                "socks5://u:cHc=@9.9.9.9:1080", "http://10.0.0.1:8080", "socks5://8.8.8.8:1080")), stored());
        position("(HTTP) 10.0.0.1:8080");
    }

    @Test
    public void importFromAJsonFile() throws Exception {
        openList();
        File file = File.createTempFile("proxies", ".json", list.getCacheDir());
        Files.write(file.toPath(), ("[{\"protocol\":\"socks5\",\"host\":\"1.2.3.4\",\"port\":1080},"
                + "{\"protocol\":\"http\",\"host\":\"5.6.7.8\",\"port\":3128,\"username\":\"u\",\"password\":\"pw\"}]").getBytes());
        menu(R.id.proxy_list_import_file);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppTestSupport.waitFor(() -> recycler().getAdapter().getItemCount() == 2);

        assertEquals(list.getString(R.string.proxy_list_import_success_formatted, 2), toast());
        assertEquals(new HashSet<>(Arrays.asList("socks5://1.2.3.4:1080", "http://u:cHc=@5.6.7.8:3128")), stored());
    }

    @Test
    public void exportToTheClipboardGivesJson() throws Exception {
        store("http://u:cHc=@5.6.7.8:3128");
        openList();
        menu(R.id.proxy_list_export_clipboard);
        assertEquals("[{\"protocol\":\"http\",\"host\":\"5.6.7.8\",\"port\":3128,\"username\":\"u\",\"password\":\"pw\","
                + "\"allow_insecure\":false}]", clipboard());
    }

    @Test
    public void exportToAFileGivesTxtWhenTheExportFormatSaysSo() throws Exception {
        store("socks5://1.2.3.4:1080");
        openUpstreamSettings();
        ListPreference format = upstreamPreferences().findPreference("proxy_export_type_preference");
        format.setValue("txt");
        openList();
        menu(R.id.proxy_list_export_file);
        ShadowActivity.IntentForResult save = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("brividex_proxies.txt", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", save.intent.getType());
        File file = File.createTempFile("export", ".txt", list.getCacheDir());
        shadowOf(list).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppTestSupport.waitFor(() -> file.length() > 0);
        assertEquals("socks5://1.2.3.4:1080\n", new String(Files.readAllBytes(file.toPath())));
    }

    /** Proxy mode running from the main switch; then Settings -> Upstream proxy with the user's proxies on. */
    private void runProxyAndTurnOnUpstream(boolean automatic) throws Exception {
        AppPreferences.prefs.edit().putString("run_mode_preference", "proxy").putString("http_proxy_port_preference", "18080")
                .putString("socks5_proxy_port_preference", "11080").putString("remote_dns_servers_preference", "9.9.9.9").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.stickySwitch.setPosition(StickySwitch.Direction.RIGHT, false, true);
        AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);
        openUpstreamSettings();
        upstreamPreferences().findPreference("user_upstream_proxy_preference").performClick();
        if (!automatic) {
            upstreamPreferences().findPreference("auto_upstream_proxy_preference").performClick();
        }
        assertTrue(AppPreferences.isUserUpstreamProxy());
        assertEquals(automatic, AppPreferences.isAutoUpstreamProxy());
    }

    /** The config the restarted proxy service hands the core. */
    private String restartedCoreConfig() throws Exception {
        AppTestSupport.idle(7500);
        AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(1200);
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "leaf.encrypted_json").toPath()));
    }

    @Test
    public void leavingSettingsRestartsTheCoreThroughTheSelectedProxyOrFailsWithNoneSelected() throws Exception {
        store("socks5://127.0.0.1:" + live.getLocalPort(), "http://127.0.0.2:3128");
        runProxyAndTurnOnUpstream(false);
        openList();
        row(position("(SOCKS5) 127.0.0.1:" + live.getLocalPort())).performClick();
        AppTestSupport.idle(500); // its check
        leaveSettings();
        String config = restartedCoreConfig();
        assertTrue(config, config.contains("{\"protocol\":\"socks\",\"settings\":{\"address\":\"127.0.0.1\",\"port\":"
                + live.getLocalPort() + "},\"tag\":\"upstream_proxy_out\"}"));
        assertTrue(config, config.matches(".*\"actors\":\\[\"upstream_proxy_out\",.*"));

        openList();
        sheet("(SOCKS5) 127.0.0.1:" + live.getLocalPort(), R.id.proxy_list_options_delete);
        leaveSettings();
        AppTestSupport.idle(7500);
        AppTestSupport.startNextService(ProxyService.class);
        AppTestSupport.idle(300);
        assertEquals(main.getString(R.string.error_no_proxy_selected),
                ((TextView) main.findViewById(R.id.text_status)).getText().toString());
    }

    @Test
    public void automaticModeChainsTheCoreThroughAGroupOfAllProxies() throws Exception {
        store("socks5://127.0.0.1:" + live.getLocalPort(), "http://127.0.0.2:3128");
        runProxyAndTurnOnUpstream(true);
        openList();
        leaveSettings();
        String config = restartedCoreConfig();
        assertTrue(config, config.matches(".*\"protocol\":\"(tryall|rr|failover)\",\"settings\":\\{\"actors\":\\[\"(socks_1\",\"http_2|http_1\",\"socks_2)\"\\].*\"tag\":\"upstream_proxy_out\".*"));
        assertTrue(config, config.matches(".*\"actors\":\\[\"upstream_proxy_out\",.*"));
    }
}
