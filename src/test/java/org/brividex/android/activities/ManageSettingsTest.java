/*
 * Robolectric tests of Settings -> Manage, reached through SettingsTest's helpers, covering
 * export, import and reset. Each action is a preference click that opens a dialog, and answer
 * presses one of its buttons. The tests show the positive button meaning the clipboard and the
 * negative one a file. The file paths go through the document picker. pickDocument answers it with
 * a content URI whose stream is registered on the shadow ContentResolver. @Before stores a SOCKS
 * port that the export tests look for.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import app.config.AppPreferences;
import app.config.AppUtils;

/** Settings -> Manage: export to the clipboard or a file, import from either, reset to defaults. */
@RunWith(RobolectricTestRunner.class)
public class ManageSettingsTest {
    /**
     * Three keys, but the success toast below reports 2, so app_version is not counted as an
     * imported value.
     */
    private static final String EXPORTED = "{\"app_version\":4416,\"socks_port\":\"11082\",\"http_port\":\"18082\"}";
    private ManageSettingsActivity manage;

    @Before
    public void openManage() throws Exception {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true)
                .putString("socks5_proxy_port_preference", "11081").commit();
        manage = SettingsTest.open(SettingsTest.openSettings(), "manage_settings_preference");
    }

    /** Clicks the entry and presses the given button of the dialog it opens. */
    private void answer(String key, int button) {
        SettingsTest.screen(manage).findPreference(key).performClick();
        // Idles after the click so the dialog exists, and again after the press so the work it
        // started runs.
        SettingsTest.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        SettingsTest.idle();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) manage.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The document picker the screen opened, answered with the given document. */
    private void pickDocument(String action, Uri document) {
        // Checks the picker's action, then returns RESULT_OK with the document as the result data,
        // as the system picker would.
        ShadowActivity.IntentForResult picker = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(action, picker.intent.getAction());
        shadowOf(manage).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
    }

    @Test
    public void exportToTheClipboardCopiesTheSettingsAsJson() throws Exception {
        answer("export_settings_preference", DialogInterface.BUTTON_POSITIVE);
        JSONObject exported = new JSONObject(clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("11081", exported.getString("socks_port"));
    }

    @Test
    public void exportToAFileWritesTheSettingsAsJsonThere() throws Exception {
        answer("export_settings_preference", DialogInterface.BUTTON_NEGATIVE);
        Uri document = Uri.parse("content://documents/brividex_settings.json");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the screen writes to this URI lands in written. The write is asynchronous, so
        // the test polls until data arrives.
        shadowOf(manage.getContentResolver()).registerOutputStream(document, written);
        pickDocument(Intent.ACTION_CREATE_DOCUMENT, document);
        AppTestSupport.waitFor(() -> written.size() > 0);
        assertEquals("11081", new JSONObject(written.toString()).getString("socks_port"));
    }

    @Test
    public void importFromTheClipboardStoresTheValuesAndRefusesUnreadableText() {
        clipboard().setPrimaryClip(ClipData.newPlainText("settings", EXPORTED));
        answer("import_settings_preference", DialogInterface.BUTTON_POSITIVE);
        // The stored string ports are read back as ints.
        assertEquals(11082, AppPreferences.getSocks5ProxyPort());
        assertEquals(18082, AppPreferences.getHttpProxyPort());
        assertEquals(AppUtils.getFormattedString(R.string.settings_import_success_formatted, 2), SettingsTest.toast());

        // Text that is not JSON gets the parse-failure toast and leaves the port imported before
        // untouched.
        clipboard().setPrimaryClip(ClipData.newPlainText("settings", "socks_port=11083"));
        answer("import_settings_preference", DialogInterface.BUTTON_POSITIVE);
        assertEquals(manage.getString(R.string.failed_parse_data), SettingsTest.toast());
        assertEquals(11082, AppPreferences.getSocks5ProxyPort());
    }

    @Test
    public void importFromAFileStoresTheValuesAndRefusesAnUnreadableFile() throws Exception {
        Uri document = Uri.parse("content://documents/brividex_settings.json");
        shadowOf(manage.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(EXPORTED.getBytes()));
        answer("import_settings_preference", DialogInterface.BUTTON_NEGATIVE);
        pickDocument(Intent.ACTION_OPEN_DOCUMENT, document);
        // The file import runs asynchronously, so this polls until the new port is stored before
        // asserting.
        AppTestSupport.waitFor(() -> AppPreferences.getSocks5ProxyPort() == 11082);
        assertEquals(11082, AppPreferences.getSocks5ProxyPort());
        assertEquals(AppUtils.getFormattedString(R.string.settings_import_success_formatted, 2), SettingsTest.toast());

        Uri unreadable = Uri.parse("content://documents/photo.json");
        // Content that does not parse: the failure toast must appear and the port keep its earlier
        // value.
        shadowOf(manage.getContentResolver()).registerInputStream(unreadable, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        answer("import_settings_preference", DialogInterface.BUTTON_NEGATIVE);
        pickDocument(Intent.ACTION_OPEN_DOCUMENT, unreadable);
        AppTestSupport.waitFor(() -> manage.getString(R.string.failed_parse_data).equals(SettingsTest.toast()));
        assertEquals(manage.getString(R.string.failed_parse_data), SettingsTest.toast());
        assertEquals(11082, AppPreferences.getSocks5ProxyPort());
    }

    @Test
    public void resetPutsTheDefaultsBackAndTheCheckedGroupsToo() {
        // Proxy run mode and a custom bypass rule, so the reset has values to undo.
        AppPreferences.prefs.edit().putString("run_mode_preference", "proxy")
                .putStringSet("custom_bypass_rules_preference", Collections.singleton("example.com")).commit();
        SettingsTest.screen(manage).findPreference("reset_to_default_preference").performClick();
        SettingsTest.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the routing group makes the reset also remove the custom bypass rules.
        dialog.findViewById(R.id.settings_reset_routing).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTest.idle();
        // The SOCKS port is stored back as "0", and run mode is no longer proxy.
        assertEquals("0", AppPreferences.prefs.getString("socks5_proxy_port_preference", null));
        assertFalse(AppPreferences.isProxyRunMode());
        assertFalse(AppPreferences.prefs.contains("custom_bypass_rules_preference"));
        assertEquals(manage.getString(R.string.settings_reset_info_toast), SettingsTest.toast());
    }
}
