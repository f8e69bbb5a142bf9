package app.service2;

import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brividex.android.MainApplication;
import org.brividex.android.activities.ProxyListActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ProxyTypeDialogRunnable;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.model.ProxyConfig;
import app.ui.ImportResultRunnable;

/**
 * Imports proxies (mode 1). The types of context, payload and extra depend on mode, and a
 * mismatch throws ClassCastException.
 */
public final class ProxyImportTask implements Runnable{
    /**
     * The switch has only a default branch, so every mode value runs the proxy import.
     */
    public final int mode;
    public final ContextWrapper context;
    public final Object payload;
    /**
     * In the import branch this holds the chosen scheme; a value already set before run means the
     * dialog is never shown.
     */
    public final Object extra;

    public ProxyImportTask(ContextWrapper context, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
            {
                // Import proxies given either as a JSON array or as one URI per line
                ProxyListActivity activity = (ProxyListActivity) context;
                String contents = (String) payload;
                AtomicReference<String> selectedScheme = (AtomicReference<String>) extra;
                // Counts every entry added to imports, including ones whose string is already in
                // the saved set and so changes nothing there.
                int counter = 0;
                ArrayList<ProxyConfig> imports = new ArrayList<>();
                try {
                    // Text that is not a JSON array, or an element that is not an object, throws
                    // JSONException and switches to line parsing; entries added before the failure
                    // stay in imports.
                    JSONArray entries = new JSONArray(contents);

                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject json = entries.getJSONObject(i);
                        ProxyConfig config = MainApplication.jsonMapper.fromJson(json.toString(), ProxyConfig.class);
                        // socks4 entries are skipped and not counted, here and in the line path.
                        if (config.getType().equals("socks4"))
                            continue;

                        imports.add(config);
                        counter++;
                    }
                } catch (JSONException ignore) {
                    String[] inputs = contents.split("\n");

                    for (String input : inputs) {

                        StringBuilder sb = new StringBuilder();
                        Pattern schemePattern = Pattern.compile("^[a-z][a-z0-9+\\-.]*://");
                        Matcher schemeMatcher = schemePattern.matcher(input);

                        if (!schemeMatcher.find()) {

                            // Ask the user once for the scheme to use for lines without one
                            if (selectedScheme.get() == null) {

                                final CountDownLatch latch = new CountDownLatch(1);
                                AppUtils.runOnUiThread(new ProxyTypeDialogRunnable(activity, selectedScheme, latch));

                                try {
                                    latch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            sb.append(selectedScheme.get()).append("://");
                        }

                        sb.append(input.trim());

                        Pattern pattern = Pattern.compile(":\\d+$");
                        Matcher matcher = pattern.matcher(input);

                        if (matcher.find()) {
                            URI uri;
                            try {
                                // URI.create throws IllegalArgumentException on bad syntax, and
                                // that line is skipped.
                                uri = URI.create(sb.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }


                            ProxyConfig proxyConfig = new ProxyConfig();
                            proxyConfig.setType(uri.getScheme());
                            proxyConfig.setAddress(uri.getHost());
                            proxyConfig.setPort(uri.getPort());

                            if (!TextUtils.isEmpty(uri.getUserInfo())) {
                                // User info "user:pass" gives the username first and the password
                                // second; a bare "user" has no password.
                                String[] credentials = uri.getUserInfo().split(":");
                                proxyConfig.setUsername(credentials[0]);
                                // Only the first two colon-separated parts are used, so
                                // "bob:pa:ss" gives password "pa".
                                proxyConfig.setPassword(credentials.length > 1 ? credentials[1] : null);
                            }

                            if (proxyConfig.getType().equals("socks4"))
                                continue;

                            imports.add(proxyConfig);
                            counter++;
                        }
                    }
                }

                // The stored set is copied before adding, because a set returned by
                // SharedPreferences.getStringSet must not be modified in place.
                Set<String> proxyList = new HashSet<>(AppPreferences.prefs.getStringSet("upstream_proxy_list_preference", new HashSet<>()));
                for (ProxyConfig config : imports) {
                    StringBuilder builder = new StringBuilder(config.getType()).append("://");

                    if (config.getUsername() != null && config.getPassword() != null) {
                        builder.append(config.getUsername())
                            .append(":")
                            .append(Base64.encodeToString(config.getPassword().getBytes(), Base64.NO_WRAP))
                            .append("@");
                    }

                    builder.append(config.getAddress()).append(":").append(config.getPort());

                    proxyList.add(builder.toString());
                }

                // commit writes synchronously, so the list is stored before the result runnable is
                // posted.
                AppPreferences.edit().putStringSet("upstream_proxy_list_preference", proxyList).commit();
                AppUtils.runOnUiThread(new ImportResultRunnable(counter, 1, activity));
            }
            break;
        }

    }
}
