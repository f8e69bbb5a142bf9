/*
 * Wraps one static SharedPreferences instance with typed getters and setters for the app's
 * settings, including DNS servers, local proxy and DoH ports, run mode, upstream proxies and
 * custom routing rules. Writes go through edit() and are committed synchronously, so each setter
 * has persisted its value by the time it returns. importJson, exportJson and resetPreferences work
 * on the same preference keys, and three flags gate the per-app package lists, the custom routing
 * rules and the upstream proxy data. loadConfig decodes an AES-encrypted server configuration blob
 * into a ServerModel, and PrefDataStore routes androidx preference screens to the same store. The
 * prefs field is never assigned in this class and must be set before any method runs, because
 * every method dereferences it.
 */
package app.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.preference.PreferenceDataStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.model.ServerModel;
import app.model.ProxyConfig;
import app.support2.InputValidator;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppPreferences {

    /**
     * Shared by the JSON error handlers and by the warning and error callbacks of the routing rule
     * parser in importJson.
     */
    public static final Logger log = LoggerFactory.getLogger(AppPreferences.class);

    /**
     * Public and mutable, with no initializer here; every accessor reads it without a null check,
     * so the owner must assign it before first use.
     */
    public static SharedPreferences prefs;

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each call returns a new Editor, so writes that must land together have to be chained on one
     * Editor, as importJson and resetPreferences do; the single-value setters each commit their
     * own.
     */
    public static SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public static boolean isVipServerEnabled() {
        return prefs.getBoolean("vip_server_enabled_preference", false);
    }

    /**
     * Null when the key was never written; resetPreferences seeds it with the device language.
     */
    public static String getLanguage() {
        return prefs.getString("current_language_preference", null);
    }

    /**
     * Returns the configured DNS servers as a list. The stored value is either a comma-separated
     * server list or the sentinel that resetPreferences writes, which picks one server at random
     * from the server configuration. The preference has no default, so it must be set before this
     * is called.
     */
    public static ArrayList<String> getRemoteDnsServers() {
        String dns = prefs.getString("remote_dns_servers_preference", null);
        // The sentinel defers server choice to the downloaded configuration instead of a
        // user-entered list.
        if (dns.equals("brividex")) {
            // Reads MainApplication.serverConfig, which must already be loaded when the sentinel
            // is stored.
            String[] configs = MainApplication.serverConfig.getDnsSettings().getDnsServers();
            // nextInt(length) gives an index from 0 to length-1; an empty array makes nextInt
            // throw IllegalArgumentException.
            dns = configs[AppUtils.random.nextInt(configs.length)];
        }

        // Only the whole string is trimmed, so "a, b" splits into "a" and " b", with the space
        // kept on the second entry.
        dns = dns.trim();
        ArrayList<String> servers = new ArrayList<>();
        // Without a comma the whole trimmed value becomes a one-element list.
        if (dns.contains(",")) {
            servers.addAll(Arrays.asList(dns.split(",")));
        } else {
            servers.add(dns);
        }
        return servers;
    }

    public static boolean isDohEnabled() {
        return prefs.getBoolean("doh_enabled_preferences", false);
    }

    public static boolean isResolveDomains() {
        return prefs.getBoolean("resolve_domains_preference", false);
    }

    /**
     * DoH-only mode counts only while DoH itself is enabled; the only_dns flag alone returns
     * false.
     */
    public static boolean isDohOnlyDns() {
        return isDohEnabled() && prefs.getBoolean("only_dns_preferences", false);
    }

    /**
     * Ports are stored as strings because the preference screens edit them as text. A value of 0
     * or less, such as the "0" that resetPreferences writes, means a random port is chosen. Each
     * such call draws a new port, so callers that need the same port twice should read it once. A
     * missing or non-numeric value makes parseInt throw NumberFormatException.
     */
    public static int getDohPort() {
        int port = Integer.parseInt(prefs.getString("doh_port_preference", null));
        if (port > 0) {
            return port;
        }
        // nextInt(40001) yields 0 to 40000, so the port falls in 10000 to 50000 inclusive; for
        // example, a draw of 123 gives 10123.
        return 10000 + AppUtils.random.nextInt(40001);
    }

    /**
     * Same rule as getDohPort: a positive stored port is used as is, otherwise a fresh random port
     * between 10000 and 50000.
     */
    public static int getHttpProxyPort() {
        int port = Integer.parseInt(prefs.getString("http_proxy_port_preference", null));
        if (port > 0) {
            return port;
        }
        return 10000 + AppUtils.random.nextInt(40001);
    }

    /**
     * Same string-to-port rule as the DoH and HTTP ports, applied to the SOCKS5 listener.
     */
    public static int getSocks5ProxyPort() {
        int port = Integer.parseInt(prefs.getString("socks5_proxy_port_preference", null));
        if (port > 0) {
            return port;
        }
        return 10000 + AppUtils.random.nextInt(40001);
    }

    /**
     * Null if never stored. The returned set is the preferences' own instance, and Android
     * requires that callers do not modify it.
     */
    public static Set<String> getPreferProtocols() {
        return prefs.getStringSet("prefer_protocols_preference", null);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply(); each of the three
     * traffic counters is committed separately, so they are not written atomically with each
     * other.
     */
    public static void saveConnectionTime(long time) {
        edit().putLong("connection_time_preference", time).commit();
    }

    public static void saveLastRxBytes(long rx) {
        edit().putLong("last_rx_bytes_preference", rx).commit();
    }

    public static void saveLastTxBytes(long tx) {
        edit().putLong("last_tx_bytes_preference", tx).commit();
    }

    /**
     * True only for the exact value "proxy". The key has no default, so it must be stored, for
     * example by resetPreferences, before this runs.
     */
    public static boolean isProxyRunMode() {
        return prefs.getString("run_mode_preference", null).equals("proxy");
    }

    public static boolean isUsingCdn() {
        return prefs.getBoolean("using_cdn_preference", false);
    }

    /**
     * Stores the selection as five keys in one commit. Passing null to putString removes that key,
     * so a config without credentials clears any stored username and password. loadUpstreamProxy
     * uses the type key as its marker, so a null type leaves no selection.
     */
    public static void saveUpstreamProxy(ProxyConfig upstreamProxyConfig) {
        edit().putString("selected_upstream_proxy_type_preference", upstreamProxyConfig.getType())
                .putString("selected_upstream_proxy_address_preference", upstreamProxyConfig.getAddress())
                .putInt("selected_upstream_proxy_port_preference", upstreamProxyConfig.getPort())
                .putString("selected_upstream_proxy_username_preference", upstreamProxyConfig.getUsername())
                .putString("selected_upstream_proxy_password_preference", upstreamProxyConfig.getPassword())
                .commit();
    }

    /**
     * Returns null when no type is stored; otherwise it rebuilds the config from the five keys,
     * with port 0 and null strings for any key that is absent.
     */
    public static ProxyConfig loadUpstreamProxy() {
        if (!prefs.contains("selected_upstream_proxy_type_preference")) {
            return null;
        }
        ProxyConfig proxyConfig = new ProxyConfig();
        proxyConfig.setType(prefs.getString("selected_upstream_proxy_type_preference", null));
        proxyConfig.setAddress(prefs.getString("selected_upstream_proxy_address_preference", null));
        proxyConfig.setPort(prefs.getInt("selected_upstream_proxy_port_preference", 0));
        proxyConfig.setUsername(prefs.getString("selected_upstream_proxy_username_preference", null));
        proxyConfig.setPassword(prefs.getString("selected_upstream_proxy_password_preference", null));
        return proxyConfig;
    }

    public static ArrayList<ProxyConfig> getUpstreamProxyList() {
        ArrayList<ProxyConfig> proxyConfigs = new ArrayList<>();
        Set<String> proxyList = prefs.getStringSet("upstream_proxy_list_preference", new HashSet<String>());
        for (String proxy : proxyList) {
            URI proxyUri = URI.create(proxy);
            ProxyConfig proxyConfig = new ProxyConfig();
            proxyConfig.setType(proxyUri.getScheme());
            proxyConfig.setAddress(proxyUri.getHost());
            proxyConfig.setPort(proxyUri.getPort());
            // The Base64 alphabet has no ':', so splitting the user info on ':' separates the
            // username from the encoded password whenever the username itself contains no colon.
            if (!TextUtils.isEmpty(proxyUri.getUserInfo())) {
                String[] credentials = proxyUri.getUserInfo().split(":");
                proxyConfig.setUsername(credentials[0]);
                // new String(bytes) uses the platform default charset, UTF-8 on Android, which
                // matches the getBytes() call used when the removal methods encode the password.
                proxyConfig.setPassword(new String(Base64.decode(credentials[1], Base64.NO_WRAP)));
            }
            proxyConfigs.add(proxyConfig);
        }
        return proxyConfigs;
    }

    public static void removeUpstreamProxies(ProxyConfig... proxyConfigs) {
        // The stored set is copied before it is changed, because the instance returned by
        // getStringSet must not be modified and storing a new set is what makes the change
        // persist.
        Set<String> proxyList = new HashSet<>(prefs.getStringSet("upstream_proxy_list_preference", new HashSet<String>()));
        for (ProxyConfig proxyConfig : proxyConfigs) {
            StringBuilder proxyUri = new StringBuilder(proxyConfig.getType());
            proxyUri.append("://");
            if (proxyConfig.getUsername() != null && proxyConfig.getPassword() != null) {
                proxyUri.append(proxyConfig.getUsername());
                proxyUri.append(":");
                proxyUri.append(Base64.encodeToString(proxyConfig.getPassword().getBytes(), Base64.NO_WRAP));
                proxyUri.append("@");
            }
            proxyUri.append(proxyConfig.getAddress());
            proxyUri.append(":");
            proxyUri.append(proxyConfig.getPort());
            // HashSet.remove compares whole strings, so the encoding above must match the stored
            // entry exactly.
            proxyList.remove(proxyUri.toString());
        }
        // The updated set is committed once, after all configs have been processed.
        edit().putStringSet("upstream_proxy_list_preference", proxyList).commit();
    }

    /**
     * Single-config form of removeUpstreamProxies with the same URI encoding; both must stay in
     * step with the parser in getUpstreamProxyList.
     */
    public static void removeUpstreamProxy(ProxyConfig proxyConfig) {
        StringBuilder proxyUri = new StringBuilder(proxyConfig.getType());
        proxyUri.append("://");
        if (proxyConfig.getUsername() != null && proxyConfig.getPassword() != null) {
            proxyUri.append(proxyConfig.getUsername());
            proxyUri.append(":");
            proxyUri.append(Base64.encodeToString(proxyConfig.getPassword().getBytes(), Base64.NO_WRAP));
            proxyUri.append("@");
        }
        proxyUri.append(proxyConfig.getAddress());
        proxyUri.append(":");
        proxyUri.append(proxyConfig.getPort());
        // This is a copy for the same reason as in removeUpstreamProxies: the returned set must
        // stay unmodified.
        Set<String> proxyList = new HashSet<>(prefs.getStringSet("upstream_proxy_list_preference", new HashSet<String>()));
        proxyList.remove(proxyUri.toString());
        edit().putStringSet("upstream_proxy_list_preference", proxyList).commit();
    }

    /**
     * Maps a routing outbound tag to the preference key that holds its rule set, and stores the
     * set under that key. Any other tag throws IllegalStateException before anything is written.
     * The same tag-to-key pairs appear in getCustomRules and in the rule callbacks of importJson.
     */
    public static void saveCustomRules(String outboundTag, HashSet<String> rules) {
        String prefName = switch (outboundTag) {
            case "proxy_out" -> "custom_proxy_rules_preference";
            case "drop_out" -> "custom_block_rules_preference";
            case "direct_out" -> "custom_bypass_rules_preference";
            default -> throw new IllegalStateException("Unexpected value: " + outboundTag);
        };
        // An empty set is stored as an empty list under the key, whereas resetPreferences removes
        // the key entirely.
        edit().putStringSet(prefName, rules).commit();
    }

    /**
     * Uses the same tag mapping as saveCustomRules, so an unknown tag throws before the store is
     * read.
     */
    public static Set<String> getCustomRules(String outboundTag) {
        String prefName = switch (outboundTag) {
            case "proxy_out" -> "custom_proxy_rules_preference";
            case "drop_out" -> "custom_block_rules_preference";
            case "direct_out" -> "custom_bypass_rules_preference";
            default -> throw new IllegalStateException("Unexpected value: " + outboundTag);
        };
        // A missing key yields a new empty HashSet; a stored key yields the preferences' own set,
        // which callers must not modify.
        return prefs.getStringSet(prefName, new HashSet<String>());
    }

    public static boolean isAutoUpstreamProxy() {
        return prefs.getBoolean("auto_upstream_proxy_preference", false);
    }

    public static String getAutoUpstreamProxyMode() {
        return prefs.getString("auto_upstream_proxy_mode_preference", null);
    }

    public static boolean isUserUpstreamProxy() {
        return prefs.getBoolean("user_upstream_proxy_preference", false);
    }

    /**
     * Removes all five keys that saveUpstreamProxy writes, after which loadUpstreamProxy returns
     * null.
     */
    public static void clearUpstreamProxy() {
        edit().remove("selected_upstream_proxy_type_preference").remove("selected_upstream_proxy_address_preference")
                .remove("selected_upstream_proxy_port_preference").remove("selected_upstream_proxy_username_preference")
                .remove("selected_upstream_proxy_password_preference").commit();
    }

    /**
     * "auto" is stored by removing the key, so readers see the key as absent rather than holding
     * "auto". A null country throws NullPointerException on the equals call.
     */
    public static void setSelectedCountryCode(String country) {
        if (country.equals("auto")) {
            edit().remove("user_selected_country_code_preference").commit();
        } else {
            edit().putString("user_selected_country_code_preference", country).commit();
        }
    }

    /**
     * Applies settings from a JSON export to one Editor and commits them together. It returns the
     * number of preferences accepted, or -1 when parsing fails or a key has the wrong JSON type.
     * Keys are gated by the exporter's app_version and by the three allow flags. Absent keys are
     * skipped, and values that fail validation are ignored without being counted. Since the commit
     * happens only at the end, a JSONException partway through leaves the stored preferences
     * unchanged.
     */
    public static int importJson(String json, boolean allowSensitiveInformation, boolean allowCustomRuleInformation, boolean allowUpstreamProxyInformation) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            SharedPreferences.Editor editor = edit();
            // A one-element array, because the anonymous rule callbacks below can capture only
            // effectively final locals, yet they still need to increment the count.
            final int[] validPreferences = {0};
            // getInt throws JSONException when app_version is missing, so such an export is
            // rejected with -1 and nothing is written.
            var exportVersion = jsonObject.getInt("app_version");
            // The version gates are independent thresholds. An export with version 4357 passes the
            // 4357, 4356, 4353 and 4346 blocks, but not 4358 or 4361, so those newer keys are
            // ignored even if present.
            if (exportVersion >= 4361) {
                // Each accepted key adds one to the count, whatever its value.
                if (jsonObject.has("upstream_doh")) {
                    editor.putBoolean("upstream_doh_proxy_preference", jsonObject.getBoolean("upstream_doh"));
                    validPreferences[0]++;
                }
            }

            if (exportVersion >= 4358) {
                // The mode string must appear in the auto upstream proxy mode resource array;
                // otherwise it is skipped and not counted.
                if (jsonObject.has("auto_protocol_mode") && AppUtils.isValueInArray(R.array.auto_upstream_proxy_mode_values, jsonObject.getString("auto_protocol_mode"))) {
                    editor.putString("auto_protocol_mode_preference", jsonObject.getString("auto_protocol_mode"));
                    validPreferences[0]++;
                }
            }

            if (exportVersion >= 4357) {
                if (jsonObject.has("proxy_inbound_auth")) {
                    editor.putBoolean("inbound_proxy_auth_enabled_preference", jsonObject.getBoolean("proxy_inbound_auth"));
                    validPreferences[0]++;
                }
                if (jsonObject.has("proxy_inbound_username")) {
                    editor.putString("inbound_proxy_username_preference", jsonObject.getString("proxy_inbound_username"));
                    validPreferences[0]++;
                }
                if (jsonObject.has("proxy_inbound_password")) {
                    editor.putString("inbound_proxy_password_preference", jsonObject.getString("proxy_inbound_password"));
                    validPreferences[0]++;
                }
            }

            if (exportVersion >= 4356) {
                if (jsonObject.has("bypass_in_core")) {
                    editor.putBoolean("bypass_in_core_preference", jsonObject.getBoolean("bypass_in_core"));
                    validPreferences[0]++;
                }
                // The theme must be one of the values in the theme resource array.
                if (jsonObject.has("theme") && AppUtils.isValueInArray(R.array.preferences_themes_values, jsonObject.getString("theme"))) {
                    editor.putString("theme_preference", jsonObject.getString("theme"));
                    validPreferences[0]++;
                }
            }

            if (exportVersion >= 4353) {
                // Upstream proxy keys are read only when the caller allows them and only for
                // exports at version 4353 or later; with the flag off, existing upstream settings
                // stay as they are.
                if (allowUpstreamProxyInformation) {
                    if (jsonObject.has("use_upstream_proxy")) {
                        editor.putBoolean("user_upstream_proxy_preference", jsonObject.getBoolean("use_upstream_proxy"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("auto_upstream_proxy")) {
                        editor.putBoolean("auto_upstream_proxy_preference", jsonObject.getBoolean("auto_upstream_proxy"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("auto_upstream_mode") && AppUtils.isValueInArray(R.array.auto_upstream_proxy_mode_values, jsonObject.getString("auto_upstream_mode"))) {
                        editor.putString("auto_upstream_proxy_mode_preference", jsonObject.getString("auto_upstream_mode"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("upstream_proxy_type")) {
                        String proxyType = jsonObject.getString("upstream_proxy_type");
                        // Only socks5, socks4 and http are accepted. Other types are skipped
                        // without counting, while the address, port and credentials below are
                        // still written independently.
                        var valid = proxyType.equals("socks5") || proxyType.equals("socks4") || proxyType.equals("http");
                        if (valid) {
                            editor.putString("selected_upstream_proxy_type_preference", jsonObject.getString("upstream_proxy_type"));
                            validPreferences[0]++;
                        }
                    }
                    if (jsonObject.has("upstream_proxy_address")) {
                        editor.putString("selected_upstream_proxy_address_preference", jsonObject.getString("upstream_proxy_address"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("upstream_proxy_port")) {
                        editor.putInt("selected_upstream_proxy_port_preference", jsonObject.getInt("upstream_proxy_port"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("upstream_proxy_username")) {
                        editor.putString("selected_upstream_proxy_username_preference", jsonObject.getString("upstream_proxy_username"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("upstream_proxy_password")) {
                        editor.putString("selected_upstream_proxy_password_preference", jsonObject.getString("upstream_proxy_password"));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("upstream_proxies")) {
                        // Replaces the whole stored list with the imported entries as given,
                        // without checking that they follow the URI form getUpstreamProxyList
                        // parses.
                        editor.putStringSet("upstream_proxy_list_preference", IoUtils.toHashSet(jsonObject.getJSONArray("upstream_proxies")));
                        validPreferences[0]++;
                    }
                    if (jsonObject.has("proxy_export_type") && AppUtils.isValueInArray(R.array.proxy_export_data_type_values, jsonObject.getString("proxy_export_type"))) {
                        editor.putString("proxy_export_type_preference", jsonObject.getString("proxy_export_type"));
                        validPreferences[0]++;
                    }
                }
            }

            if (exportVersion >= 4346) {
                if (jsonObject.has("use_multiplexing")) {
                    editor.putBoolean("use_multiplexing_preference", jsonObject.getBoolean("use_multiplexing"));
                    validPreferences[0]++;
                }
                if (jsonObject.has("only_multiplexing")) {
                    editor.putBoolean("only_multiplexing_preference", jsonObject.getBoolean("only_multiplexing"));
                    validPreferences[0]++;
                }
                if (jsonObject.has("cdn")) {
                    editor.putBoolean("using_cdn_preference", jsonObject.getBoolean("cdn"));
                    validPreferences[0]++;
                }
            }

            // Keys from here on are not version-gated and are accepted from exports of any
            // version.
            if (jsonObject.has("always_on_vpn")) {
                editor.putBoolean("always_on_vpn_preference", jsonObject.getBoolean("always_on_vpn"));
                validPreferences[0]++;
            }

            if (jsonObject.has("start_on_boot")) {
                editor.putBoolean("start_on_boot_preference", jsonObject.getBoolean("start_on_boot"));
                validPreferences[0]++;
            }

            if (jsonObject.has("bypass_lan")) {
                editor.putBoolean("bypass_lan_preference", jsonObject.getBoolean("bypass_lan"));
                validPreferences[0]++;
            }

            if (jsonObject.has("support_ipv6")) {
                // JSON names differ from preference keys; support_ipv6, for example, maps to
                // ipv6_preferences, and exportJson uses the same pairs in reverse.
                editor.putBoolean("ipv6_preferences", jsonObject.getBoolean("support_ipv6"));
                validPreferences[0]++;
            }

            if (jsonObject.has("prefer_ipv6")) {
                editor.putBoolean("prefer_ipv6_preferences", jsonObject.getBoolean("prefer_ipv6"));
                validPreferences[0]++;
            }

            if (jsonObject.has("start_at_launch")) {
                editor.putBoolean("start_at_launch_preference", jsonObject.getBoolean("start_at_launch"));
                validPreferences[0]++;
            }

            if (jsonObject.has("speed_meter")) {
                editor.putBoolean("notification_speed_meter_preference", jsonObject.getBoolean("speed_meter"));
                validPreferences[0]++;
            }

            if (jsonObject.has("websocket")) {
                editor.putBoolean("using_web_socket_preference", jsonObject.getBoolean("websocket"));
                validPreferences[0]++;
            }

            if (jsonObject.has("doh")) {
                editor.putBoolean("doh_enabled_preferences", jsonObject.getBoolean("doh"));
                validPreferences[0]++;
            }

            if (jsonObject.has("keep_alive_service")) {
                editor.putBoolean("keep_alive_service_enabled_preference", jsonObject.getBoolean("keep_alive_service"));
                validPreferences[0]++;
            }

            if (jsonObject.has("can_bypass")) {
                editor.putBoolean("can_bypass_vpn_network_preference", jsonObject.getBoolean("can_bypass"));
                validPreferences[0]++;
            }

            if (jsonObject.has("dns_only")) {
                editor.putBoolean("only_dns_preferences", jsonObject.getBoolean("dns_only"));
                validPreferences[0]++;
            }


            // Per-app settings are applied only when the caller allows sensitive information.
            if (allowSensitiveInformation) {
                // per_app_mode is stored as a string but must parse to 0 or 1; any other number is
                // skipped and not counted.
                if (jsonObject.has("per_app_mode") && (Integer.parseInt(jsonObject.getString("per_app_mode")) >= 0 && Integer.parseInt(jsonObject.getString("per_app_mode")) <= 1)) {
                    editor.putString("per_app_mode_preference", jsonObject.getString("per_app_mode"));
                    validPreferences[0]++;
                }
                if (jsonObject.has("per_app_enabled")) {
                    editor.putBoolean("per_app_enabled_preference", jsonObject.getBoolean("per_app_enabled"));
                    validPreferences[0]++;
                }

                if (jsonObject.has("allowed_packages")) {
                    HashSet<String> allowedApps = IoUtils.toHashSet(jsonObject.getJSONArray("allowed_packages"));
                    // The app's own package name is always added to the allowed list. exportJson
                    // strips it and resetPreferences seeds it, so the app stays in the list
                    // whatever the file contains.
                    allowedApps.add("org.brividex.android");
                    editor.putStringSet("allowed_packages_list_preference", allowedApps);
                    validPreferences[0]++;
                }

                if (jsonObject.has("disallowed_packages")) {
                    Set<String> disallowedApps = IoUtils.toHashSet(jsonObject.getJSONArray("disallowed_packages"));
                    // The packages listed in the bundled p2p_applications.txt asset, one per line,
                    // are merged back into the disallowed list. exportJson removes them, so the
                    // file carries only the user's own additions.
                    disallowedApps.addAll(new HashSet<>(Arrays.asList(IoUtils.readAssetAsString("p2p_applications.txt").split("\n"))));
                    editor.putStringSet("disallowed_packages_list_preference", disallowedApps);
                    validPreferences[0]++;
                }
            }

            // Routing rules and their two switches are applied only when the caller allows custom
            // rule information.
            if (allowCustomRuleInformation) {
                if (jsonObject.has("disabled_custom_routing")) {
                    editor.putBoolean("disabled_custom_routing_preference", jsonObject.getBoolean("disabled_custom_routing"));
                    validPreferences[0]++;
                }
                if (jsonObject.has("resolve_domains")) {
                    editor.putBoolean("resolve_domains_preference", jsonObject.getBoolean("resolve_domains"));
                    validPreferences[0]++;
                }
                // Each rule is joined with ";\n" into one text and passed to RoutingRulesParser.
                // The set is stored and counted only when the parser calls onRules; warnings and
                // errors are just logged. To become part of the final commit, onRules must run
                // before the editor.commit() call below.
                if (jsonObject.has("direct_rules")) {
                    HashSet<String> directRules = IoUtils.toHashSet(jsonObject.getJSONArray("direct_rules"));
                    StringBuilder rules = new StringBuilder();
                    for (var rule : directRules) {
                        rules.append(rule).append(";\n");
                    }
                    // The direct_out tag matches the bypass key used by saveCustomRules, so the
                    // result lands under custom_bypass_rules_preference.
                    RoutingRulesParser.parseRoutingRules(rules.toString(), "direct_out", new RoutingRulesParser.RoutingCallback() {
                        @Override
                        public void onWarning(String warning) {
                            log.warn(warning);
                        }

                        @Override
                        public void onRules(HashSet rules) {
                            editor.putStringSet("custom_bypass_rules_preference", rules);
                            ++validPreferences[0];
                        }

                        @Override
                        public void onError(String error) {
                            log.error(error);
                        }
                    });
                }
                // Same flow as direct_rules, but parsed with the proxy_out tag and stored under
                // the proxy rules key.
                if (jsonObject.has("proxy_rules")) {
                    HashSet<String> proxyRules = IoUtils.toHashSet(jsonObject.getJSONArray("proxy_rules"));
                    StringBuilder rules = new StringBuilder();
                    for (var rule : proxyRules) {
                        rules.append(rule).append(";\n");
                    }
                    RoutingRulesParser.parseRoutingRules(rules.toString(), "proxy_out", new RoutingRulesParser.RoutingCallback() {
                        @Override
                        public void onWarning(String warning) {
                            log.warn(warning);
                        }

                        @Override
                        public void onRules(HashSet rules) {
                            editor.putStringSet("custom_proxy_rules_preference", rules);
                            ++validPreferences[0];
                        }

                        @Override
                        public void onError(String error) {
                            log.error(error);
                        }
                    });
                }
                // Same flow again for drop_out, stored under the block rules key.
                if (jsonObject.has("drop_rules")) {
                    HashSet<String> dropRules = IoUtils.toHashSet(jsonObject.getJSONArray("drop_rules"));
                    StringBuilder rules = new StringBuilder();
                    for (var rule : dropRules) {
                        rules.append(rule).append(";\n");
                    }
                    RoutingRulesParser.parseRoutingRules(rules.toString(), "drop_out", new RoutingRulesParser.RoutingCallback() {
                        @Override
                        public void onWarning(String warning) {
                            log.warn(warning);
                        }

                        @Override
                        public void onRules(HashSet rules) {
                            editor.putStringSet("custom_block_rules_preference", rules);
                            ++validPreferences[0];
                        }

                        @Override
                        public void onError(String error) {
                            log.error(error);
                        }
                    });
                }
            }


            // Each of the string settings below is accepted only when its value appears in the
            // matching resource array; unknown values are skipped without counting.
            if (jsonObject.has("remote_doh_server") && AppUtils.isValueInArray(R.array.preferences_doh_server_values, jsonObject.getString("remote_doh_server"))) {
                editor.putString("doh_servers_preference", jsonObject.getString("remote_doh_server"));
                validPreferences[0]++;
            }

            if (jsonObject.has("language") && AppUtils.isValueInArray(R.array.preferences_languages_values, jsonObject.getString("language"))) {
                editor.putString("current_language_preference", jsonObject.getString("language"));
                validPreferences[0]++;
            }

            if (jsonObject.has("run_mode") && AppUtils.isValueInArray(R.array.preferences_run_mode_values, jsonObject.getString("run_mode"))) {
                editor.putString("run_mode_preference", jsonObject.getString("run_mode"));
                validPreferences[0]++;
            }

            if (jsonObject.has("remote_dns_servers") && AppUtils.isValueInArray(R.array.preferences_dns_server_values, jsonObject.getString("remote_dns_servers"))) {
                editor.putString("remote_dns_servers_preference", jsonObject.getString("remote_dns_servers"));
                validPreferences[0]++;
            }

            // Every protocol must appear in the allowed array, so one unknown value rejects the
            // whole set. An empty array passes, since valid starts as true, and stores an empty
            // set.
            if (jsonObject.has("preferred_protocols")) {
                HashSet<String> protocolSet = IoUtils.toHashSet(jsonObject.getJSONArray("preferred_protocols"));
                boolean valid = true;
                for (var protocol : protocolSet) {
                    // & on booleans evaluates every check even after one fails, and the result is
                    // the logical AND of all of them.
                    valid = valid & AppUtils.isValueInArray(R.array.preferences_prefer_protocols_values, protocol);
                }
                if (valid) {
                    editor.putStringSet("prefer_protocols_preference", protocolSet);
                    validPreferences[0]++;
                }
            }

            // Addresses and ports are checked by InputValidator and stored as strings, the form
            // the port getters parse back with Integer.parseInt.
            if (jsonObject.has("listen_address") && InputValidator.isValidAddress(jsonObject.getString("listen_address"))) {
                editor.putString("proxy_listen_ip_preference", jsonObject.getString("listen_address"));
                validPreferences[0]++;
            }

            if (jsonObject.has("doh_listen_address") && InputValidator.isValidAddress(jsonObject.getString("doh_listen_address"))) {
                editor.putString("doh_listen_ip_preference", jsonObject.getString("doh_listen_address"));
                validPreferences[0]++;
            }

            if (jsonObject.has("doh_port") && InputValidator.isValidPort(jsonObject.getString("doh_port"))) {
                editor.putString("doh_port_preference", jsonObject.getString("doh_port"));
                validPreferences[0]++;
            }

            if (jsonObject.has("socks_port") && InputValidator.isValidPort(jsonObject.getString("socks_port"))) {
                editor.putString("socks5_proxy_port_preference", jsonObject.getString("socks_port"));
                validPreferences[0]++;
            }

            if (jsonObject.has("http_port") && InputValidator.isValidPort(jsonObject.getString("http_port"))) {
                editor.putString("http_proxy_port_preference", jsonObject.getString("http_port"));
                validPreferences[0]++;
            }

            // All accepted values are written in this one synchronous commit; nothing before this
            // line has been persisted.
            editor.commit();
            // For example, an export that holds only app_version and doh set to true returns 1.
            return validPreferences[0];
        } catch (JSONException e) {
            log.error("failed to export preferences as json", e);
            return -1;
        }
    }

    /**
     * Builds a JSON object with the keys importJson reads, and leaves out the per-app, custom rule
     * and upstream proxy groups unless their flags are set. It returns the JSON text, or null if
     * building the object fails.
     */
    public static String exportJson(boolean allowSensitiveInformation, boolean allowCustomRuleInformation, boolean allowUpstreamProxyInformation) {
        JSONObject jsonObject = new JSONObject();
        try {
            // This build's version code (above every importer gate), so every gated key is read back
            // on import. Keys written through put with a null value are left out of the object, so
            // unset string preferences are omitted and the importer's has() checks skip them.
            jsonObject.put("app_version", 4416);
            // Booleans are read with a default of false, so an unset flag is exported as false and
            // importJson then writes it as an explicit false.
            jsonObject.put("always_on_vpn", prefs.getBoolean("always_on_vpn_preference", false));
            jsonObject.put("start_on_boot", prefs.getBoolean("start_on_boot_preference", false));
            jsonObject.put("bypass_lan", prefs.getBoolean("bypass_lan_preference", false));
            jsonObject.put("support_ipv6", prefs.getBoolean("ipv6_preferences", false));
            jsonObject.put("prefer_ipv6", prefs.getBoolean("prefer_ipv6_preferences", false));
            jsonObject.put("start_at_launch", prefs.getBoolean("start_at_launch_preference", false));
            jsonObject.put("speed_meter", prefs.getBoolean("notification_speed_meter_preference", false));
            jsonObject.put("websocket", prefs.getBoolean("using_web_socket_preference", false));
            jsonObject.put("doh", prefs.getBoolean("doh_enabled_preferences", false));
            jsonObject.put("keep_alive_service", prefs.getBoolean("keep_alive_service_enabled_preference", false));
            jsonObject.put("can_bypass", prefs.getBoolean("can_bypass_vpn_network_preference", false));
            jsonObject.put("dns_only", prefs.getBoolean("only_dns_preferences", false));
            jsonObject.put("remote_dns_servers", prefs.getString("remote_dns_servers_preference", null));
            jsonObject.put("use_multiplexing", prefs.getBoolean("use_multiplexing_preference", false));
            jsonObject.put("only_multiplexing", prefs.getBoolean("only_multiplexing_preference", false));
            jsonObject.put("cdn", prefs.getBoolean("using_cdn_preference", false));
            jsonObject.put("bypass_in_core", prefs.getBoolean("bypass_in_core_preference", false));
            jsonObject.put("theme", prefs.getString("theme_preference", null));
            jsonObject.put("proxy_inbound_auth", prefs.getBoolean("inbound_proxy_auth_enabled_preference", false));
            jsonObject.put("proxy_inbound_username", prefs.getString("inbound_proxy_username_preference", null));
            jsonObject.put("proxy_inbound_password", prefs.getString("inbound_proxy_password_preference", null));
            jsonObject.put("auto_protocol_mode", prefs.getString("auto_protocol_mode_preference", null));
            jsonObject.put("upstream_doh", prefs.getBoolean("upstream_doh_proxy_preference", false));

            if (allowSensitiveInformation) {
                jsonObject.put("per_app_enabled", prefs.getBoolean("per_app_enabled_preference", false));
                jsonObject.put("per_app_mode", prefs.getString("per_app_mode_preference", null));

                // getStringSet with a null default returns null for a missing key, so both package
                // lists must already exist, as resetPreferences ensures. The copy also lets the
                // app's own package name be removed without changing the stored set.
                var allowedApplications = new HashSet<>(prefs.getStringSet("allowed_packages_list_preference", null));
                allowedApplications.remove("org.brividex.android");
                jsonObject.put("allowed_packages", IoUtils.toJsonArray(allowedApplications));
                var disallowedApplications = new HashSet<>(prefs.getStringSet("disallowed_packages_list_preference", null));
                // Strips the bundled p2p list so that the export carries only the user's
                // additions; importJson adds the list back.
                disallowedApplications.removeAll(new HashSet<>(Arrays.asList(IoUtils.readAssetAsString("p2p_applications.txt").split("\n"))));
                jsonObject.put("disallowed_packages", IoUtils.toJsonArray(disallowedApplications));
            }


            if (allowCustomRuleInformation) {
                jsonObject.put("disabled_custom_routing", prefs.getBoolean("disabled_custom_routing_preference", false));
                jsonObject.put("resolve_domains", prefs.getBoolean("resolve_domains_preference", false));
                // Rule sets are exported only when stored, so importing the file leaves any
                // missing set unchanged instead of clearing it.
                if (prefs.contains("custom_bypass_rules_preference")) {
                    jsonObject.put("direct_rules", IoUtils.toJsonArray(prefs.getStringSet("custom_bypass_rules_preference", null)));
                }
                if (prefs.contains("custom_block_rules_preference")) {
                    jsonObject.put("drop_rules", IoUtils.toJsonArray(prefs.getStringSet("custom_block_rules_preference", null)));
                }
                if (prefs.contains("custom_proxy_rules_preference")) {
                    jsonObject.put("proxy_rules", IoUtils.toJsonArray(prefs.getStringSet("custom_proxy_rules_preference", null)));
                }
            }


            if (allowUpstreamProxyInformation) {
                jsonObject.put("use_upstream_proxy", prefs.getBoolean("user_upstream_proxy_preference", false));
                jsonObject.put("auto_upstream_proxy", prefs.getBoolean("auto_upstream_proxy_preference", false));
                jsonObject.put("auto_upstream_mode", prefs.getString("auto_upstream_proxy_mode_preference", null));

                jsonObject.put("upstream_proxy_type", prefs.getString("selected_upstream_proxy_type_preference", null));
                jsonObject.put("upstream_proxy_address", prefs.getString("selected_upstream_proxy_address_preference", null));
                // The port defaults to 0 and is always written, so importing an export made with
                // no selected proxy stores port 0.
                jsonObject.put("upstream_proxy_port", prefs.getInt("selected_upstream_proxy_port_preference", 0));
                jsonObject.put("upstream_proxy_username", prefs.getString("selected_upstream_proxy_username_preference", null));
                jsonObject.put("upstream_proxy_password", prefs.getString("selected_upstream_proxy_password_preference", null));

                // Exported entries keep their stored URI form, Base64-encoded passwords included,
                // which importJson stores back unchanged.
                if (prefs.contains("upstream_proxy_list_preference")) {
                    jsonObject.put("upstream_proxies", IoUtils.toJsonArray(prefs.getStringSet("upstream_proxy_list_preference", null)));
                }

                jsonObject.put("proxy_export_type", prefs.getString("proxy_export_type_preference", null));
            }

            jsonObject.put("preferred_protocols", IoUtils.toJsonArray(prefs.getStringSet("prefer_protocols_preference", null)));
            jsonObject.put("run_mode", prefs.getString("run_mode_preference", null));
            // Ports stay the stored strings, including "0" for the random-port setting, so the
            // importer validates the same text the getters later parse.
            jsonObject.put("http_port", prefs.getString("http_proxy_port_preference", null));
            jsonObject.put("socks_port", prefs.getString("socks5_proxy_port_preference", null));
            jsonObject.put("listen_address", prefs.getString("proxy_listen_ip_preference", null));

            jsonObject.put("language", prefs.getString("current_language_preference", null));
            jsonObject.put("doh_listen_address", prefs.getString("doh_listen_ip_preference", null));
            jsonObject.put("doh_port", prefs.getString("doh_port_preference", null));
            jsonObject.put("remote_doh_server", prefs.getString("doh_servers_preference", null));
        } catch (JSONException e) {
            log.error("failed to export preferences as json", e);
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Restores default values on one Editor and commits them once. The base settings are always
     * reset, and each flag adds its group: per-app package lists, custom routing, and upstream
     * proxy. The port values of "0" make the port getters choose random ports, and the remote DNS
     * value is the sentinel getRemoteDnsServers resolves from the server configuration.
     */
    public static void resetPreferences(boolean allowSensitiveInformation, boolean allowCustomRuleInformation, boolean allowUpstreamProxyInformation) {
        var editor = edit();
        // Removals and puts chained on one Editor take effect together at commit; the inbound
        // proxy credentials are removed rather than set to empty strings.
        editor.putBoolean("always_on_vpn_preference", true)
                .putBoolean("start_on_boot_preference", false)
                .putString("remote_dns_servers_preference", "brividex")
                .putBoolean("bypass_lan_preference", false)
                .putBoolean("ipv6_preferences", true)
                .putBoolean("prefer_ipv6_preferences", false)
                .putBoolean("start_at_launch_preference", false)
                .putString("app_log_level_preference", "info")
                .putString("doh_log_level_preference", "info")
                .putString("leaf_log_level_preference", "info")
                .putStringSet("prefer_protocols_preference", new HashSet<>(Arrays.asList("vmess", "trojan", "shadowsocks")))
                .putString("run_mode_preference", "vpn")
                .putString("http_proxy_port_preference", "0")
                .putString("socks5_proxy_port_preference", "0")
                .putString("proxy_listen_ip_preference", "127.0.0.1")
                .putBoolean("notification_speed_meter_preference", true)
                .putString("current_language_preference", AppUtils.getDeviceLang())
                .putBoolean("using_web_socket_preference", true)
                .putBoolean("doh_enabled_preferences", false)
                .putString("doh_listen_ip_preference", "127.0.0.1")
                .putString("doh_port_preference", "0")
                .putString("doh_servers_preference", "brividex")
                .putBoolean("keep_alive_service_enabled_preference", false)
                .putBoolean("can_bypass_vpn_network_preference", false)
                .putBoolean("only_dns_preferences", false)
                .putBoolean("using_cdn_preference", true)
                .putBoolean("only_multiplexing_preference", false)
                .putBoolean("bypass_in_core_preference", false)
                .putString("theme_preference", "auto")
                .putBoolean("inbound_proxy_auth_enabled_preference", false)
                .remove("inbound_proxy_username_preference")
                .putString("auto_protocol_mode_preference", "failover")
                .remove("inbound_proxy_password_preference")
                .putBoolean("upstream_doh_proxy_preference", false)
                .putBoolean("use_multiplexing_preference", true);

        if (allowSensitiveInformation) {
            // The allowed list starts with only the app's own package name and the disallowed list
            // with the bundled p2p packages, the same baselines that importJson adds and
            // exportJson strips.
            editor.putBoolean("per_app_enabled_preference", false)
                    .putStringSet("allowed_packages_list_preference", new HashSet<>(Collections.singleton("org.brividex.android")))
                    .putStringSet("disallowed_packages_list_preference", new HashSet<>(Arrays.asList(IoUtils.readAssetAsString("p2p_applications.txt").split("\n"))))
                    .putString("per_app_mode_preference", "0");
        }

        if (allowCustomRuleInformation) {
            // Removing the rule keys, rather than storing empty sets, makes getCustomRules return
            // a new empty set and makes exportJson omit the rule arrays.
            editor.putBoolean("disabled_custom_routing_preference", false)
                    .putBoolean("resolve_domains_preference", false)
                    .remove("custom_bypass_rules_preference")
                    .remove("custom_proxy_rules_preference")
                    .remove("custom_block_rules_preference");
        }

        if (allowUpstreamProxyInformation) {
            // Removing the selected proxy type makes loadUpstreamProxy return null until a new
            // proxy is saved.
            editor.putBoolean("user_upstream_proxy_preference", false)
                    .putBoolean("auto_upstream_proxy_preference", true)
                    .putString("auto_upstream_proxy_mode_preference", "tryall")
                    .remove("selected_upstream_proxy_type_preference")
                    .remove("selected_upstream_proxy_address_preference")
                    .remove("selected_upstream_proxy_port_preference")
                    .remove("selected_upstream_proxy_username_preference")
                    .remove("selected_upstream_proxy_password_preference")
                    .remove("upstream_proxy_list_preference")
                    .putString("proxy_export_type_preference", "json");
        }

        // One synchronous commit covers the base settings and every group whose flag was set.
        editor.commit();
    }

    /**
     * Decodes the stored config blob and maps the decrypted JSON to a ServerModel. The
     * preference must hold a blob in the layout described below.
     */
    public static ServerModel loadConfig() {
        try {
            String encoded = prefs.getString("current_config_preference", null);
            // With no stored blob there is nothing to decode, and null is returned instead of a
            // ServerModel.
            if (encoded == null) {
                return null;
            }
            // Layout: key length, IV length, then key, IV and sized ciphertext, each preceded by a long
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            // The two lengths come first so the key and IV buffers can be sized before their bytes
            // are read; DataInputStream reads each int as four big-endian bytes.
            int keyLength = stream.readInt();
            int ivLength = stream.readInt();
            // Each long before a field is read and discarded; it matters only for keeping the
            // stream position aligned with the layout.
            stream.readLong();
            byte[] key = new byte[keyLength];
            stream.read(key);
            stream.readLong();
            byte[] iv = new byte[ivLength];
            stream.read(iv);
            stream.readLong();
            // The ciphertext length is read as an int right before its bytes, unlike the key and
            // IV, whose lengths are in the header.
            byte[] encrypted = new byte[stream.readInt()];
            stream.read(encrypted);
            // The spec takes the first keyLength bytes of key. AES accepts only 16, 24 or 32 byte
            // keys, so any other length makes init throw.
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, keyLength, "AES");
            String json = null;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // CBC requires a 16-byte IV. Any failure during init or decryption, such as a
                // wrong key or bad padding, is printed and leaves json null.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keySpec.getEncoded(), "AES"), new IvParameterSpec(iv));
                json = new String(cipher.doFinal(encrypted));
            } catch (Exception e) {
                e.printStackTrace();
            }
            stream.close();
            // Maps the decrypted JSON text onto ServerModel with the application-wide mapper held
            // by MainApplication.
            return MainApplication.jsonMapper.fromJson(json, ServerModel.class);
        } catch (IOException e) {
            // An IOException, such as the EOFException readInt raises when the blob is shorter
            // than its header, escapes unchecked through sneakyThrow, so loadConfig needs no
            // throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Lets androidx preference screens read and write through the shared prefs instead of their
     * default storage. Each put commits synchronously with a new editor, so a change made on a
     * screen is persisted before the call returns. Float and long accessors are not overridden
     * here, so they keep the base class behaviour.
     */
    public static final class PrefDataStore extends PreferenceDataStore {
        @Override
        public final void putString(String key, String value) {
            // Under the Editor contract, a null value removes the key instead of storing null.
            edit().putString(key, value).commit();
        }

        @Override
        public final String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        @Override
        public final void putStringSet(String key, Set<String> values) {
            // The given set is stored as passed; a later read through getStringSet must not be
            // used to modify it.
            edit().putStringSet(key, values).commit();
        }

        @Override
        public final Set<String> getStringSet(String key, Set<String> defValues) {
            // Returns the preferences' own set when the key exists, which the caller must not
            // modify.
            return prefs.getStringSet(key, defValues);
        }

        @Override
        public final void putBoolean(String key, boolean value) {
            edit().putBoolean(key, value).commit();
        }

        @Override
        public final boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        @Override
        public final void putInt(String key, int value) {
            // Stored as an int, while the port preferences in this class are strings, so the port
            // getters read them through getString rather than getInt.
            edit().putInt(key, value).commit();
        }

        @Override
        public final int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }
    }
}
