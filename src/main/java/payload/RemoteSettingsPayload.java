/*
 * Gson fills one field per JSON key of the settings part of a push message, and Lombok adds
 * read-only getters. A key that is absent leaves its boolean false and its String or Set null, so
 * a null here means "not sent" rather than an empty value.
 */
package payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

import lombok.Getter;

/**
 * The settings part of a push message: when enabled, each value overwrites its preference.
 */
@Getter
public final class RemoteSettingsPayload {
    @SerializedName("enabled")
    @Expose private boolean enabled;
    @SerializedName("using_cdn")
    @Expose private boolean usingCdn;
    /**
     * The DNS server list comes as a single string, not as a JSON array; doh_servers below has the
     * same form.
     */
    @SerializedName("remote_dns_servers")
    @Expose private String remoteDnsServers;
    @SerializedName("doh_enabled")
    @Expose private boolean dohEnabled;
    @SerializedName("doh_servers")
    @Expose private String dohServers;
    @SerializedName("use_multiplexing")
    @Expose private boolean useMultiplexing;
    @SerializedName("only_multiplexing")
    @Expose private boolean onlyMultiplexing;
    /**
     * Gson builds this set from a JSON array, and it stays null when the key is absent.
     */
    @SerializedName("prefer_protocols")
    @Expose private Set<String> preferProtocols;
    @SerializedName("using_web_socket")
    @Expose private boolean usingWebSocket;
    @SerializedName("user_upstream_proxy")
    @Expose private boolean userUpstreamProxy;
    @SerializedName("auto_upstream_proxy")
    @Expose private boolean autoUpstreamProxy;
    @SerializedName("upstream_proxy_list")
    @Expose private Set<String> upstreamProxyList;
    @SerializedName("auto_upstream_proxy_mode")
    @Expose private String autoUpstreamProxyMode;
    @SerializedName("auto_protocol_mode")
    @Expose private String autoProtocolMode;
}
