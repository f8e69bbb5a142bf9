/*
 * Assembles the proxy core's Config from the app preferences and a list of server models.
 * buildConfig fills in, in order, the log level, the DNS servers, the local inbounds, any upstream
 * proxy outbounds, one outbound chain per accepted server grouped under a "proxy_out" selector,
 * and the routing rules. It calls fillSession for each server's WebSocket headers, getCaCertFile
 * when a CA file is in use, and addRoutingRules for custom rules. buildUpstreamConfig builds a
 * smaller config holding one upstream proxy, with no inbounds or router. setupNativeEnv exports
 * process environment variables, and the file helpers clean up under the app files directory. The
 * shared state is the static AppPreferences.prefs and the static fields of MainApplication.
 */
package app.config;

import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import app.model.ConfigModel;
import app.model.SessionModel;
import app.support2.DnsResolver;
import config.settings.WsSettings;
import inbound.HttpInbound;
import inbound.SocksInbound;
import inbound.TunInbound;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import leaf.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brividex.android.MainApplication;
import org.brividex.android.exception.CreationSessionException;
import org.brividex.android.exception.NoProtocolException;
import org.brividex.android.exception.NoProxyAddedForAutoSelection;
import org.brividex.android.exception.NoProxySelectedException;
import org.brividex.android.others.MainNative;
import org.json.JSONException;
import org.json.JSONObject;
import proxy.outbound.AmuxOutbound;
import proxy.outbound.ChainOutbound;
import proxy.outbound.DirectOutbound;
import proxy.outbound.DropOutbound;
import proxy.outbound.FailoverOutbound;
import proxy.outbound.H2Outbound;
import proxy.outbound.HttpOutbound;
import proxy.outbound.Outbound;
import proxy.outbound.QuicOutbound;
import proxy.outbound.RROutbound;
import proxy.outbound.ShadowsocksOutbound;
import proxy.outbound.SocksOutbound;
import proxy.outbound.TlsOutbound;
import proxy.outbound.TrojanOutbound;
import proxy.outbound.TryallOutbound;
import proxy.outbound.VmessOutbound;
import proxy.outbound.WsOutbound;
import routing.DomainRule;
import routing.GeoipRule;
import routing.IpRule;
import routing.KeywordRule;
import routing.NetworkRule;
import routing.SiteRule;
import routing.SuffixRule;
import app.model.ProxyConfig;

/**
 * Every member is static, so the class keeps no state of its own. It reads the preferences,
 * application context and server config each time a method is called, so a change to those between
 * two calls to buildConfig can give different configs.
 */
public final class CoreConfigBuilder {
    public static final Logger LOG = LoggerFactory.getLogger(CoreConfigBuilder.class);

    /**
     * clearLogFiles truncates every name in this list, so adding a name here also gets that file
     * emptied. The list is public and mutable, so the set of names can grow at runtime.
     */
    public static final ArrayList<String> LOG_FILES = new ArrayList<>(Arrays.asList("native-lib.log", "app.log", "app.vpn.log", "doh.log", "leaf.log"));

    /**
     * Scans only the top level of the files directory, not subdirectories, and deletes each entry
     * whose name exactly equals one of the three legacy names. The boolean from delete is logged
     * but does not change the flow, so a failed deletion is only visible in the log.
     */
    public static void deleteLegacyFiles() {
        ArrayList legacyFiles = new ArrayList(Arrays.asList("leaf.json", "protect_path.socket", "leaf.encrypted_json"));
        // listFiles returns null when the directory cannot be listed, and the null check turns
        // that case into a no-op instead of a NullPointerException.
        File[] files = MainApplication.appContext.getFilesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (legacyFiles.contains(f.getName())) {
                    boolean deleted = f.delete();
                    LOG.info("file {} is removed? {}", f.getName(), deleted);
                }
            }
        }
    }

    /**
     * Overwrites each file named in LOG_FILES with an empty string through
     * IoUtils.writeStringToFile. What happens for a file that does not exist yet is up to that
     * helper. The files are resolved against the files directory, as in deleteLegacyFiles.
     */
    public static void clearLogFiles() {
        for (String logFile : LOG_FILES) {
            IoUtils.writeStringToFile(new File(MainApplication.appContext.getFilesDir(), logFile), "");
        }

    }

    /**
     * Builds the full core config. An inbound is omitted when its port or descriptor is zero or
     * less. Servers must hold ConfigModel items, and the list is sorted in place, so the caller's
     * order changes. serverAddress is the dial address when CDN mode is off, and it replaces the
     * host when an upstream proxy is on. The method throws when upstream mode has no proxy, when
     * the session call fails, or when no server reached an enabled protocol branch.
     */
    public static Config buildConfig(String serverAddress, List servers, int tunFd, int socksPort, int httpPort, int dohPort) throws CreationSessionException, NoProtocolException, NoProxyAddedForAutoSelection, NoProxySelectedException {
        Config config = new Config();
        Config.LogConfig logConfig = new Config.LogConfig();
        // The level comes straight from the preference, so a missing preference passes null to
        // setLevel.
        logConfig.setLevel(AppPreferences.prefs.getString("leaf_log_level_preference", null));
        config.setLog(logConfig);
        Config.DnsConfig dnsConfig = new Config.DnsConfig();
        // A positive dohPort points DNS at the local DNS-over-HTTPS listener instead of the remote
        // servers. For example, a listen IP preference L and port 5353 give the single server
        // entry "L:5353".
        if (dohPort > 0) {
            dnsConfig.getServers().add(AppPreferences.prefs.getString("doh_listen_ip_preference", null) + ":" + dohPort);
        } else {
            dnsConfig.getServers().addAll(AppPreferences.getRemoteDnsServers());
        }

        config.setDns(dnsConfig);
        SocksInbound socks;
        // The SOCKS and HTTP inbounds share the listen IP preference and the same three auth
        // preferences. Enabling auth therefore applies the same username and password to both
        // listeners.
        if (socksPort > 0) {
            socks = new SocksInbound();
            socks.setListen(AppPreferences.prefs.getString("proxy_listen_ip_preference", null));
            socks.setPort(socksPort);
            if (AppPreferences.prefs.getBoolean("inbound_proxy_auth_enabled_preference", false)) {
                socks.getAuth().setUsername(AppPreferences.prefs.getString("inbound_proxy_username_preference", null));
                socks.getAuth().setPassword(AppPreferences.prefs.getString("inbound_proxy_password_preference", null));
            }

            // The inbound tags are fixed strings, so at most one inbound of each kind ever exists
            // in a config.
            socks.setTag("socks_in");
            config.getInbounds().add(socks);
        }

        HttpInbound http;
        if (httpPort > 0) {
            http = new HttpInbound();
            http.setListen(AppPreferences.prefs.getString("proxy_listen_ip_preference", null));
            http.setPort(httpPort);
            if (AppPreferences.prefs.getBoolean("inbound_proxy_auth_enabled_preference", false)) {
                http.getAuth().setUsername(AppPreferences.prefs.getString("inbound_proxy_username_preference", null));
                http.getAuth().setPassword(AppPreferences.prefs.getString("inbound_proxy_password_preference", null));
            }

            http.setTag("http_in");
            config.getInbounds().add(http);
        }

        TunInbound tun;
        // A TUN descriptor of zero or less is treated as "no TUN", so descriptor 0 can never be
        // passed through to the core.
        if (tunFd > 0) {
            tun = new TunInbound();
            tun.getSettings().setFd(tunFd);
            tun.setTag("tun_in");
            config.getInbounds().add(tun);
        }

        // The direct and drop outbounds are created here but appended only after all proxy
        // outbounds. In the final list the proxy_out group and the server chains therefore come
        // first, then direct_out and drop_out, then the upstream proxy outbounds.
        Outbound directOut = new DirectOutbound();
        directOut.setTag("direct_out");
        Outbound dropOut = new DropOutbound();
        dropOut.setTag("drop_out");
        // Collects the upstream proxy outbounds built below. They are appended after direct_out
        // and drop_out, while the server chains refer to them by tag.
        ArrayList extraOutbounds = new ArrayList();
        // In DoH-only DNS mode this whole block is skipped. No upstream outbounds, no proxy_out
        // group and no server outbounds are built, the servers list is not sorted, and
        // NoProtocolException cannot be thrown.
        if (!AppPreferences.isDohOnlyDns()) {
            if (AppPreferences.isUserUpstreamProxy()) {
                SocksOutbound socksOutbound;
                HttpOutbound httpOutbound;
                ChainOutbound chainOutbound;
                TlsOutbound tlsOutbound;
                // Auto mode builds an outbound for every stored upstream proxy and puts them under
                // one group tagged "upstream_proxy_out". An empty list is rejected before any
                // outbound is built.
                if (AppPreferences.isAutoUpstreamProxy()) {
                    if (AppPreferences.getUpstreamProxyList().isEmpty()) {
                        throw new NoProxyAddedForAutoSelection();
                    }

                    ArrayList selectedOutbounds = new ArrayList();
                    // This list is reordered in place by the clear and addAll steps below.
                    ArrayList<ProxyConfig> upstreamProxies = AppPreferences.getUpstreamProxyList();
                    // each stored entry has the form "<proxy hash>:<ping>"
                    Set<String> pings = AppPreferences.getPreferences().getStringSet("proxy_pings", new HashSet());
                    // Ping entries are matched to proxies by hashCode. For each proxy every entry
                    // is scanned, so a later matching entry overwrites an earlier one. For
                    // example, an entry "12345:80" sets lastLatency to 80 on any proxy whose
                    // hashCode is 12345. A proxy with no matching entry keeps the lastLatency it
                    // already had. An entry without a colon, or with a non-numeric part, throws
                    // from the split indexing or the parse calls.
                    for (ProxyConfig proxyConfig : upstreamProxies) {
                        for (String ping : pings) {
                            String[] pingItem = ping.split(":", 2);
                            int proxyHash = Integer.parseInt(pingItem[0]);
                            long pingTime = Long.parseLong(pingItem[1]);
                            if (proxyConfig.hashCode() == proxyHash) {
                                proxyConfig.lastLatency = pingTime;
                            }
                        }
                    }

                    // measured proxies first (sorted), then untested, then failed ones
                    ArrayList sorted = new ArrayList();
                    ArrayList pending = new ArrayList();
                    ArrayList full = new ArrayList();
                    for (ProxyConfig proxyConfig : upstreamProxies) {
                        // Negative latency means a failed check, zero means untested, and a
                        // positive value is a measurement. For example, latencies 120, 0, -1 and
                        // 40 put 120 and 40 into sorted, 0 into pending and -1 into full. The
                        // result is the two measured proxies in comparator order, then the
                        // untested one, then the failed one.
                        if (proxyConfig.lastLatency < 0L) {
                            full.add(proxyConfig);
                        } else if (proxyConfig.lastLatency == 0L) {
                            pending.add(proxyConfig);
                        } else {
                            sorted.add(proxyConfig);
                        }
                    }

                    // LatencyComparator decides the order of the measured proxies only. The
                    // untested and failed groups keep their relative list order, since they are
                    // never sorted.
                    Collections.sort(sorted, new LatencyComparator());
                    upstreamProxies.clear();
                    upstreamProxies.addAll(sorted);
                    upstreamProxies.addAll(pending);
                    upstreamProxies.addAll(full);
                    // Because the index is pre-incremented, the first proxy gets suffix 1, giving
                    // tags such as "socks_1" or "http_proxy_chain_1". The index also advances for
                    // proxies of unknown type, so the tag numbers can skip values.
                    int index = 0;
                    for (ProxyConfig proxy : upstreamProxies) {
                        ++index;
                        LOG.info("added proxy with ping: {}", proxy.lastLatency);
                        byte protocolType = -1;
                        // a protocol that matches nothing leaves protocolType at -1, so that proxy
                        // adds no outbound and no tag
                        switch (proxy.getType()) {
                            case "socks5":
                                protocolType = 0;
                                break;
                            case "http":
                                protocolType = 1;
                                break;
                            case "https":
                                protocolType = 2;
                                break;
                        }

                        switch (protocolType) {
                            case 0:
                                // Username and password are set only when non-empty, so an empty
                                // string leaves the outbound's default credentials untouched.
                                // Every proxy outbound in this class follows the same rule.
                                socksOutbound = new SocksOutbound();
                                socksOutbound.setTag("socks_" + index);
                                socksOutbound.getSettings().setAddress(proxy.getAddress());
                                socksOutbound.getSettings().setPort(proxy.getPort());
                                if (!TextUtils.isEmpty(proxy.getUsername())) {
                                    socksOutbound.getSettings().setUsername(proxy.getUsername());
                                }

                                if (!TextUtils.isEmpty(proxy.getPassword())) {
                                    socksOutbound.getSettings().setPassword(proxy.getPassword());
                                }

                                // selectedOutbounds holds one entry tag per proxy. For https that
                                // is the chain tag, whose actors then name the TLS and HTTP
                                // outbounds.
                                selectedOutbounds.add(socksOutbound.getTag());
                                extraOutbounds.add(socksOutbound);
                                break;
                            case 1:
                                httpOutbound = new HttpOutbound();
                                httpOutbound.setTag("http_" + index);
                                httpOutbound.getSettings().setAddress(proxy.getAddress());
                                httpOutbound.getSettings().setPort(proxy.getPort());
                                if (!TextUtils.isEmpty(proxy.getUsername())) {
                                    httpOutbound.getSettings().setUsername(proxy.getUsername());
                                }

                                if (!TextUtils.isEmpty(proxy.getPassword())) {
                                    httpOutbound.getSettings().setPassword(proxy.getPassword());
                                }

                                selectedOutbounds.add(httpOutbound.getTag());
                                extraOutbounds.add(httpOutbound);
                                break;
                            case 2:
                                // An https upstream is a chain whose actors are the TLS outbound
                                // first and then the HTTP proxy outbound. All three outbounds go
                                // into extraOutbounds so the tags the chain names exist in the
                                // config.
                                chainOutbound = new ChainOutbound();
                                chainOutbound.setTag("http_proxy_chain_" + index);
                                tlsOutbound = new TlsOutbound();
                                tlsOutbound.setTag("http_proxy_tls_" + index);
                                tlsOutbound.getSettings().getAlpn().add("http/1.1");
                                tlsOutbound.getSettings().setAllowInsecure(proxy.isAllowInsecure());
                                // The CA file path is set only when the server config asks for it
                                // and the application reports itself initialized. Otherwise the
                                // certificate keeps its default, and the log line below then stays
                                // silent.
                                if (MainApplication.serverConfig.isUseCaFile() && MainApplication.isInitialized()) {
                                    tlsOutbound.getSettings().setCertificate(getCaCertFile().getAbsolutePath());
                                }

                                if (!TextUtils.isEmpty(tlsOutbound.getSettings().getCertificate())) {
                                    LOG.info("tls certificate set to: {}", tlsOutbound.getSettings().getCertificate());
                                }

                                chainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                httpOutbound = new HttpOutbound();
                                httpOutbound.setTag("http_" + index);
                                httpOutbound.getSettings().setAddress(proxy.getAddress());
                                httpOutbound.getSettings().setPort(proxy.getPort());
                                if (!TextUtils.isEmpty(proxy.getUsername())) {
                                    httpOutbound.getSettings().setUsername(proxy.getUsername());
                                }

                                if (!TextUtils.isEmpty(proxy.getPassword())) {
                                    httpOutbound.getSettings().setPassword(proxy.getPassword());
                                }

                                chainOutbound.getSettings().getActors().add(httpOutbound.getTag());
                                selectedOutbounds.add(chainOutbound.getTag());
                                extraOutbounds.add(chainOutbound);
                                extraOutbounds.add(tlsOutbound);
                                extraOutbounds.add(httpOutbound);
                                break;
                        }
                    }

                    // The mode decides which group type wraps the per-proxy tags. Every variant
                    // uses the tag "upstream_proxy_out", so the server chains can name that one
                    // tag whatever the mode is. A mode string outside the three cases adds no
                    // group.
                    String upstreamMode = AppPreferences.getAutoUpstreamProxyMode();

                    byte modeType = -1;
                    switch (upstreamMode) {
                        case "tryall":
                            modeType = 0;
                            break;
                        case "rr":
                            modeType = 1;
                            break;
                        case "failover":
                            modeType = 2;
                            break;
                    }

                    FailoverOutbound failoverOutbound;
                    RROutbound rrOutbound;
                    switch (modeType) {
                        case 0:
                            TryallOutbound tryallUpstreamOutbound = new TryallOutbound();
                            tryallUpstreamOutbound.setTag("upstream_proxy_out");
                            tryallUpstreamOutbound.getSettings().getActors().addAll(selectedOutbounds);
                            // The tryall group here uses delay base 100, while the proxy_out
                            // tryall group below uses 400.
                            tryallUpstreamOutbound.getSettings().setDelayBase(100);
                            extraOutbounds.add(tryallUpstreamOutbound);
                            break;
                        case 1:
                            rrOutbound = new RROutbound();
                            rrOutbound.setTag("upstream_proxy_out");
                            rrOutbound.getSettings().getActors().addAll(selectedOutbounds);
                            extraOutbounds.add(rrOutbound);
                            break;
                        case 2:
                            failoverOutbound = new FailoverOutbound();
                            failoverOutbound.setTag("upstream_proxy_out");
                            failoverOutbound.getSettings().getActors().addAll(selectedOutbounds);
                            // The failover group for upstream proxies uses the fixed values shown.
                            // Its fail timeout, cache and check interval differ from those of the
                            // proxy_out failover group below.
                            failoverOutbound.getSettings().enableHealthCheck();
                            failoverOutbound.getSettings().enableFailover();
                            failoverOutbound.getSettings().setFailTimeout(15);
                            failoverOutbound.getSettings().setCacheSize(128);
                            failoverOutbound.getSettings().setCacheTimeout(30);
                            failoverOutbound.getSettings().enableFallbackCache();
                            failoverOutbound.getSettings().setCheckInterval(10);
                            extraOutbounds.add(failoverOutbound);
                            break;
                    }
                } else {
                    // Manual mode uses only the one selected proxy, and its outbound itself takes
                    // the tag "upstream_proxy_out". For https, the chain carries that tag, and its
                    // TLS and HTTP actors get the fixed tags "http_proxy_tls" and "http_proxy".
                    ProxyConfig selectedProxy = AppPreferences.loadUpstreamProxy();
                    if (selectedProxy == null) {
                        throw new NoProxySelectedException();
                    }

                    byte protocolType = -1;
                    switch (selectedProxy.getType()) {
                        case "socks5":
                            protocolType = 0;
                            break;
                        case "http":
                            protocolType = 1;
                            break;
                        case "https":
                            protocolType = 2;
                            break;
                    }

                    // A type other than socks5, http or https matches no case, so no outbound with
                    // the upstream tag is added.
                    switch (protocolType) {
                        case 0:
                            socksOutbound = new SocksOutbound();
                            socksOutbound.setTag("upstream_proxy_out");
                            socksOutbound.getSettings().setAddress(selectedProxy.getAddress());
                            socksOutbound.getSettings().setPort(selectedProxy.getPort());
                            if (!TextUtils.isEmpty(selectedProxy.getUsername())) {
                                socksOutbound.getSettings().setUsername(selectedProxy.getUsername());
                            }

                            if (!TextUtils.isEmpty(selectedProxy.getPassword())) {
                                socksOutbound.getSettings().setPassword(selectedProxy.getPassword());
                            }

                            extraOutbounds.add(socksOutbound);
                            break;
                        case 1:
                            httpOutbound = new HttpOutbound();
                            httpOutbound.setTag("upstream_proxy_out");
                            httpOutbound.getSettings().setAddress(selectedProxy.getAddress());
                            httpOutbound.getSettings().setPort(selectedProxy.getPort());
                            if (!TextUtils.isEmpty(selectedProxy.getUsername())) {
                                httpOutbound.getSettings().setUsername(selectedProxy.getUsername());
                            }

                            if (!TextUtils.isEmpty(selectedProxy.getPassword())) {
                                httpOutbound.getSettings().setPassword(selectedProxy.getPassword());
                            }

                            extraOutbounds.add(httpOutbound);
                            break;
                        case 2:
                            chainOutbound = new ChainOutbound();
                            chainOutbound.setTag("upstream_proxy_out");
                            tlsOutbound = new TlsOutbound();
                            tlsOutbound.setTag("http_proxy_tls");
                            tlsOutbound.getSettings().getAlpn().add("http/1.1");
                            tlsOutbound.getSettings().setAllowInsecure(selectedProxy.isAllowInsecure());
                            if (MainApplication.serverConfig.isUseCaFile() && MainApplication.isInitialized()) {
                                tlsOutbound.getSettings().setCertificate(getCaCertFile().getAbsolutePath());
                            }

                            if (!TextUtils.isEmpty(tlsOutbound.getSettings().getCertificate())) {
                                LOG.info("tls certificate set to: {}", tlsOutbound.getSettings().getCertificate());
                            }

                            chainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                            HttpOutbound chainedHttpOutbound = new HttpOutbound();
                            chainedHttpOutbound.setTag("http_proxy");
                            chainedHttpOutbound.getSettings().setAddress(selectedProxy.getAddress());
                            chainedHttpOutbound.getSettings().setPort(selectedProxy.getPort());
                            if (!TextUtils.isEmpty(selectedProxy.getUsername())) {
                                chainedHttpOutbound.getSettings().setUsername(selectedProxy.getUsername());
                            }

                            if (!TextUtils.isEmpty(selectedProxy.getPassword())) {
                                chainedHttpOutbound.getSettings().setPassword(selectedProxy.getPassword());
                            }

                            chainOutbound.getSettings().getActors().add(chainedHttpOutbound.getTag());
                            extraOutbounds.add(chainOutbound);
                            extraOutbounds.add(tlsOutbound);
                            extraOutbounds.add(chainedHttpOutbound);
                    }
                }
            }

            // This list is separate from the upstream one declared inside the block above. It
            // gathers each accepted server's entry tag for the proxy_out group and is copied into
            // that group after the server loop.
            ArrayList selectedOutbounds = new ArrayList();
            // All three group variants are built with the tag "proxy_out", but only the one
            // matching the mode preference is added to the outbounds. Its actors stay empty until
            // after the server loop, when the same object is filled in through the reference
            // already held in the outbound list.
            FailoverOutbound failoverOutbound = new FailoverOutbound();
            failoverOutbound.setTag("proxy_out");
            failoverOutbound.getSettings().setCacheSize(256);
            failoverOutbound.getSettings().setCacheTimeout(60);
            failoverOutbound.getSettings().setCheckInterval(300);
            failoverOutbound.getSettings().enableHealthCheck();
            // a configured upstream proxy raises the fail timeout from 10 to 300
            failoverOutbound.getSettings().setFailTimeout(AppPreferences.isUserUpstreamProxy() ? 300 : 10);
            failoverOutbound.getSettings().enableFailover();
            failoverOutbound.getSettings().enableFallbackCache();
            TryallOutbound tryallOutbound = new TryallOutbound();
            tryallOutbound.setTag("proxy_out");
            tryallOutbound.getSettings().setDelayBase(400);
            RROutbound rrOutbound = new RROutbound();
            rrOutbound.setTag("proxy_out");
            // the preference must be non-null, since a switch on a null string throws; a value
            // other than tryall, rr or failover adds no proxy_out outbound at all
            String protocolMode = AppPreferences.prefs.getString("auto_protocol_mode_preference", null);
            byte modeType = -1;
            switch (protocolMode) {
                case "tryall":
                    modeType = 0;
                    break;
                case "rr":
                    modeType = 1;
                    break;
                case "failover":
                    modeType = 2;
                    break;
            }

            // Only the chosen group is added here. The other two group objects are never put in
            // the config.
            switch (modeType) {
                case 0:
                    config.getOutbounds().add(tryallOutbound);
                    break;
                case 1:
                    config.getOutbounds().add(rrOutbound);
                    break;
                case 2:
                    config.getOutbounds().add(failoverOutbound);
            }

            // The servers are sorted in place with ListOrderComparator, given the list trojan,
            // shadowsocks, vmess. Tag numbers are assigned in this sorted order, so reordering the
            // list here changes which server gets "chain_0".
            ArrayList protocolsOrder = new ArrayList();
            protocolsOrder.add("trojan");
            protocolsOrder.add("shadowsocks");
            protocolsOrder.add("vmess");
            Collections.sort(servers, new ListOrderComparator(protocolsOrder));
            Set<String> preferredProtocols = AppPreferences.getPreferProtocols();
            // CDN mode is stored as preferWebSocket. When it is on, outbounds dial the endpoint's
            // host. When it is off, they dial serverAddress.
            boolean preferWebSocket = AppPreferences.isUsingCdn();
            boolean hasProtocol = false;
            // serverCounters advances only for servers that pass the three skip checks, including
            // servers whose protocol is disabled or whose type is unknown. This keeps every
            // per-server tag suffix unique.
            int serverCounters = 0;

            ConfigModel server;

            for (Iterator serverIterator = servers.iterator(); serverIterator.hasNext(); ) {
                server = (ConfigModel) serverIterator.next();
                // A server is skipped when it is disabled, or when it is a fallback config while
                // CDN is off or an upstream proxy is on. A skipped server consumes no counter
                // value and creates no session.
                if (!server.isEnabled()) {
                    LOG.warn("this config is disabled from server");
                } else if (!preferWebSocket && server.isFallback()) {
                    LOG.warn("skip fallback config because cdn is disabled");
                } else if (AppPreferences.isUserUpstreamProxy() && server.isFallback()) {
                    LOG.warn("skip fallback config because upstream is enabled");
                } else {
                    // URI.create throws IllegalArgumentException on a malformed endpoint, which
                    // aborts the whole build. getPort returns -1 when the endpoint has no explicit
                    // port, and that -1 is passed through to the outbounds.
                    URI endpointUri = URI.create(server.getEndpoint());
                    String host = server.getHost() != null ? server.getHost() : endpointUri.getHost();
                    String sni = server.getSni() != null ? server.getSni() : host;
                    // Cached addresses are put into the DNS hosts map under the original host,
                    // before any upstream rewrite, so the core can resolve that name without a
                    // query. An absent or empty cache adds nothing.
                    List<String> cachedAddresses = DnsResolver.getCachedAddresses(host);
                    if (cachedAddresses != null && !cachedAddresses.isEmpty()) {
                        for (String address : cachedAddresses) {
                            LOG.debug("add address {} for host: {}", address, host);
                        }

                        config.getDns().getHosts().put(host, cachedAddresses);
                    }

                    // With an upstream proxy, host becomes serverAddress for the rest of this
                    // iteration. That affects the WebSocket Host header, the Origin and the trojan
                    // and vmess dial addresses, while the SNI keeps the original name.
                    if (AppPreferences.isUserUpstreamProxy()) {
                        host = serverAddress;
                    }

                    LOG.trace("server address: {}, scheme: {}, host: {}, port: {}, path: {}, dial host: {}, sni: {}", serverAddress, endpointUri.getScheme(), endpointUri.getHost(), endpointUri.getPort(), endpointUri.getPath(), host, sni);
                    // The TLS, WebSocket and HTTP/2 outbounds are built for every accepted server.
                    // They are added to the config only when the server's scheme uses them, and
                    // their tags share the server's counter suffix.
                    TlsOutbound tlsOutbound = new TlsOutbound();
                    tlsOutbound.setTag("tls_" + serverCounters);
                    tlsOutbound.getSettings().setServerName(sni);
                    tlsOutbound.getSettings().setAllowInsecure(server.isAllowInsecure());
                    if (MainApplication.serverConfig.isUseCaFile() && MainApplication.isInitialized()) {
                        tlsOutbound.getSettings().setCertificate(getCaCertFile().getAbsolutePath());
                    }

                    if (!TextUtils.isEmpty(tlsOutbound.getSettings().getCertificate())) {
                        LOG.info("tls certificate set to: {}", tlsOutbound.getSettings().getCertificate());
                    }

                    WsOutbound wsOutbound = new WsOutbound();
                    wsOutbound.setTag("ws_" + serverCounters);
                    wsOutbound.getSettings().setPath(endpointUri.getPath());
                    WsSettings.Headers wsSettingsHeader = new WsSettings.Headers();
                    wsSettingsHeader.setHost(host);
                    wsSettingsHeader.applyDefaults();
                    // The session is created here for every accepted server, before its type or
                    // preferred-protocol check. A failing session throws CreationSessionException
                    // out of buildConfig even for servers that would not use WebSocket.
                    fillSession(wsSettingsHeader);
                    wsOutbound.getSettings().setHeaders(wsSettingsHeader);
                    H2Outbound h2Outbound = new H2Outbound();
                    h2Outbound.setTag("h2_" + serverCounters);
                    h2Outbound.getSettings().setPath(endpointUri.getPath());
                    // The HTTP/2 host is the server's explicit host. Without one it uses the fixed
                    // fallback name, not the URI host.
                    if (server.getHost() != null) {
                        h2Outbound.getSettings().setHost(server.getHost());
                    } else {
                        h2Outbound.getSettings().setHost("www.example.com");
                    }

                    byte serverType = -1;
                    switch (server.getType()) {
                        case "shadowsocks":
                            serverType = 0;
                            break;
                        case "trojan":
                            serverType = 1;
                            break;
                        case "vmess":
                            serverType = 2;
                            break;
                    }

                    boolean useTls = false;
                    boolean useWs = false;
                    switch (serverType) {
                        case 0:
                            if (!preferredProtocols.contains("shadowsocks")) {
                                LOG.warn("shadowsocks is disabled from settings");
                                break;
                            }

                            // A shadowsocks server gets a chain only when an upstream proxy is on,
                            // with actors "upstream_proxy_out" and then the shadowsocks tag.
                            // Without upstream, the shadowsocks tag goes straight into
                            // selectedOutbounds. It never uses the TLS, WebSocket or HTTP/2
                            // outbounds.
                            ChainOutbound ssChainOutbound = new ChainOutbound();
                            ssChainOutbound.setTag("chain_" + serverCounters);
                            if (AppPreferences.isUserUpstreamProxy()) {
                                ssChainOutbound.getSettings().getActors().add("upstream_proxy_out");
                                config.getOutbounds().add(ssChainOutbound);
                                selectedOutbounds.add(ssChainOutbound.getTag());
                            }

                            ShadowsocksOutbound shadowsocksOutbound = new ShadowsocksOutbound();
                            shadowsocksOutbound.setTag("shadowsocks_" + serverCounters);
                            shadowsocksOutbound.getSettings().setPort(endpointUri.getPort());
                            // In CDN mode shadowsocks dials the URI host, ignoring an explicit
                            // server host. Trojan and vmess dial the resolved host variable
                            // instead.
                            shadowsocksOutbound.getSettings().setAddress(preferWebSocket ? endpointUri.getHost() : serverAddress);
                            shadowsocksOutbound.getSettings().setPassword(server.getPassword());
                            if (!TextUtils.isEmpty(server.getMethod())) {
                                shadowsocksOutbound.getSettings().setMethod(server.getMethod());
                            }

                            if (AppPreferences.isUserUpstreamProxy()) {
                                ssChainOutbound.getSettings().getActors().add(shadowsocksOutbound.getTag());
                            } else {
                                selectedOutbounds.add(shadowsocksOutbound.getTag());
                            }

                            config.getOutbounds().add(shadowsocksOutbound);
                            hasProtocol = true;
                            break;
                        case 1:
                            if (!preferredProtocols.contains("trojan")) {
                                LOG.warn("trojan is disabled from settings");
                            } else {
                                // A trojan server always gets a chain. Its actors are, in order,
                                // "upstream_proxy_out" if set, the transport for the scheme, and
                                // finally the trojan outbound. For example, a wss endpoint gives
                                // tls, ws, trojan, and an https endpoint gives tls, h2, trojan.
                                ChainOutbound trojanChainOutbound = new ChainOutbound();
                                trojanChainOutbound.setTag("chain_" + serverCounters);
                                if (AppPreferences.isUserUpstreamProxy()) {
                                    trojanChainOutbound.getSettings().getActors().add("upstream_proxy_out");
                                }

                                config.getOutbounds().add(trojanChainOutbound);
                                selectedOutbounds.add(trojanChainOutbound.getTag());
                                // The amux and QUIC outbounds are built for every trojan server,
                                // but only the one matching an amux or quic scheme is added. An
                                // amux outbound's own actors are TLS and then WebSocket.
                                AmuxOutbound amuxOutbound = new AmuxOutbound();
                                amuxOutbound.setTag("amux_" + serverCounters);
                                amuxOutbound.getSettings().useDefaultMaxAccepts();
                                amuxOutbound.getSettings().setDefaultConcurrency();
                                amuxOutbound.getSettings().setAddress(preferWebSocket ? host : serverAddress);
                                amuxOutbound.getSettings().setPort(endpointUri.getPort());
                                QuicOutbound quicOutbound = new QuicOutbound();
                                quicOutbound.setTag("quic_" + serverCounters);
                                quicOutbound.getSettings().setAddress(preferWebSocket ? host : serverAddress);
                                quicOutbound.getSettings().setPort(endpointUri.getPort());
                                quicOutbound.getSettings().setServerName(sni);
                                quicOutbound.getSettings().setAllowInsecure(server.isAllowInsecure());
                                if (MainApplication.serverConfig.isUseCaFile() && MainApplication.isInitialized()) {
                                    quicOutbound.getSettings().setCertificate(getCaCertFile().getAbsolutePath());
                                }

                                if (!TextUtils.isEmpty(quicOutbound.getSettings().getCertificate())) {
                                    LOG.info("quic certificate set to: {}", quicOutbound.getSettings().getCertificate());
                                }

                                byte trojanScheme = -1;
                                switch (endpointUri.getScheme()) {
                                    case "trojan":
                                        trojanScheme = 0;
                                        break;
                                    case "wss":
                                        trojanScheme = 1;
                                        break;
                                    case "amux":
                                        trojanScheme = 2;
                                        break;
                                    case "quic":
                                        trojanScheme = 3;
                                        break;
                                    case "https":
                                        trojanScheme = 4;
                                        break;
                                }

                                switch (trojanScheme) {
                                    case 0:
                                        tlsOutbound.getSettings().getAlpn().add("http/1.1");
                                        trojanChainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                        break;
                                    case 1:
                                        tlsOutbound.getSettings().getAlpn().add("http/1.1");
                                        trojanChainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                        break;
                                    case 2:
                                        config.getOutbounds().add(amuxOutbound);
                                        trojanChainOutbound.getSettings().getActors().add(amuxOutbound.getTag());
                                        tlsOutbound.getSettings().getAlpn().add("http/1.1");
                                        amuxOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                        break;
                                    case 3:
                                        config.getOutbounds().add(quicOutbound);
                                        trojanChainOutbound.getSettings().getActors().add(quicOutbound.getTag());
                                        break;
                                    case 4:
                                        tlsOutbound.getSettings().getAlpn().add("h2");
                                        trojanChainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                        trojanChainOutbound.getSettings().getActors().add(h2Outbound.getTag());
                                }

                                // The TLS outbound is added for every scheme except quic,
                                // including a scheme that matches no case, because QUIC carries
                                // its own certificate settings.
                                if (!endpointUri.getScheme().equals("quic")) {
                                    config.getOutbounds().add(tlsOutbound);
                                }

                                if (endpointUri.getScheme().equals("amux")) {
                                    amuxOutbound.getSettings().getActors().add(wsOutbound.getTag());
                                    useWs = true;
                                }

                                if (endpointUri.getScheme().equals("wss")) {
                                    trojanChainOutbound.getSettings().getActors().add(wsOutbound.getTag());
                                    useWs = true;
                                }

                                // startsWith("https") adds the HTTP/2 outbound only for https
                                // endpoints here. Its tag was already put into the chain in case
                                // 4.
                                if (endpointUri.getScheme().startsWith("https")) {
                                    config.getOutbounds().add(h2Outbound);
                                }

                                if (useWs) {
                                    config.getOutbounds().add(wsOutbound);
                                    wsOutbound.getSettings().getHeaders().setOrigin("https://" + host + ":" + endpointUri.getPort());
                                }

                                TrojanOutbound trojanOutbound = new TrojanOutbound();
                                trojanOutbound.setTag("trojan_" + serverCounters);
                                trojanOutbound.getSettings().setPassword(server.getPassword());
                                // For amux and quic the trojan outbound gets no address or port,
                                // because the amux or QUIC outbound below it already holds them.
                                if (!endpointUri.getScheme().equals("amux") && !endpointUri.getScheme().equals("quic")) {
                                    trojanOutbound.getSettings().setPort(endpointUri.getPort());
                                    trojanOutbound.getSettings().setAddress(preferWebSocket ? host : serverAddress);
                                }

                                trojanChainOutbound.getSettings().getActors().add(trojanOutbound.getTag());
                                config.getOutbounds().add(trojanOutbound);
                                // When the WebSocket preference is off, a wss trojan server's
                                // chain, WebSocket, TLS and trojan outbounds are all taken out
                                // again and its tag leaves selectedOutbounds. hasProtocol is still
                                // set below, so a server removed this way still counts as a
                                // protocol.
                                if (endpointUri.getScheme().equals("wss") && !AppPreferences.prefs.getBoolean("using_web_socket_preference", false)) {
                                    selectedOutbounds.remove(trojanChainOutbound.getTag());
                                    config.getOutbounds().remove(trojanChainOutbound);
                                    config.getOutbounds().remove(wsOutbound);
                                    config.getOutbounds().remove(tlsOutbound);
                                    config.getOutbounds().remove(trojanOutbound);
                                }

                                hasProtocol = true;
                            }
                            break;
                        case 2:
                            if (!preferredProtocols.contains("vmess")) {
                                LOG.warn("vmess is disabled from settings");
                                break;
                            }

                            // For vmess the chain is added unless the scheme is plain vmess with
                            // no upstream. In that case the vmess tag itself goes into
                            // selectedOutbounds. With upstream, a plain vmess chain's actors are
                            // "upstream_proxy_out" and then vmess.
                            VmessOutbound vmessOutbound = new VmessOutbound();
                            vmessOutbound.setTag("vmess_" + serverCounters);
                            vmessOutbound.getSettings().setPort(endpointUri.getPort());
                            vmessOutbound.getSettings().setAddress(preferWebSocket ? host : serverAddress);
                            vmessOutbound.getSettings().setUuid(server.getUuid());
                            vmessOutbound.getSettings().setAlterId(server.getAlterId());
                            if (!TextUtils.isEmpty(server.getSecurity())) {
                                vmessOutbound.getSettings().setSecurity(server.getSecurity());
                            }

                            ChainOutbound vmessChainOutbound = new ChainOutbound();
                            vmessChainOutbound.setTag("chain_" + serverCounters);
                            if (AppPreferences.isUserUpstreamProxy()) {
                                vmessChainOutbound.getSettings().getActors().add("upstream_proxy_out");
                            }

                            // This condition reduces to: the scheme is not vmess, or an upstream
                            // proxy is on.
                            if (!endpointUri.getScheme().equals("vmess") || endpointUri.getScheme().equals("vmess") && AppPreferences.isUserUpstreamProxy()) {
                                config.getOutbounds().add(vmessChainOutbound);
                                selectedOutbounds.add(vmessChainOutbound.getTag());
                            }

                            byte vmessScheme = -1;
                            switch (endpointUri.getScheme()) {
                                case "ws":
                                    vmessScheme = 0;
                                    break;
                                case "tls":
                                    vmessScheme = 1;
                                    break;
                                case "wss":
                                    vmessScheme = 2;
                                    break;
                                case "http":
                                    vmessScheme = 3;
                                    break;
                                case "https":
                                    vmessScheme = 4;
                                    break;
                                case "vmess":
                                    vmessScheme = 5;
                                    break;
                            }

                            switch (vmessScheme) {
                                case 0:
                                    vmessChainOutbound.getSettings().getActors().add(wsOutbound.getTag());
                                    useWs = true;
                                    // A plain ws scheme uses no TLS, so its Origin is built with
                                    // http and the same host and port.
                                    wsOutbound.getSettings().getHeaders().setOrigin("http://" + host + ":" + endpointUri.getPort());
                                    break;
                                case 1:
                                    tlsOutbound.getSettings().getAlpn().add("http/1.1");
                                    vmessChainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                    useTls = true;
                                    break;
                                case 2:
                                    tlsOutbound.getSettings().getAlpn().add("http/1.1");
                                    vmessChainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                    vmessChainOutbound.getSettings().getActors().add(wsOutbound.getTag());
                                    useTls = true;
                                    useWs = true;
                                    wsOutbound.getSettings().getHeaders().setOrigin("https://" + host + ":" + endpointUri.getPort());
                                    break;
                                case 3:
                                    // An http scheme sends HTTP/2 without TLS. The h2 outbound is
                                    // added by the startsWith check below.
                                    vmessChainOutbound.getSettings().getActors().add(h2Outbound.getTag());
                                    break;
                                case 4:
                                    tlsOutbound.getSettings().getAlpn().add("h2");
                                    vmessChainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                                    vmessChainOutbound.getSettings().getActors().add(h2Outbound.getTag());
                                    useTls = true;
                                    break;
                                case 5:
                                    if (!AppPreferences.isUserUpstreamProxy()) {
                                        selectedOutbounds.add(vmessOutbound.getTag());
                                    }
                                    break;
                            }

                            if (useTls) {
                                config.getOutbounds().add(tlsOutbound);
                            }

                            if (useWs) {
                                config.getOutbounds().add(wsOutbound);
                            }

                            // startsWith("http") matches both http and https, so both schemes add
                            // the HTTP/2 outbound.
                            if (endpointUri.getScheme().startsWith("http")) {
                                config.getOutbounds().add(h2Outbound);
                            }

                            config.getOutbounds().add(vmessOutbound);
                            vmessChainOutbound.getSettings().getActors().add(vmessOutbound.getTag());
                            // With the WebSocket preference off, a vmess server that uses
                            // WebSocket, whether ws or wss, is removed along with its chain and
                            // transports. The TLS outbound is removed only when it was added.
                            // hasProtocol is still set afterwards.
                            if (useWs && !AppPreferences.prefs.getBoolean("using_web_socket_preference", false)) {
                                selectedOutbounds.remove(vmessChainOutbound.getTag());
                                config.getOutbounds().remove(vmessChainOutbound);
                                config.getOutbounds().remove(wsOutbound);
                                config.getOutbounds().remove(vmessOutbound);
                                if (useTls) {
                                    config.getOutbounds().remove(tlsOutbound);
                                }
                            }

                            hasProtocol = true;
                            break;
                    }

                    serverCounters++;
                }
            }

            // The mode preference is read a second time and the collected tags go to the group of
            // that mode. Only that group was added to the config earlier, as long as the
            // preference did not change between the two reads.
            switch (AppPreferences.prefs.getString("auto_protocol_mode_preference", null)) {
                case "failover":
                    failoverOutbound.getSettings().getActors().addAll(selectedOutbounds);
                    break;
                case "rr":
                    rrOutbound.getSettings().getActors().addAll(selectedOutbounds);
                    break;
                case "tryall":
                    tryallOutbound.getSettings().getActors().addAll(selectedOutbounds);
            }

            // hasProtocol becomes true once any server enters an enabled protocol branch. Servers
            // of unknown type, or whose protocol is disabled in settings, never set it.
            if (!hasProtocol) {
                throw new NoProtocolException();
            }
        }

        // Direct and drop come after everything added inside the block, and the upstream proxy
        // outbounds come after them.
        config.getOutbounds().add(directOut);
        config.getOutbounds().add(dropOut);
        if (!extraOutbounds.isEmpty()) {
            config.getOutbounds().addAll(extraOutbounds);
        }

        Config.RouterConfig router = new Config.RouterConfig();
        // Domain resolution in the router is turned on only when DoH is enabled and the
        // resolve-domains preference is set.
        router.setDomainResolve(AppPreferences.isDohEnabled() && AppPreferences.isResolveDomains());
        // Custom rules are appended in the order proxy, direct, drop. In DoH-only mode only the
        // drop rules are kept, since the proxy outbounds do not exist then.
        if (!AppPreferences.prefs.getBoolean("disabled_custom_routing_preference", false)) {
            if (!AppPreferences.isDohOnlyDns()) {
                addRoutingRules(AppPreferences.getCustomRules("proxy_out"), "proxy_out", router);
                addRoutingRules(AppPreferences.getCustomRules("direct_out"), "direct_out", router);
            }

            addRoutingRules(AppPreferences.getCustomRules("drop_out"), "drop_out", router);
        }

        if (AppPreferences.prefs.getBoolean("bypass_lan_preference", false) && AppPreferences.prefs.getBoolean("bypass_in_core_preference", false) && !AppPreferences.isDohOnlyDns()) {
            IpRule ipRuleDirect = new IpRule();
            ipRuleDirect.setOutboundTag("direct_out");
            // String.split drops trailing empty strings, so a final newline in the asset adds no
            // empty value.
            for (String line : IoUtils.readAssetAsString("private_ips.txt").split("\n")) {
                ipRuleDirect.getValues().add(line);
            }

            router.getRules().add(ipRuleDirect);
            IpRule ipRuleProxy = new IpRule();
            ipRuleProxy.setOutboundTag("proxy_out");
            for (String line : IoUtils.readAssetAsString("bypass_private_ips.txt").split("\n")) {
                ipRuleProxy.getValues().add(line);
            }

            router.getRules().add(ipRuleProxy);
        } else {
            IpRule ipRule = new IpRule();
            ipRule.setOutboundTag(AppPreferences.isDohOnlyDns() ? "direct_out" : "proxy_out");
            ipRule.getValues().add("0.0.0.0/0");
            router.getRules().add(ipRule);
        }

        config.setRouter(router);
        return config;
    }

    /**
     * Builds a minimal config with log, DNS and one outbound tagged "upstream_proxy_out", and no
     * inbounds or router. For https it uses a chain of "tls_out", with SNI set to the proxy host
     * and insecure mode off, followed by "http_out". An unknown protocol gives a config with no
     * outbounds.
     */
    public static Config buildUpstreamConfig(String protocol, String host, int port, String username, String password) {
        Config config = new Config();
        Config.LogConfig logConfig = new Config.LogConfig();
        logConfig.setLevel(AppPreferences.prefs.getString("leaf_log_level_preference", null));
        config.setLog(logConfig);
        Config.DnsConfig dnsConfig = new Config.DnsConfig();
        dnsConfig.getServers().addAll(AppPreferences.getRemoteDnsServers());
        config.setDns(dnsConfig);

        SocksOutbound socksOutbound;
        HttpOutbound httpOutbound;
        ChainOutbound chainOutbound;
        TlsOutbound tlsOutbound;
        HttpOutbound chainedHttpOutbound;
        byte protocolType = -1;
        switch (protocol) {
            case "socks5":
                protocolType = 0;
                break;
            case "http":
                protocolType = 1;
                break;
            case "https":
                protocolType = 2;
                break;
        }

        switch (protocolType) {
            case 0:
                socksOutbound = new SocksOutbound();
                socksOutbound.setTag("upstream_proxy_out");
                socksOutbound.getSettings().setAddress(host);
                socksOutbound.getSettings().setPort(port);
                if (!TextUtils.isEmpty(username)) {
                    socksOutbound.getSettings().setUsername(username);
                }

                if (!TextUtils.isEmpty(password)) {
                    socksOutbound.getSettings().setPassword(password);
                }

                config.getOutbounds().add(socksOutbound);
                break;
            case 1:
                httpOutbound = new HttpOutbound();
                httpOutbound.setTag("upstream_proxy_out");
                httpOutbound.getSettings().setAddress(host);
                httpOutbound.getSettings().setPort(port);
                if (!TextUtils.isEmpty(username)) {
                    httpOutbound.getSettings().setUsername(username);
                }

                if (!TextUtils.isEmpty(password)) {
                    httpOutbound.getSettings().setPassword(password);
                }

                config.getOutbounds().add(httpOutbound);
                break;
            case 2:
                chainOutbound = new ChainOutbound();
                chainOutbound.setTag("upstream_proxy_out");
                tlsOutbound = new TlsOutbound();
                tlsOutbound.setTag("tls_out");
                tlsOutbound.getSettings().getAlpn().add("http/1.1");
                tlsOutbound.getSettings().setServerName(host);
                tlsOutbound.getSettings().setAllowInsecure(false);
                // The initialization check here reads the initialized field, where buildConfig
                // calls isInitialized().
                if (MainApplication.serverConfig.isUseCaFile() && MainApplication.initialized) {
                    tlsOutbound.getSettings().setCertificate(getCaCertFile().getAbsolutePath());
                }

                if (!TextUtils.isEmpty(tlsOutbound.getSettings().getCertificate())) {
                    LOG.info("tls certificate set to: {}", tlsOutbound.getSettings().getCertificate());
                }

                chainOutbound.getSettings().getActors().add(tlsOutbound.getTag());
                chainedHttpOutbound = new HttpOutbound();
                chainedHttpOutbound.setTag("http_out");
                chainedHttpOutbound.getSettings().setAddress(host);
                chainedHttpOutbound.getSettings().setPort(port);
                if (!TextUtils.isEmpty(username)) {
                    chainedHttpOutbound.getSettings().setUsername(username);
                }

                if (!TextUtils.isEmpty(password)) {
                    chainedHttpOutbound.getSettings().setPassword(password);
                }

                chainOutbound.getSettings().getActors().add(chainedHttpOutbound.getTag());
                config.getOutbounds().add(chainOutbound);
                config.getOutbounds().add(tlsOutbound);
                config.getOutbounds().add(chainedHttpOutbound);
        }

        return config;
    }

    /**
     * Creates the assets directory on first use and returns it whether or not mkdirs succeeded. A
     * failure only shows in the log.
     */
    public static File getAssetsDir() {
        File file = new File(MainApplication.appContext.getFilesDir(), "assets");
        if (!file.exists()) {
            boolean created = file.mkdirs();
            LOG.info("is created? {}", created);
        }

        return file;
    }

    /**
     * Only builds the path and does not check that the file exists. Callers pass its absolute path
     * as the certificate setting.
     */
    public static File getCaCertFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_ca_cert.pem");
    }

    /**
     * Groups the "<type>:<value>" entries into one rule per type and adds the non-empty rules in
     * the fixed order ip, domain, suffix, keyword, geoip, site, network, whatever the input order.
     * For example, the entries "domain:D", "ip:V" and "site:S" add an ip rule [V], then a domain
     * rule [D], then a site rule ["site:S"], all tagged outboundTag.
     */
    public static void addRoutingRules(Set<String> rules, String outboundTag, Config.RouterConfig router) {
        IpRule ipRule = new IpRule();
        DomainRule domainRule = new DomainRule();
        SuffixRule suffixRule = new SuffixRule();
        KeywordRule keywordRule = new KeywordRule();
        GeoipRule geoipRule = new GeoipRule();
        SiteRule siteRule = new SiteRule();
        NetworkRule networkRule = new NetworkRule();

        // each rule has the form "<type>:<value>"
        for (String rule : rules) {
            if (!TextUtils.isEmpty(rule)) {
                // The limit of 2 keeps any further colons in the value, so "ip:fe80::/10" splits
                // into "ip" and "fe80::/10". An entry with no colon and a known type throws
                // ArrayIndexOutOfBoundsException on split[1].
                String[] split = rule.split(":", 2);

                byte ruleType = -1;
                switch (split[0]) {
                    case "domain":
                        ruleType = 0;
                        break;
                    case "suffix":
                        ruleType = 1;
                        break;
                    case "keyword":
                        ruleType = 2;
                        break;
                    case "ip":
                        ruleType = 3;
                        break;
                    case "iran":
                        ruleType = 4;
                        break;
                    case "site":
                        ruleType = 5;
                        break;
                    case "geoip":
                        ruleType = 6;
                        break;
                    case "network":
                        ruleType = 7;
                        break;
                }

                switch (ruleType) {
                    case 0:
                        domainRule.getValues().add(split[1]);
                        break;
                    case 1:
                        suffixRule.getValues().add(split[1]);
                        break;
                    case 2:
                        keywordRule.getValues().add(split[1]);
                        break;
                    case 3:
                        ipRule.getValues().add(split[1]);
                        break;
                    case 4:
                        // The "iran" and "site" types both feed the site rule. "iran:X" becomes
                        // "site:iran.dat:X", and "site:Y" becomes "site:Y".
                        siteRule.getValues().add("site:iran.dat:" + split[1]);
                        break;
                    case 5:
                        siteRule.getValues().add("site:" + split[1]);
                        break;
                    case 6:
                        geoipRule.getValues().add(split[1]);
                        break;
                    case 7:
                        networkRule.getValues().add(split[1]);
                        break;
                    default:
                        // An unknown type aborts the loop. Since the rules are added to the router
                        // only after the loop, that call adds nothing to the router.
                        throw new IllegalStateException("Unexpected rule type " + split[0]);
                }
            }
        }

        if (!ipRule.getValues().isEmpty()) {
            ipRule.setOutboundTag(outboundTag);
            router.getRules().add(ipRule);
        }

        if (!domainRule.getValues().isEmpty()) {
            domainRule.setOutboundTag(outboundTag);
            router.getRules().add(domainRule);
        }

        if (!suffixRule.getValues().isEmpty()) {
            suffixRule.setOutboundTag(outboundTag);
            router.getRules().add(suffixRule);
        }

        if (!keywordRule.getValues().isEmpty()) {
            keywordRule.setOutboundTag(outboundTag);
            router.getRules().add(keywordRule);
        }

        if (!geoipRule.getValues().isEmpty()) {
            geoipRule.setOutboundTag(outboundTag);
            router.getRules().add(geoipRule);
        }

        if (!siteRule.getValues().isEmpty()) {
            siteRule.setOutboundTag(outboundTag);
            router.getRules().add(siteRule);
        }

        if (!networkRule.getValues().isEmpty()) {
            networkRule.setOutboundTag(outboundTag);
            router.getRules().add(networkRule);
        }
    }


    /**
     * Sets process-wide environment variables with overwrite on, so each call replaces earlier
     * values. The numeric values are fixed strings, apart from the IPv6 and DoH choices.
     */
    public static void setupNativeEnv() {
        try {
            Os.setenv("LINK_BUFFER_SIZE", String.valueOf(8), true);
            Os.setenv("ASSET_LOCATION", getAssetsDir().getAbsolutePath(), true);
            File cacheDir = new File(MainApplication.appContext.getCacheDir(), "selector");
            if (!cacheDir.exists()) {
                boolean created = cacheDir.mkdirs();
                LOG.info("is created? {}", created);
            }

            Os.setenv("CACHE_LOCATION", cacheDir.getAbsolutePath(), true);
            if (AppPreferences.prefs.getBoolean("ipv6_preferences", false)) {
                Os.setenv("ENABLE_IPV6", "true", true);
                // PREFER_IPV6 is set only when IPv6 is enabled. With IPv6 off it is not cleared,
                // so a value from an earlier call stays in the environment.
                Os.setenv("PREFER_IPV6", String.valueOf(AppPreferences.prefs.getBoolean("prefer_ipv6_preferences", false)), true);
            } else {
                Os.setenv("ENABLE_IPV6", "false", true);
            }
            Os.setenv("ENDPOINT_TCP_CONCURRENCY", "256", true);
            Os.setenv("DIRECT_TCP_CONCURRENCY", "512", true);

            // With DoH enabled the cache size is "0" and retries "1". Without DoH they are "1024"
            // and "5".
            if (AppPreferences.isDohEnabled()) {
                Os.setenv("DNS_CACHE_SIZE", "0", true);
                Os.setenv("MAX_DNS_RETRIES", "1", true);
            } else {
                Os.setenv("DNS_CACHE_SIZE", "1024", true);
                Os.setenv("MAX_DNS_RETRIES", "5", true);
            }

            Os.setenv("DNS_TIMEOUT", "5", true);
            Os.setenv("TCP_UPLINK_TIMEOUT", "2", true);
            Os.setenv("TCP_DOWNLINK_TIMEOUT", "5", true);
            Os.setenv("OUTBOUND_DIAL_TIMEOUT", "5", true);

            Os.setenv("USER_AGENT", AppUtils.getUserAgent(), true);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends device build fields as JSON to the native createSession call and parses the reply into
     * a SessionModel. On success it copies the password, key, session id and user id into the
     * given headers. On failure it logs the error, reports an event carrying the error message and
     * throws CreationSessionException. buildConfig calls it once per accepted server, so each
     * server gets its own session.
     */
    public static void fillSession(WsSettings.Headers headers) throws CreationSessionException {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("release", android.os.Build.VERSION.RELEASE);
            deviceInfo.put("incremental", android.os.Build.VERSION.INCREMENTAL);
            deviceInfo.put("sdk_int", android.os.Build.VERSION.SDK_INT);
            deviceInfo.put("board", android.os.Build.BOARD);
            deviceInfo.put("bootloader", android.os.Build.BOOTLOADER);
            deviceInfo.put("brand", android.os.Build.BRAND);
            deviceInfo.put("display", android.os.Build.DISPLAY);
            deviceInfo.put("hardware", android.os.Build.HARDWARE);
            deviceInfo.put("manufacturer", android.os.Build.MANUFACTURER);
            deviceInfo.put("model", android.os.Build.MODEL);
            deviceInfo.put("product", android.os.Build.PRODUCT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String nativeResponse = MainNative.createSession(deviceInfo.toString());
        SessionModel sessionModel = MainApplication.jsonMapper.fromJson(nativeResponse, SessionModel.class);
        if (sessionModel.isSuccess()) {
            headers.setPassword(sessionModel.getPassword());
            headers.setKey(sessionModel.getKey());
            headers.setSessionId(sessionModel.getSessionId());
            headers.setUserId(sessionModel.getUserId());
        } else {
            LOG.error("failed to create session: {}", sessionModel.getErrorMessage());
            HashMap<String, String> params = new HashMap<>();
            params.put("error_message", sessionModel.getErrorMessage());
            MainApplication.logFirebaseEvent("creation_session_failed", params);
            throw new CreationSessionException();
        }
    }

}
