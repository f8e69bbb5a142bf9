/*
 * Adds or edits an upstream proxy entry in preferences, or tests one without saving. onCreate
 * reads an edit_mode flag from the intent and, in edit mode, decodes a Base64 JSON model that
 * fills the form. submitProxy checks the form, then either saves it (editMode, position and proxy
 * must already be set) and returns the outcome to the caller through setResult, or shows a
 * progress dialog and runs ProxyTestRunnable on a new thread. Saving writes a string set in
 * preferences and, when editing, also clears the old entry, its stored ping and possibly the
 * active upstream proxy.
 */
package org.brividex.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.ActivityClickListener;
import app.callbacks.AddingProxyStartClickListener;
import app.callbacks.ProxyTestRunnable;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.support2.InputValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.model.ProxyConfig;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.services.MainService;

import ui.DialogHelper;

public class AddingProxyActivity extends AbstractBaseActivity {

    public static final Logger LOG = LoggerFactory.getLogger(AddingProxyActivity.class);

    /**
     * The form inputs are public, so code that holds this activity can read them directly.
     */
    public MaterialButtonToggleGroup typeGroup;
    public TextInputEditText serverInput;
    public TextInputEditText portInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public ProgressDialog progressDialog;

    /**
     * True when the caller passed edit_mode; it selects the title, the submit label and the save
     * path.
     */
    public boolean editMode;
    /**
     * Index of the edited entry, sent back unchanged in the result so the caller knows which row
     * changed.
     */
    public int position;
    /**
     * The model as it was before editing; only set in edit mode, and used to find the old stored
     * entry and ping.
     */
    public ProxyConfig proxy;

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(editMode ? R.string.adding_proxy_edit_title :
                R.string.adding_proxy_title);
    }

    @Override
    public final int getContentLayoutId() { return R.layout.activity_adding_proxy;  }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // editMode is set before super.onCreate, so a call the base class makes to getScreenTitle
        // while creating the activity already sees it.
        if (getIntent() != null) {
            editMode = getIntent().getBooleanExtra("edit_mode", false);
        }

        super.onCreate(savedInstanceState);

        typeGroup = findViewById(R.id.adding_proxy_type);
        serverInput = findViewById(R.id.adding_proxy_server_text);
        portInput = findViewById(R.id.adding_proxy_port_text);
        usernameInput = findViewById(R.id.adding_proxy_username_text);
        passwordInput = findViewById(R.id.adding_proxy_password_text);

        MaterialButton testButton = findViewById(R.id.adding_proxy_test);
        MaterialButton submitButton = findViewById(R.id.adding_proxy_submit);

        if (editMode) {
            submitButton.setText(AppUtils.getString(R.string.adding_proxy_edit));
        }

        // The dialog cannot be cancelled by the user; it is shown while a test runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(AppUtils.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        testButton.setOnClickListener(new ActivityClickListener(this, 0));
        submitButton.setOnClickListener(new AddingProxyStartClickListener(this));

        if (editMode) {
            position = getIntent().getIntExtra("position", 0);

            // The model extra is Base64 text of the JSON for a ProxyConfig, the same encoding this
            // activity writes back in its result.
            proxy = MainApplication.jsonMapper.fromJson(
                    new String(Base64.decode(getIntent().getStringExtra("model"), Base64.NO_WRAP)), ProxyConfig.class);

            typeGroup.check(
                    switch (proxy.getType()) {
                        case "socks4" -> R.id.adding_proxy_type_socks4;
                        case "socks5" -> R.id.adding_proxy_type_socks5;
                        case "http" -> R.id.adding_proxy_type_http;
                        case "https" -> R.id.adding_proxy_type_https;
                        // An unknown type gives -1, the value getCheckedButtonId reports when
                        // nothing is selected, which submitProxy rejects.
                        default -> -1;
                    }
            );

            serverInput.setText(proxy.getAddress());
            portInput.setText(String.valueOf(proxy.getPort()));
            usernameInput.setText(proxy.getUsername());
            passwordInput.setText(proxy.getPassword());
        }
    }

    /**
     * save true stores the proxy and finishes the activity; save false only tests it. The checks
     * run in order, so only the first failing one is reported, and nothing after them runs if any
     * fails.
     */
    public final void submitProxy(final boolean save) {
        boolean allOk = true;

        if(typeGroup.getCheckedButtonId() == -1) {
            allOk = false;

            String message = AppUtils.getString(R.string.adding_proxy_error_type_required);
            DialogHelper.error(this, message, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(serverInput.getText())) {
            allOk = false;

            String message = AppUtils.getString(R.string.adding_proxy_error_address_empty);
            DialogHelper.error(this, message, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(portInput.getText())) {
            allOk = false;

            String message = AppUtils.getString(R.string.adding_proxy_error_port_empty);
            DialogHelper.error(this, message, Toast.LENGTH_LONG).show();
        } else if (!InputValidator.isValidPort(portInput.getText().toString())) {
            allOk = false;

            String message = AppUtils.getFormattedString(
                    R.string.adding_proxy_error_port_invalid_formatted,
                    Integer.valueOf(portInput.getText().toString())
            );
            DialogHelper.error(this, message, Toast.LENGTH_LONG).show();
        } else {
            String server = serverInput.getText().toString();

            // Count the dots to spot input that looks like an IPv4 address
            int periods = 0;
            int index = 0;

            while (index != -1) {
                index = server.indexOf(".", index);

                if (index != -1) {
                    periods++;
                    index++;
                }
            }

            Matcher matcher = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+").matcher(server);

            // Only input with exactly three dots and a digits.digits.digits.digits run counts as
            // an IPv4 attempt. Such input is rejected unless the whole text matches
            // IPV4_PATTERN. "a.b.c.com" passes because it has no digit run.
            if (periods == 3 && matcher.find() && !InputValidator.IPV4_PATTERN.matcher(server).matches()) {
                String message = AppUtils.getString(R.string.adding_proxy_error_ipv4_not_valid);
                DialogHelper.error(this, message, Toast.LENGTH_LONG).show();

                allOk = false;
            }
        }

        if (!allOk) {
            return;
        }

        // A running MainService only triggers a warning; saving or testing still goes ahead.
        if (AppUtils.isServiceRunning(MainService.class)) {
            String message = AppUtils.getString(R.string.adding_proxy_warning_vpn_on);
            DialogHelper.warning(this, message, Toast.LENGTH_LONG).show();
        }

        // One of the four buttons must be checked here, as the first check returned otherwise, so
        // type is set.
        int typeId = typeGroup.getCheckedButtonId();
        String type = null;

        if (typeId == R.id.adding_proxy_type_socks5) {
            type = "socks5";
        } else if (typeId == R.id.adding_proxy_type_socks4) {
            type = "socks4";
        } else if (typeId == R.id.adding_proxy_type_http) {
            type = "http";
        } else if (typeId == R.id.adding_proxy_type_https) {
            type = "https";
        }

        // Every space is removed, not just leading and trailing ones, so "my host" becomes
        // "myhost".
        final String server = serverInput.getText().toString().replaceAll(" ", "").trim();
        // parseInt runs only after isValidPort accepted this text.
        final int port = Integer.parseInt(portInput.getText().toString());

        // Empty username or password fields become null.
        final String username = TextUtils.isEmpty(usernameInput.getText()) ?
                null : usernameInput.getText().toString();
        final String password = TextUtils.isEmpty(passwordInput.getText()) ?
                null : passwordInput.getText().toString();

        if (save) {
            boolean editingCurrentProxy = false;

            if (editMode) {
                // If the proxy being edited equals the active upstream proxy, the active one is
                // replaced by the edited version further down.
                ProxyConfig currentProxy = AppPreferences.loadUpstreamProxy();

                if (currentProxy != null && currentProxy.equals(proxy)) {
                    editingCurrentProxy = true;
                }

                // Drop the stored ping entry ("hash:ping") of the proxy being edited. A copy is
                // edited, because a set returned by getStringSet must not be modified in place.
                Set<String> pingSet = new HashSet<>(AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>()));
                String editing = null;

                for (String saved: pingSet) {
                    // Each entry splits at its first colon only, giving the hash and the ping, and
                    // both parts are parsed as numbers.
                    String[] split = saved.split(":", 2);

                    int proxyHash = Integer.parseInt(split[0]);
                    long ping = Long.parseLong(split[1]);

                    // The entry is rebuilt from the parsed numbers; if no hash matches, editing
                    // stays null and the remove does nothing.
                    if (proxy.hashCode() == proxyHash) {
                        editing = proxyHash + ":" + ping;
                    }
                }

                pingSet.remove(editing);
                AppPreferences.edit().putStringSet("proxy_pings", pingSet).apply();

                // The old entry is removed before the edited one is added, so an edit replaces it
                // instead of adding a second copy.
                AppPreferences.removeUpstreamProxy(proxy);
            }

            // Format: type://[username:base64(password)@]server:port
            StringBuilder proxyStringBuilder = new StringBuilder(type);
            proxyStringBuilder.append("://");

            if (username != null && password != null) {
                proxyStringBuilder
                        .append(username)
                        .append(":")
                        .append(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP))
                        .append("@");
            }

            proxyStringBuilder.append(server).append(":").append(port);

            // A copy again: writing back the instance getStringSet returned would store nothing.
            Set<String> proxySet = new HashSet<>(AppPreferences.prefs.getStringSet(
                    "upstream_proxy_list_preference",
                    new HashSet<>()
            ));

            proxySet.add(proxyStringBuilder.toString());

            // commit writes synchronously, so the list is stored before the result is sent and the
            // activity finishes.
            AppPreferences.edit().putStringSet(
                    "upstream_proxy_list_preference",
                    proxySet
            ).commit();

            String message = AppUtils.getString(
                    editMode ?
                            R.string.adding_proxy_success_edit :
                            R.string.adding_proxy_success
            );

            DialogHelper.success(AddingProxyActivity.this, message, Toast.LENGTH_LONG).show();

            Intent data = new Intent();
            if (!editMode) {
                data.putExtra("added", true);
            } else {
                data.putExtra("edited", true);
                data.putExtra("position", position);

                // The old model is updated in place, so the saved upstream proxy and the returned
                // model both hold the new values.
                proxy.setType(type);
                proxy.setAddress(server);
                proxy.setPort(port);
                proxy.setUsername(username);
                proxy.setPassword(password);

                if (editingCurrentProxy) {
                    AppPreferences.saveUpstreamProxy(proxy);
                }

                data.putExtra(
                        "model",
                        Base64.encodeToString(MainApplication.jsonMapper.toJson(proxy).getBytes(), Base64.NO_WRAP)
                );
            }

            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // The dialog is shown only if it is not already open and the activity is still alive,
            // since showing a dialog for a finishing or destroyed activity fails.
            if (!progressDialog.isShowing()) {
                if (!AddingProxyActivity.this.isFinishing()
                        && !AddingProxyActivity.this.isDestroyed()) {
                    progressDialog.show();
                }
            }

            // The test runs off the main thread; the activity and the parsed values go to
            // ProxyTestRunnable.
            new Thread(
                    new ProxyTestRunnable(AddingProxyActivity.this, type, server, port, username, password)
            ).start();
        }
    }
}
